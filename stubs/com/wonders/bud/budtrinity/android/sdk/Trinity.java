// Stand-in for the Wonders BUD Trinity SDK (com.wonders.bud.budtrinity, a vendor jar no registry
// serves). It holds no device fingerprint, so the device id is empty.
package com.wonders.bud.budtrinity.android.sdk;

public class Trinity {

    private static final Trinity INSTANCE = new Trinity();

    public static Trinity sharedInstance() {
        return INSTANCE;
    }

    public String getDeviceId() {
        return "";
    }
}
