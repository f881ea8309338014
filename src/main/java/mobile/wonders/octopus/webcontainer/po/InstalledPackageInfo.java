package mobile.wonders.octopus.webcontainer.po;

/**
 * Answer whether an app is installed, as JSON {code, msg, installed}.
 */
public class InstalledPackageInfo extends BaseInfo {

    private boolean installed;

    public InstalledPackageInfo(String code, String msg, boolean installed) {
        super(code, msg);
        this.installed = installed;
    }
}
