// Stand-in for the WD checkout payment SDK (cn.wd.checkout.api, a vendor jar no registry serves):
// the base type of the results handed to a WDCallBack.
package cn.wd.checkout.api;

public class WDResult {
}
