// Stand-in for the WD checkout payment SDK (cn.wd.checkout.api, a vendor jar no registry serves).
// The app credentials are accepted and ignored: no payment service is contacted.
package cn.wd.checkout.api;

public class CheckOut {

    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
