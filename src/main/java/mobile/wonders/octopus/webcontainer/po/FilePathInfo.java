package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer with the file: Uri of a file the user chose, as JSON {code, msg, path}.
 */
public class FilePathInfo extends BaseInfo {

    private String path;

    public FilePathInfo(String code, String msg, String path) {
        super(code, msg);
        this.path = path;
    }
}
