// Stand-in for ShareSDK by Mob (cn.sharesdk, not served by any registry): a platform's stored
// credentials. No sign-in ever happens here, so there is no token.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getToken() {
        return null;
    }
}
