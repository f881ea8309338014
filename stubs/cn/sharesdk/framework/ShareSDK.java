// Stand-in for ShareSDK by Mob (cn.sharesdk, not served by any registry).
// It knows the four platforms the app names; each acts as an installed client (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Platform[] PLATFORMS = {
            new Platform(Wechat.NAME),
            new Platform(WechatMoments.NAME),
            new Platform(QQ.NAME),
            new Platform(SinaWeibo.NAME)
    };

    public static void initSDK(Context context) {
    }

    /** Returns the platform with the given name, or null for a name that is not known. */
    public static Platform getPlatform(String name) {
        for (Platform platform : PLATFORMS) {
            if (platform.name.equals(name)) {
                return platform;
            }
        }
        return null;
    }

    public static Platform[] getPlatformList() {
        return PLATFORMS.clone();
    }
}
