package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer to the page, as JSON {code, msg}: code "200" on success, "404" on failure.
 */
public class BaseInfo {

    private String code;
    private String msg;

    public BaseInfo(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
