// Stand-in for the WD checkout payment SDK (cn.wd.checkout.api, a vendor jar no registry serves):
// the callback that receives the outcome of a payment request.
package cn.wd.checkout.api;

public interface WDCallBack {

    void done(WDResult result);
}
