/*
 * Renders one message category in a RecyclerView, with every row using the same layout, chosen by
 * the msgType given at construction rather than by per-item view types. onCreateViewHolder picks
 * the holder class from msgType, and onBindViewHolder picks a bind method from the same value.
 * Each bind method casts the holder to the class it expects, so the two switches must stay in
 * step. Family rows get accept and reject buttons that call FamilyApi and then post a
 * FamilyUpdateEvent. Circle news rows mark their titles with image spans that all rows share.
 */
package com.belvalin.hs.healthcloud.patient.module.home.message;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.circle.PersonalHomepageActivity;
import com.belvalin.hs.healthcloud.patient.stat.CenteredImageSpan;

import java.util.HashSet;
import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter<MessageData.MessageInfo, RecyclerView.ViewHolder> {

    /**
     * Fixed for the adapter's lifetime, so the type argument of onCreateViewHolder is never
     * consulted and every row gets the same holder class.
     */
    private int msgType;
    private ImageLoader imageLoader;

    public MessageAdapter(Context context, List<MessageData.MessageInfo> list, int msgType) {
        super(context, list);
        imageLoader = new ImageLoader(context);
        this.msgType = msgType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        // Each value here must create the holder class its bind method casts to. For example, 1
        // and 100 both create StripViewHolder, which bindAvatarStripItem and bindStripItem both
        // cast to.
        switch (msgType) {
            case 0:
            case 6:
            case 7:
            case 8:
            case 9:
                holder = new BlockViewHolder(inflater.inflate(R.layout.item_msg_block, null));
                break;
            case 1:
            case 100:
                holder = new StripViewHolder(inflater.inflate(R.layout.item_msg_strip, null));
                break;
            case 2:
                holder = new FamilyViewHolder(inflater.inflate(R.layout.item_msg_family, null));
                break;
            case 41:
                holder = new CircleNewsViewHolder(inflater.inflate(R.layout.item_msg_circle_news, null));
                break;
            case 42:
                holder = new CircleNoticeViewHolder(inflater.inflate(R.layout.item_msg_circle_notice, null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageData.MessageInfo info = list.get(position);
        // Mirrors the switch in onCreateViewHolder. Moving a value to a bind method that expects a
        // different holder class would throw ClassCastException at the cast.
        switch (msgType) {
            case 0:
                bindBlockItem(holder, info);
                break;
            case 1:
                bindAvatarStripItem(holder, info);
                break;
            case 2:
                bindFamilyItem(holder, info);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                bindBoldBlockItem(holder, info);
                break;
            case 41:
                bindCircleNewsItem(holder, info);
                break;
            case 42:
                bindCircleNoticeItem(holder, info);
                break;
            case 100:
                bindStripItem(holder, info);
                break;
            // A msgType with no case here leaves the inflated row showing only its layout's
            // defaults.
            default:
                break;
        }

    }

    /**
     * 绑定类型图标、标题、内容和时间的布局
     */
    public void bindStripItem(RecyclerView.ViewHolder holder, MessageData.MessageInfo info) {
        StripViewHolder stripHolder = (StripViewHolder) holder;
        stripHolder.titleView.setText(info.title);
        stripHolder.contentView.setText(info.content);
        stripHolder.timeView.setText(info.time);
        // Both branches set the visibility because holders are recycled. Setting only one would
        // let a read row keep the dot from the unread row that last used the holder.
        if (info.is_read) {//消息已读
            stripHolder.redDot.setVisibility(View.GONE);
        } else {
            stripHolder.redDot.setVisibility(View.VISIBLE);//消息未读
        }
        // The icon is chosen by the message's own type string, not by msgType. A type not listed
        // here shows no icon.
        if ("0".equals(info.type)) {//按消息类型设置图标
            stripHolder.iconView.setImageResource(R.mipmap.icon_msg_system);
        } else if ("4".equals(info.type)) {
            stripHolder.iconView.setImageResource(R.mipmap.icon_msg_circle);
        } else if ("1".equals(info.type)) {
            stripHolder.iconView.setImageResource(R.mipmap.icon_msg_consult);
        } else if ("2".equals(info.type)) {
            stripHolder.iconView.setImageResource(R.mipmap.icon_msg_family);
        } else if ("6".equals(info.type)) {
            stripHolder.iconView.setImageResource(R.mipmap.icon_msg_advise);
        } else if ("9".equals(info.type)) {
            stripHolder.iconView.setImageResource(R.mipmap.icon_msg_disease);
        } else if ("8".equals(info.type)) {
            stripHolder.iconView.setImageResource(R.mipmap.icon_msg_report);
        } else if ("7".equals(info.type)) {
            stripHolder.iconView.setImageResource(R.mipmap.icon_msg_follow);
        } else {
            // Clears any icon left by the previous row bound to this recycled holder.
            stripHolder.iconView.setImageDrawable(null);
        }
    }

    /**
     * 绑定标题或者内容的布局
     */
    public void bindBlockItem(RecyclerView.ViewHolder holder, MessageData.MessageInfo info) {
        // The read flag here is is_read, while bindBoldBlockItem reads isReaded. The two methods
        // differ only in that field.
        BlockViewHolder blockHolder = (BlockViewHolder) holder;
        blockHolder.contentView.setText(info.content);
        blockHolder.timeView.setText(info.time);
        blockHolder.titleView.setText(info.title);
        // The bold style is set on the TextView's paint and switched on or off here.
        if (!info.is_read) {//消息未读
            blockHolder.contentView.getPaint().setFakeBoldText(true);
        } else {
            blockHolder.contentView.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * 绑定 头像、标题、内容和时间的布局
     */
    public void bindAvatarStripItem(RecyclerView.ViewHolder holder, MessageData.MessageInfo info) {
        StripViewHolder stripHolder = (StripViewHolder) holder;
        // Shows the message's avatar URL in the icon slot, with a doctor placeholder, instead of
        // the per-type icon used by bindStripItem.
        imageLoader.load(stripHolder.iconView, info.avatar, R.mipmap.ic_doctor_default);
        stripHolder.titleView.setText(info.title);
        stripHolder.contentView.setText(info.content);
        stripHolder.timeView.setText(info.time);
        if (info.is_read) {
            stripHolder.redDot.setVisibility(View.GONE);
        } else {
            stripHolder.redDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout and bold toggle as bindBlockItem, but driven by isReaded instead of is_read.
     * Used for msgType 6 to 9.
     */
    public void bindBoldBlockItem(RecyclerView.ViewHolder holder, MessageData.MessageInfo info) {
        BlockViewHolder blockHolder = (BlockViewHolder) holder;
        blockHolder.contentView.setText(info.content);
        blockHolder.timeView.setText(info.time);
        blockHolder.titleView.setText(info.title);
        if (!info.isReaded) {
            blockHolder.contentView.getPaint().setFakeBoldText(true);
        } else {
            blockHolder.contentView.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Shows a family request in one of two ways. If the current user is the notifier, only status
     * text appears. If the current user is the recipient, a pending request shows the approve and
     * reject buttons; otherwise status text appears.
     */
    public void bindFamilyItem(RecyclerView.ViewHolder holder, MessageData.MessageInfo info) {
        final FamilyViewHolder familyHolder = (FamilyViewHolder) holder;
        familyHolder.contentView.setText(info.content);
        familyHolder.titleView.setText(info.title);
        imageLoader.load(familyHolder.avatarView, info.avatar, R.mipmap.ic_user_default);
        if (info.isReaded) {
            familyHolder.redPointView.setVisibility(View.GONE);
        } else {
            familyHolder.redPointView.setVisibility(View.VISIBLE);
        }
        // Hides both the buttons and the status so a recycled holder starts blank. Each branch
        // below then shows only what it needs.
        familyHolder.operateLayout.setVisibility(View.GONE);
        familyHolder.statusView.setVisibility(View.GONE);
        // The tag records which request this row currently shows. FamilyRequestClickListener
        // compares against it when a reply returns.
        familyHolder.operateLayout.setTag(info.reqRecordID);
        String uid = UserManager.getInstance().getCurrentUser().uid;
        // notifierUID is compared with the logged-in user's uid, so the user who sent the request
        // never gets the approve and reject buttons.
        if (info.notifierUID.equals(uid)) {
            familyHolder.operateLayout.setVisibility(View.GONE);
            familyHolder.statusView.setVisibility(View.VISIBLE);
            if ("0".equals(info.reqStatus)) {
                familyHolder.statusView.setText("申请中");
            } else if ("1".equals(info.reqStatus) || "3".equals(info.reqStatus)) {
                familyHolder.statusView.setText("已通过");
            } else if ("2".equals(info.reqStatus)) {
                familyHolder.statusView.setText("已拒绝");
            }
        } else {
            if ("0".equals(info.reqStatus)) {
                familyHolder.operateLayout.setVisibility(View.VISIBLE);
                familyHolder.statusView.setVisibility(View.GONE);
                // New listeners replace those from the row's previous binding. Each captures this
                // record id and this holder's views, and differs only in the approve flag.
                familyHolder.okView.setOnClickListener(new FamilyRequestClickListener(info.reqRecordID, true, familyHolder.operateLayout, familyHolder.statusView, familyHolder.redPointView));
                familyHolder.noView.setOnClickListener(new FamilyRequestClickListener(info.reqRecordID, false, familyHolder.operateLayout, familyHolder.statusView,familyHolder.redPointView));
            } else if ("1".equals(info.reqStatus) || "3".equals(info.reqStatus)) {
                familyHolder.operateLayout.setVisibility(View.GONE);
                familyHolder.statusView.setVisibility(View.VISIBLE);
                familyHolder.statusView.setText("已通过");
            } else if ("2".equals(info.reqStatus)) {
                familyHolder.operateLayout.setVisibility(View.GONE);
                familyHolder.statusView.setVisibility(View.VISIBLE);
                familyHolder.statusView.setText("已拒绝");
            }
        }
    }

    /**
     * Sends an approve or reject reply for one request and updates the row's views once the reply
     * succeeds. It keeps direct references to the holder's views from bind time, and those may
     * since have been rebound to another message.
     */
    private class FamilyRequestClickListener implements View.OnClickListener {

        private String recordId;
        private boolean approve;
        private LinearLayout operateLayout;
        private TextView statusView;
        private View redDot;

        public FamilyRequestClickListener(String recordId, boolean approve, LinearLayout operateLayout, TextView statusView,View redDot) {
            this.recordId = recordId;
            this.approve = approve;
            this.operateLayout = operateLayout;
            this.statusView = statusView;
            this.redDot = redDot;
        }

        @Override
        public void onClick(View view) {
            FamilyApi.getInstance().replyInvitation(recordId, approve, "", new RequestCallback() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // success is read from the RequestCallback, and nothing on screen changes
                    // unless it is set.
                    if (success) {
                        // Guards against recycling. If the reply for record A returns after the
                        // row was rebound to record B, the tag is B, so B's views are left
                        // untouched.
                        if (TextUtils.equals(recordId, (CharSequence) operateLayout.getTag())) {
                            operateLayout.setVisibility(View.GONE);
                            statusView.setVisibility(View.VISIBLE);
                            if (approve) {
                                statusView.setText("已通过");
                            } else {
                                statusView.setText("已拒绝");
                            }
                        }
                        // Posted whether or not the row still matched, so subscribers learn of the
                        // change even when this row has scrolled away.
                        de.greenrobot.event.EventBus.getDefault().post(new FamilyUpdateEvent(true));
                    }
                }
            });
        }
    }

    /**
     * 绑定圈子话题消息
     *
     * @param holder
     * @param info
     */
    public void bindCircleNewsItem(RecyclerView.ViewHolder holder, MessageData.MessageInfo info) {
        CircleNewsViewHolder newsHolder = (CircleNewsViewHolder) holder;
        imageLoader.load(newsHolder.avatarView, info.avatar, R.mipmap.ic_user_default);
        newsHolder.nickNameView.setText(info.nickName);
        newsHolder.lastCommentTimeView.setText(info.lastCommentTime);
        if (info.isAdmin == 1) {
            newsHolder.adminIconView.setVisibility(View.VISIBLE);
        } else {
            newsHolder.adminIconView.setVisibility(View.GONE);
        }
        // Builds the title with one placeholder character per badge, "1" for best and "2" for
        // vote, in front of the real title. Each placeholder is then covered by an image span.
        String titleText = "";
        if (info.isBest == 1) {
            titleText = titleText + "1";
        }
        if (info.isVote == 1) {
            titleText = titleText + "2";
        }
        titleText = titleText + info.title;
        SpannableString styledTitle = new SpannableString(titleText);
        // The placeholders always come before the title text, so indexOf finds the prefix and
        // never a digit in the title. For example, with isBest 1, isVote 1 and title "a1", the
        // text is "121a": the best span covers 0..1 and the vote span covers 1..2.
        if (info.isBest == 1) {
            int start = titleText.indexOf("1");
            styledTitle.setSpan(CircleNewsViewHolder.topicTags[0], start, start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (info.isVote == 1) {
            int start = titleText.indexOf("2");
            styledTitle.setSpan(CircleNewsViewHolder.topicTags[1], start, start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        newsHolder.titleView.setText(styledTitle);

        // Tapping the avatar area opens that author's profile, separately from the row click
        // handled by the fragment.
        newsHolder.iconLayout.setOnClickListener(new ProfileClickListener(info.uid));
    }



    /**
     * 绑定圈子通知消息
     */
    public void bindCircleNoticeItem(RecyclerView.ViewHolder holder, MessageData.MessageInfo info) {
        CircleNoticeViewHolder noticeHolder = (CircleNoticeViewHolder) holder;
        noticeHolder.timeView.setText(info.msgtime);
        noticeHolder.contentView.setText(info.content);
        // Only notices whose msgtype string is in this set show the trailing icon and keep the row
        // container enabled. For example, msgtype "1" hides the icon and disables the container.
        HashSet<String> messageTypes = new HashSet<>();//可点击的消息类型
        messageTypes.clear();
        messageTypes.add("0");
        messageTypes.add("2");
        messageTypes.add("3");
        messageTypes.add("4");
        messageTypes.add("5");
        messageTypes.add("6");
        if (messageTypes.contains(info.msgtype)) {
            noticeHolder.iconView.setVisibility(View.VISIBLE);
            noticeHolder.container.setEnabled(true);
        } else {
            noticeHolder.iconView.setVisibility(View.GONE);
            noticeHolder.container.setEnabled(false);
        }
    }

    /**
     * Opens PersonalHomepageActivity for one user id, passed as the "uid" extra, using the
     * adapter's context.
     */
    private class ProfileClickListener implements View.OnClickListener {

        private String userId;

        public ProfileClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View view) {
            context.startActivity(new Intent(context, PersonalHomepageActivity.class).putExtra("uid", userId));
        }
    }


    //标题或者内容的布局
    public static class BlockViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;

        /**
         * Looks up the child views once per holder, so bind calls only set values on them.
         */
        public BlockViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            contentView = (TextView) itemView.findViewById(R.id.txt_content);
            timeView = (TextView) itemView.findViewById(R.id.txt_time);
        }
    }

    //圈子通知布局
    public static class CircleNoticeViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView timeView;
        private TextView contentView;
        private ImageView iconView;

        /**
         * img_right is the trailing icon that bindCircleNoticeItem shows or hides.
         */
        public CircleNoticeViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            timeView = (TextView) itemView.findViewById(R.id.txt_time);
            contentView = (TextView) itemView.findViewById(R.id.txt_content);
            iconView = (ImageView) itemView.findViewById(R.id.img_right);
        }
    }

    //图标、标题、内容和时间
    public static class StripViewHolder extends RecyclerView.ViewHolder {

        public View redDot;
        public LinearLayout itemLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;

        /**
         * This holder is used both by bindStripItem, which fills iconView with a type icon, and by
         * bindAvatarStripItem, which fills it with an avatar.
         */
        public StripViewHolder(View itemView) {
            super(itemView);
            redDot = itemView.findViewById(R.id.redPoint);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            iconView = (ImageView) itemView.findViewById(R.id.civ_icon);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            contentView = (TextView) itemView.findViewById(R.id.txt_content);
            timeView = (TextView) itemView.findViewById(R.id.txt_time);
        }
    }

    //家人关系
    public static class FamilyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private LinearLayout contentLayout;
        private LinearLayout operateLayout;
        public ImageView avatarView;
        private TextView titleView;
        private TextView contentView;
        private TextView statusView;
        private TextView okView;
        private TextView noView;
        private View redPointView;


        /**
         * operateLayout holds okView and noView, and bindFamilyItem shows them in place of
         * statusView for a pending request.
         */
        public FamilyViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            operateLayout = (LinearLayout) itemView.findViewById(R.id.ll_operate);
            avatarView = (ImageView) itemView.findViewById(R.id.civ_icon);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            contentView = (TextView) itemView.findViewById(R.id.txt_content);
            statusView = (TextView) itemView.findViewById(R.id.txt_status);
            okView = (TextView) itemView.findViewById(R.id.txt_ok);
            noView = (TextView) itemView.findViewById(R.id.txt_no);
            redPointView = itemView.findViewById(R.id.redPoint);
        }
    }

    public static class CircleNewsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shared by all holders and rows. The two spans are built once by the first holder
         * created, using the application context, and then the same span objects are set on every
         * title.
         */
        public static CenteredImageSpan[] topicTags;
        private RelativeLayout iconLayout;
        private LinearLayout nameLayout;
        private ImageView avatarView;
        private TextView nickNameView;
        private TextView lastCommentTimeView;
        private TextView titleView;
        private ImageView adminIconView;

        public CircleNewsViewHolder(View itemView) {
            super(itemView);
            iconLayout = (RelativeLayout) itemView.findViewById(R.id.rl_icon);
            nameLayout = (LinearLayout) itemView.findViewById(R.id.ll_name);
            avatarView = (ImageView) itemView.findViewById(R.id.civ_icon);
            nickNameView = (TextView) itemView.findViewById(R.id.txt_nick_name);
            lastCommentTimeView = (TextView) itemView.findViewById(R.id.txt_last_comment_time);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            adminIconView = (ImageView) itemView.findViewById(R.id.txt_is_admin);
            // The null check means only the first holder ever created builds the spans. Later
            // holders, even for a different context, reuse them.
            if (topicTags == null) {
                topicTags = new CenteredImageSpan[2];
                topicTags[0] = new CenteredImageSpan(itemView.getContext().getApplicationContext(), R.mipmap.ic_topic_jing);
                topicTags[1] = new CenteredImageSpan(itemView.getContext().getApplicationContext(), R.mipmap.ic_topic_tou);

                // Both spans get the same offset, the pixel size of the S dimension read from this
                // first holder's resources.
                topicTags[0].setOffset(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.S));
                topicTags[1].setOffset(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.S));
            }
        }
    }
}
