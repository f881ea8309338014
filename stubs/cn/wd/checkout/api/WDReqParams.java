// Stand-in for the WD checkout payment SDK (cn.wd.checkout.api, a vendor jar no registry serves):
// the request parameter types.
package cn.wd.checkout.api;

public class WDReqParams {

    /** The payment channel of a request. */
    public enum WDChannelTypes {
        /** WeChat Pay in an app. */
        WX_APP,
        /** Alipay in an app. */
        ALI_APP,
        /** UnionPay in an app. */
        UN_APP
    }
}
