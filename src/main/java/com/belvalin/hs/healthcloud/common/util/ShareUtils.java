package com.belvalin.hs.healthcloud.common.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares a Share to one platform through ShareSDK. A Share with thumb_local_path is shared as
 * that image; otherwise as a web page (title, brief, shareUrl, thumb). The callback, when given,
 * gets onStart, then onSuccess(platform name), onFailure or onCancel, then onFinish, on the main
 * thread.
 */
public class ShareUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void shareToWechat(Share share, RequestCallback<String> callback) {
        share(Wechat.NAME, share, callback);
    }

    public static void shareToMoments(Share share, RequestCallback<String> callback) {
        share(WechatMoments.NAME, share, callback);
    }

    public static void shareToQQ(Share share, RequestCallback<String> callback) {
        share(QQ.NAME, share, callback);
    }

    public static void shareToSinaWeibo(Share share, RequestCallback<String> callback) {
        share(SinaWeibo.NAME, share, callback);
    }

    /**
     * Shares to the platform with this ShareSDK name (Wechat.NAME, WechatMoments.NAME, QQ.NAME or
     * SinaWeibo.NAME). Weibo has no link card, so the link is added to the text, and the image is
     * left out when hideWeiboImg is set.
     */
    public static void share(final String platformName, Share share, final RequestCallback<String> callback) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(share.title);
        boolean weibo = SinaWeibo.NAME.equals(platformName);
        if (weibo && !TextUtils.isEmpty(share.shareUrl)) {
            params.setText((share.brief == null ? "" : share.brief) + " " + share.shareUrl);
        } else {
            params.setText(share.brief);
        }
        if (!TextUtils.isEmpty(share.thumb_local_path)) {
            params.setShareType(Platform.SHARE_IMAGE);
            params.setImagePath(share.thumb_local_path);
        } else {
            params.setShareType(Platform.SHARE_WEBPAGE);
            params.setUrl(share.shareUrl);
            if (!(weibo && share.hideWeiboImg)) {
                params.setImageUrl(share.thumb);
            }
        }

        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(callback == null ? null : new ResultListener(platformName, callback));
        if (callback != null) {
            callback.onStart();
        }
        platform.share(params);
    }

    /** Passes the platform's answer (reported on any thread) to the callback on the main thread. */
    private static class ResultListener implements PlatformActionListener {
        private final String platformName;
        private final RequestCallback<String> callback;

        ResultListener(String platformName, RequestCallback<String> callback) {
            this.platformName = platformName;
            this.callback = callback;
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(platformName);
                    callback.onFinish();
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, final Throwable throwable) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new Exception("分享失败", throwable));
                    callback.onFinish();
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancel();
                    callback.onFinish();
                }
            });
        }
    }
}
