package mobile.wonders.octopus.webcontainer.po;

/**
 * One extra of a "startTheActivity" request (JSON {key, value}, both URL-encoded).
 */
public class JSMap {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
