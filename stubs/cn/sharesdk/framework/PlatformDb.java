// Stand-in for ShareSDK by Mob (cn.sharesdk, not served by any registry): a platform's stored
// credentials, filled in when a user-info request completes.
package cn.sharesdk.framework;

public class PlatformDb {

    String token;

    public String getToken() {
        return token;
    }
}
