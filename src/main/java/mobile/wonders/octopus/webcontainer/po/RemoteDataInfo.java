package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer of the Huidao service registry (JSON {url, msg}): the address of the service, or a
 * message why there is none.
 */
public class RemoteDataInfo {

    private String url;
    private String msg;

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }
}
