package mobile.wonders.octopus.webcontainer.po;

/**
 * Request of the page's "payWithYFT" call when paying through WDPay (JSON): app credentials,
 * channel (a WDReqParams.WDChannelTypes name), amount in yuan, sub-merchant, title, goods and
 * order.
 */
public class CloudPayInfo {

    private String appid;
    private String appsecret;
    private String channel;
    private String amount;
    private String submerno;
    private String title;
    private String goodsdesc;
    private String orderno;
    private String orderdesc;

    public String getAppid() {
        return appid;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public String getChannel() {
        return channel;
    }

    public String getAmount() {
        return amount;
    }

    public String getSubmerno() {
        return submerno;
    }

    public String getTitle() {
        return title;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getOrderdesc() {
        return orderdesc;
    }
}
