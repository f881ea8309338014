package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer with the operating system, as JSON {code, msg, os}.
 */
public class OSInfo extends BaseInfo {

    private String os;

    public OSInfo(String code, String msg, String os) {
        super(code, msg);
        this.os = os;
    }
}
