package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer with the network state, as JSON {code, msg, connected, networkType} ("wifi", "3G" ...).
 */
public class NetworkStatusInfo extends BaseInfo {

    private boolean connected;
    private String networkType;

    public NetworkStatusInfo(String code, String msg, boolean connected, String networkType) {
        super(code, msg);
        this.connected = connected;
        this.networkType = networkType;
    }
}
