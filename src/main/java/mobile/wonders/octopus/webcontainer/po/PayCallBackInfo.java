package mobile.wonders.octopus.webcontainer.po;

/**
 * Payment result for the page, as JSON {result, msg, extraMsg}: result is "success", "cancel" or
 * "fail" (or what the payment screen answered), msg its text, extraMsg further details.
 */
public class PayCallBackInfo {

    private String result;
    private String msg;
    private String extraMsg;

    public PayCallBackInfo(String result, String msg, String extraMsg) {
        this.result = result;
        this.msg = msg;
        this.extraMsg = extraMsg;
    }
}
