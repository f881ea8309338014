/*
 * Carries a channel id and app key, both set once by the constructor and only read afterwards,
 * since the class has no setters.
 */
package mobile.wonders.octopus.webcontainer.po;

/**
 * The channel's credentials with the Huidao service registry.
 */
public class HeaderInfo {

    private String channelid;
    private String appkey;

    public HeaderInfo(String channelid, String appkey) {
        this.channelid = channelid;
        this.appkey = appkey;
    }

    public String getChannelid() {
        return channelid;
    }

    public String getAppkey() {
        return appkey;
    }
}
