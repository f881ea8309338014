package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer with the text of a scanned code, as JSON {code, msg, result}.
 */
public class QrcodeInfo extends BaseInfo {

    private String result;

    public QrcodeInfo(String code, String msg, String result) {
        super(code, msg);
        this.result = result;
    }
}
