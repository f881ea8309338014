package mobile.wonders.octopus.webcontainer.po;

import java.util.List;

/**
 * Request of the page's "startTheActivity" call (JSON {packageName, activityName, jsMaps}): the
 * screen to open and the extras to give it.
 */
public class ActivityInfo {

    private String packageName;
    private String activityName;
    private List<JSMap> jsMaps;

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public List<JSMap> getJsMaps() {
        return jsMaps;
    }
}
