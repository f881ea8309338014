// Stand-in for the Getui push SDK (com.igexin.sdk, not served by any registry).
// No push service is started: the calls are accepted, no alias is bound and there is no client id.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void stopService(Context context) {
    }

    public boolean bindAlias(Context context, String alias) {
        return false;
    }

    /** No service is registered, so there is no client id. */
    public String getClientid(Context context) {
        return null;
    }
}
