/*
 * Builds a bottom dialog from the topic share layout, hides its topic controls and fills its grid
 * with one ShareAdapter row per entry of sharePlatforms. The same array backs the adapter,
 * getPlatformName and the click handler, so a grid position is an array index; a subclass that
 * replaces the array changes all three together. The listener is optional and hears about a cancel
 * or a pick; after a pick the share and callback given to show are passed to ShareUtils.share.
 */
package com.belvalin.hs.healthcloud.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.R;
import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ShareUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;

import java.util.Arrays;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The share panel (dialog_topic_share without the topic actions): a grid of platforms and a
 * cancel button. Picking a platform closes the panel and shares through ShareUtils.
 */
public class ShareHelper {

    /** What the user did in the panel; index is the position in sharePlatforms. */
    public interface ShareListener {
        void onCancel();

        void onPlatformSelected(int index);
    }

    /** ShareSDK names of the platforms, in panel order. */
    protected String[] sharePlatforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME};

    /**
     * May stay null; both click handlers check it before calling.
     */
    private ShareListener shareListener;

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public String getPlatformName(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException; valid indices match
        // the grid positions.
        return sharePlatforms[index];
    }

    public void share(Activity activity, Share share, RequestCallback<String> callback) {
        // Same as show; taking an Activity here satisfies the cast that show makes.
        show(activity, share, callback);
    }

    /** Opens the panel; context must be an Activity. */
    public void show(Context context, final Share share, final RequestCallback<String> callback) {
        // Inflated with no parent because the dialog supplies the window the view is placed in.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_topic_share, null);
        // Hides the topic actions so only the platform grid and the cancel button remain.
        contentView.findViewById(R.id.ll_topic_ctrl).setVisibility(View.GONE);
        BaseRecyclerView recyclerView = (BaseRecyclerView) contentView.findViewById(R.id.recycler_view_share);

        // The cast throws ClassCastException when context is not an Activity.
        final Dialog dialog = UiUtils.showBottomMenuDialog((Activity) context, contentView);
        contentView.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before the listener runs, so the listener never sees it still
                // open.
                dialog.dismiss();
                if (shareListener != null) {
                    shareListener.onCancel();
                }
            }
        });

        // Arrays.asList wraps the array without copying it, so adapter positions are the array's
        // indices.
        recyclerView.setAdapter(new ShareAdapter(context, Arrays.asList(sharePlatforms)));
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Order is close, notify, then share; for example position 1 notifies with 1 and
                // shares to WechatMoments.NAME.
                dialog.dismiss();
                if (shareListener != null) {
                    shareListener.onPlatformSelected(position);
                }
                ShareUtils.share(sharePlatforms[position], share, callback);
            }
        });
    }
}
