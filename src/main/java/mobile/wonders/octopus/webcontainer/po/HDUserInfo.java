package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer with the Huidao ids of the page, as JSON {code, msg, channelId, sId, apiId}.
 */
public class HDUserInfo extends BaseInfo {

    private String channelId;
    private String sId;
    private String apiId;

    public HDUserInfo(String code, String msg, String channelId, String sId, String apiId) {
        super(code, msg);
        this.channelId = channelId;
        this.sId = sId;
        this.apiId = apiId;
    }
}
