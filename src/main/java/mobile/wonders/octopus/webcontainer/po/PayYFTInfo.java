package mobile.wonders.octopus.webcontainer.po;

/**
 * Request of the page's "payWithYFT" call when paying through YFT (JSON): merchant key and app id,
 * order, amount, subject, body, description, channel and the payer's openid.
 */
public class PayYFTInfo {

    private String key;
    private String appid;
    private String orderno;
    private String amount;
    private String subject;
    private String body;
    private String description;
    private String channel;
    private String openid;

    public String getKey() {
        return key;
    }

    public String getAppid() {
        return appid;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getAmount() {
        return amount;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getDescription() {
        return description;
    }

    public String getChannel() {
        return channel;
    }

    public String getOpenid() {
        return openid;
    }
}
