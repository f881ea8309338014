package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer with a position, as JSON {code, msg, latitude, longitude}.
 */
public class LocationInfo extends BaseInfo {

    private double latitude;
    private double longitude;

    public LocationInfo(String code, String msg, double latitude, double longitude) {
        super(code, msg);
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
