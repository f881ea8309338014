package mobile.wonders.octopus.webcontainer.po;

/**
 * Request of the page's "urlJumpControl" call (JSON {url, urlFlag}).
 */
public class UrlInfo {

    private String url;
    private String urlFlag;

    public String getUrl() {
        return url;
    }

    public String getUrlFlag() {
        return urlFlag;
    }
}
