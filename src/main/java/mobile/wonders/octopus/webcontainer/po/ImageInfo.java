package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer with a picture (JPEG, Base64), as JSON {code, msg, image}.
 */
public class ImageInfo extends BaseInfo {

    private String image;

    public ImageInfo(String code, String msg, String image) {
        super(code, msg);
        this.image = image;
    }
}
