/*
 * Shows a bottom-sheet dialog for a forum topic that offers sharing to the platforms in the
 * inherited sharePlatforms array, plus a row of topic controls: delete (only for the topic's
 * author or a forum admin) and report (for everyone). showSharePopup inflates the layout, opens
 * the dialog, and wires every click to analytics logging before it acts. Taps on a platform share
 * topic.shareInfo through ShareUtils and pass the caller's callback along, unless the topic has
 * status 0. Deletion results are sent back through the same callback and broadcast on EventBus.
 * Control items are added invisible and revealed by animateItemIn with a spring slide-up.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.share.ShareAdapter;
import com.belvalin.hs.healthcloud.common.share.ShareHelper;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils;
import com.belvalin.hs.healthcloud.common.util.ShareUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.TopicDetail;
import com.belvalin.hs.healthcloud.patient.entity.event.TopicChangeEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;

public class TopicSharePopup extends ShareHelper {
    /**
     * One LayoutParams instance is shared by every control item: width 0 with weight 1 makes the
     * items split the row's width equally.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Overwritten on each showSharePopup call and read by the click listeners for StatService
     * events, so listeners from an older popup report against the most recent context.
     */
    private Context context;

    public TopicSharePopup() {
        itemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.weight = 1;
    }

    /**
     * Reveals one control item after a delay that depends on its column, so items appear one after
     * another.
     */
    private void animateItemIn(int i, View v) {
        Handler handler = new Handler();
        // Only the column within a group of four affects the delay. Both branches give 150 ms when
        // j is 0. Example: i = 1 gives 200 ms, i = 3 gives 300 ms, and i = 5 wraps back to 200 ms.
        int j = i % 4;
        long delay = j == 0 ? 150 : 150 + j * 50;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The view is made visible only when the delayed task runs, and then starts at its
                // offset position.
                v.setVisibility(View.VISIBLE);
                SpringSystem springSystem = SpringSystem.create();
                Spring springAnimation = springSystem.createSpring();
                springAnimation.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        // Maps spring progress 0..1 onto a vertical offset from half the view's
                        // height down to 0. For a 120 px item, progress 0.5 gives a 30 px offset.
                        float translationY = (float) SpringUtil.mapValueFromRangeToRange((float) spring.getCurrentValue(), 0, 1,v.getHeight()/2,0);
                        v.setTranslationY(translationY);
                    }
                });
                // A new spring rests at 0, so setting the end value to 1 is what starts the
                // motion.
                springAnimation.setEndValue(1);
            }
        }, delay);
    }

    public void showSharePopup(final Context context, final TopicDetail topic, final RequestCallback<String> callback) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("topic", topic.id);
        // Records an impression event keyed by topic id each time the popup is shown.
        ActionTracker.logEvent("impression","popup_share_htzf",params);
        this.context = context;
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_topic_share, null);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.share_cancel);
        BaseRecyclerView recyclerView = (BaseRecyclerView) contentView.findViewById(R.id.recycler_view_share);
        LinearLayout llTopicCtrl = (LinearLayout) contentView.findViewById(R.id.ll_topic_ctrl);

        // The context is cast to Activity, so callers must pass an Activity or this throws
        // ClassCastException.
        final Dialog dialog = UiUtils.showBottomMenuDialog((Activity) context, contentView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The adapter and the click handler both read sharePlatforms, so position in the list maps
        // straight to a platform name.
        recyclerView.setAdapter(new ShareAdapter(context, Arrays.asList(sharePlatforms)));
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The dialog closes on any platform tap, including taps that are then blocked
                // below.
                dialog.dismiss();
                String platformName = sharePlatforms[position];
                if (Wechat.NAME.equals(platformName)) {
                    HashMap<String,String> params = new HashMap<String, String>();
                    params.put("topic", topic.id);
                    ActionTracker.logEvent("click","popup_share_htzf","button_wx",params);
                    // Each platform branch follows the same order: log the click, track the
                    // Tencent stat event, then check status. A tap on a topic with status 0 is
                    // therefore still counted.
                    StatService.trackCustomKVEvent(TopicSharePopup.this.context, "JkyMoreWeiXin", null);
                    // A status of 0 blocks sharing and shows the resource string
                    // bbc_topic_detail_check as a long toast instead.
                    if (topic.status == 0) {
                        UiUtils.showToastLong(context, context.getResources().getString(R.string.bbc_topic_detail_check));
                        return;
                    }
                    ShareUtils.shareToWechat(topic.shareInfo, callback);
                }else if (WechatMoments.NAME.equals(platformName)) {
                    HashMap<String,String> params = new HashMap<String, String>();
                    params.put("topic", topic.id);
                    ActionTracker.logEvent("click","popup_share_htzf","button_pyq",params);
                    StatService.trackCustomKVEvent(TopicSharePopup.this.context, "JkyMorePengYouQuan", null);
                    if (topic.status == 0) {
                        UiUtils.showToastLong(context,context.getResources().getString(R.string.bbc_topic_detail_check));
                        return;
                    }
                    ShareUtils.shareToMoments(topic.shareInfo, callback);

                } else if (QQ.NAME.equals(platformName)) {
                    HashMap<String,String> params = new HashMap<String, String>();
                    params.put("topic", topic.id);
                    ActionTracker.logEvent("click","popup_share_htzf","button_qq",params);
                    StatService.trackCustomKVEvent(TopicSharePopup.this.context, "JkyMoreQQ", null);
                    if (topic.status == 0) {
                        UiUtils.showToastLong(context,context.getResources().getString(R.string.bbc_topic_detail_check));
                        return;
                    }
                    ShareUtils.shareToQQ(topic.shareInfo, callback);
                } else if (SinaWeibo.NAME.equals(platformName)) {
                    HashMap<String,String> params = new HashMap<String, String>();
                    params.put("topic", topic.id);
                    ActionTracker.logEvent("click","popup_share_htzf","button_wb",params);
                    StatService.trackCustomKVEvent(TopicSharePopup.this.context, "JkyMoreXinLang", null);
                    if (topic.status == 0) {
                        UiUtils.showToastLong(context,context.getResources().getString(R.string.bbc_topic_detail_check));
                        return;
                    }
                    ShareUtils.shareToSinaWeibo(topic.shareInfo, callback);
                }else if (context.getString(R.string.app_name).equals(platformName)) {
                }
            }
        });

        // Delete is offered when the topic's uid equals the current user's uid, or when that user
        // has isBBsAdmin set.
        boolean canDelete = topic.uid.equals(UserManager.getInstance().getCurrentUser().uid) || UserManager.getInstance().getCurrentUser().isBBsAdmin;
        if (canDelete) {
            View ctrlItemView = LayoutInflater.from(context).inflate(R.layout.item_share, null);
            // Starts invisible so that animateItemIn can reveal it.
            ctrlItemView.setVisibility(View.INVISIBLE);
            TextView tvShare = (TextView) ctrlItemView.findViewById(R.id.tv_share);
            UiUtils.setPressFeedback(tvShare);
            tvShare.setText("删除话题");
            tvShare.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_topic_delete, 0, 0);
            // When present, the delete item is added first and so takes child index 0, which gives
            // it the shortest reveal delay.
            llTopicCtrl.addView(ctrlItemView, itemLayoutParams);
            ctrlItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatService.trackCustomKVEvent(TopicSharePopup.this.context, "JkyMoreDeleteTopic", null);
                    // Nothing is deleted until the user accepts the confirmation dialog. The API
                    // call runs inside that dialog's listener.
                    UiUtils.showConfirmDialog(context, "是否确认要永久删除该话题？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForumApi.getInstance().deleteTopic(topic.id, new RequestCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    super.onSuccess(response);
                                    // Tells other subscribers that this topic id changed; the true
                                    // flag accompanies the deletion.
                                    EventBus.getDefault().post(new TopicChangeEvent(topic.id, true));
                                    // the successful deletion is reported to the caller through the error path with code -10001
                                    callback.onError(new ApiException(-10001, "删除话题成功！"));
                                }
                            });
                        }
                    });
                    // The share popup is dismissed as soon as the confirmation dialog is shown,
                    // not after it is answered.
                    dialog.dismiss();
                }
            });
        }

        // The report item is always added, after the delete item when that one exists.
        View ctrlItemView = LayoutInflater.from(context).inflate(R.layout.item_share, null);
        ctrlItemView.setVisibility(View.INVISIBLE);
        TextView tvShare = (TextView) ctrlItemView.findViewById(R.id.tv_share);
        UiUtils.setPressFeedback(tvShare);
        tvShare.setText("举报话题");
        tvShare.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_topic_jubao, 0, 0);
        llTopicCtrl.addView(ctrlItemView, itemLayoutParams);
        ctrlItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(TopicSharePopup.this.context, "JkyMoreReportTopic", null);
                // Opens ReportActivity with the whole topic object as the "topic" extra.
                context.startActivity(new Intent(context, ReportActivity.class).putExtra("topic", topic));
                dialog.dismiss();
            }
        });

        // Each control item's child index sets its reveal delay. Animation runs only when
        // DeviceUtils.hasHoneycomb() returns true.
        for (int i = 0, childCount = llTopicCtrl.getChildCount(); i < childCount; i++) {
            if (DeviceUtils.hasHoneycomb()) {
                animateItemIn(i, llTopicCtrl.getChildAt(i));
            }
        }
    }
}
