/*
 * Binds a list of TopicItem entries to item_topic rows in a RecyclerView. TopicViewHolder fills
 * the badge-prefixed title, the author and the counts. TopicWithImagesViewHolder extends it with
 * content text, up to three thumbnails and a separate layout for topics whose status is not 1.
 * After the holder binds, the adapter's bindItem applies a displayMode that can hide the circle
 * name, switch the time shown, or make the avatar unclickable. The three badge spans are static,
 * shared by every holder, and built by the first holder constructed.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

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

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.TopicItem;
import com.belvalin.hs.healthcloud.patient.stat.CenteredImageSpan;

import java.util.List;

public class TopicListAdapter2 extends BaseRecyclerAdapter {
    private ImageLoader imageLoader;
    /**
     * Fixed per adapter: 0, 1 and 2 each adjust the bound row, while any other value, such as the
     * -1 the shorter constructors pass, leaves the holder's own binding unchanged.
     */
    private final int displayMode;
    /**
     * Compared only in display mode 0, where "-2" switches the shown time to publishTime.
     */
    private final String tag;

    public TopicListAdapter2(Context context, List<TopicItem> list) {
        this(context, list, -1, null);
    }

    public TopicListAdapter2(Context context, List<TopicItem> list, int displayMode) {
        this(context, list, displayMode, null);
    }

    public TopicListAdapter2(Context context, List<TopicItem> list, int displayMode, String tag) {
        super(context, list);

        imageLoader = new ImageLoader(context);
        this.displayMode = displayMode;
        this.tag = tag;
    }

    public TopicWithImagesViewHolder createHolder(ViewGroup parent, int typeView) {
        return new TopicWithImagesViewHolder(inflater.inflate(R.layout.item_topic, null));
    }

    /**
     * The mode adjustments run after holder.bind so they override what bind set. For example, bind
     * shows lastCommentTime, and modes 1 and 2 replace it with publishTime.
     */
    public void bindItem(TopicWithImagesViewHolder holder, int position) {
        TopicItem item = (TopicItem) getItem(position);
        if (item == null) {
            return;
        }

        holder.bind(context, imageLoader, item);

        // Hiding the circle name here wins over bind, which makes it visible for topics with
        // status 1.
        if (displayMode == 0) {
            holder.circleName.setVisibility(View.GONE);
            boolean isMyTag = "-2".equals(tag);
            if (isMyTag) {
                holder.publishTime.setText(item.publishTime);
            }
        }
        if (displayMode == 1) {
            // This must follow bind, because setting a click listener on a View makes it clickable
            // again.
            holder.avatar.setClickable(false);
            holder.publishTime.setText(item.publishTime);
        }
        if (displayMode == 2) {
            holder.publishTime.setText(item.publishTime);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TopicWithImagesViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        return createHolder(parent, typeView);
    }

    /**
     * Base holder for topic rows; the adapter itself only ever creates the subclass
     * TopicWithImagesViewHolder.
     */
    static class TopicViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it is shared across all holders and adapters and keeps the context of the
         * first holder that created it.
         */
        public static CenteredImageSpan[] badges;

        public CircleImageView avatar;
        public ImageView authBadge;
        public TextView nickname;
        public LinearLayout levelContainer;
        public TextView publishTime;
        public TextView title;
        public TextView circleName;
        public TextView replyCount;
        public TextView favorCount;

        public LinearLayout.LayoutParams iconParams;

        public TopicViewHolder(View root) {
            super(root);
            // Built once: each span gets an offset of dimen M, and later holders reuse the same
            // array.
            if (badges == null) {
                badges = new CenteredImageSpan[]{
                        new CenteredImageSpan(root.getContext(), R.mipmap.ic_topic_ding),
                        new CenteredImageSpan(root.getContext(), R.mipmap.ic_topic_jing),
                        new CenteredImageSpan(root.getContext(), R.mipmap.ic_topic_tou)};
                badges[0].setOffset(root.getContext().getResources().getDimensionPixelSize(R.dimen.M));
                badges[1].setOffset(root.getContext().getResources().getDimensionPixelSize(R.dimen.M));
                badges[2].setOffset(root.getContext().getResources().getDimensionPixelSize(R.dimen.M));

            }
            avatar = (CircleImageView) root.findViewById(R.id.iv_avatar);
            authBadge = (ImageView) root.findViewById(R.id.iv_auth_success);
            nickname = (TextView) root.findViewById(R.id.tv_nickname);
            levelContainer = (LinearLayout) root.findViewById(R.id.ll_user_level);
            publishTime = (TextView) root.findViewById(R.id.tv_publish_time);
            title = (TextView) root.findViewById(R.id.tv_topic_title);
            circleName = (TextView) root.findViewById(R.id.tv_circle_name);
            replyCount = (TextView) root.findViewById(R.id.tv_reply_count);
            favorCount = (TextView) root.findViewById(R.id.tv_zan_count);

            iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.rightMargin = root.getContext().getResources().getDimensionPixelSize(R.dimen.M);
        }

        /**
         * Each call sets the title, counts, avatar, badge and level icons afresh, so a recycled
         * holder shows only the current item.
         */
        public void bind(final Context context, ImageLoader imageLoader, final TopicItem item) {
            //title
            // the "1" and "2" placeholders are replaced by the best and vote badge spans
            String titlePrefix = "";
            // Single-character placeholders are put ahead of the title and then covered by badge
            // spans. For a best and vote topic titled "Hi", the text becomes "12Hi", with
            // badges[1] on index 0 and badges[2] on index 1.
            if (item.isBest) {
                titlePrefix += "1";
            }
            if (item.isVote) {
                titlePrefix += "2";
            }
            String titleWithPrefix = titlePrefix + item.title;
            SpannableString titleSpan = new SpannableString(titleWithPrefix);
            if (item.isBest) {
                // indexOf finds the placeholder at the start because the prefix comes before the
                // title; when only isVote is set, "2" sits at index 0.
                int index = titleWithPrefix.indexOf("1");
                titleSpan.setSpan(badges[1], index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (item.isVote) {
                int index = titleWithPrefix.indexOf("2");
                titleSpan.setSpan(badges[2], index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            title.setText(titleSpan);
            //nickname
            nickname.setText(item.nickName);
            //reply count
            replyCount.setText(item.commentCount + "");
            //zan count
            if (favorCount != null) {
                favorCount.setText(item.favorCount + "");
            }
            //avatar
            imageLoader.displayImage(avatar, item.avatar, ImageLoader.ImageSize.SMALL, R.mipmap.ic_user_default);
            // The auth badge view can be absent from the layout, and findViewById then returns
            // null.
            if (authBadge != null) {
                if (item.isIdentify) {
                    authBadge.setVisibility(View.VISIBLE);
                } else {
                    authBadge.setVisibility(View.GONE);
                }
            }

            //user level
            levelContainer.removeAllViews();
            // Only an admin icon is added here, after clearing icons left from an earlier bind.
            if (item.isAdmin) {
                ImageView iconIV = new ImageView(itemView.getContext());
                iconIV.setImageResource(R.mipmap.ic_admin);
                levelContainer.addView(iconIV, iconParams);
            }

            // Opens the author's profile with the "uid" extra, but only when the context is a
            // BaseActivity.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).openActivity(new Intent(context, PersonalHomepageActivity.class)
                                .putExtra("uid", item.uid), true);
                    }
                }
            });
        }
    }

    /**
     * Adds the topic's content and a row of square thumbnails to the base holder.
     */
    public static class TopicWithImagesViewHolder extends TopicViewHolder {
        public TextView contentText;
        public CircleImageView imageOne;
        public CircleImageView imageTwo;
        public CircleImageView imageThree;
        public RelativeLayout thirdImageContainer;
        public TextView imageCountText;
        public LinearLayout imagesContainer;

        public TopicWithImagesViewHolder(View root) {
            super(root);
            contentText = (TextView) root.findViewById(R.id.tv_topic_content);
            imageOne = (CircleImageView) root.findViewById(R.id.iv_topic_img0);
            imageTwo = (CircleImageView) root.findViewById(R.id.iv_topic_img1);
            imageThree = (CircleImageView) root.findViewById(R.id.iv_topic_img2);
            thirdImageContainer = (RelativeLayout) root.findViewById(R.id.rl_topic_img2);
            imageCountText = (TextView) root.findViewById(R.id.tv_img_count);
            imagesContainer = (LinearLayout) root.findViewById(R.id.ll_imgs_content);

            // The thumbnail side is derived from the screen width. For example, with a 1080 px
            // screen, XL = 30 and L = 15, the result is (1080 − 60 − 30) / 3 = 330 px.
            int screenWidth = ScreenUtils.getScreenWidth();
            int padding = root.getResources().getDimensionPixelSize(R.dimen.XL) * 2;
            int imgInterval = root.getResources().getDimensionPixelSize(R.dimen.L) * 2;
            int imgWidth = (screenWidth - padding - imgInterval) / 3;
            LinearLayout.LayoutParams firstImageLP = new LinearLayout.LayoutParams(imgWidth, imgWidth);
            LinearLayout.LayoutParams otherImageLP = new LinearLayout.LayoutParams(imgWidth, imgWidth);

            iconParams.width = 0;
            iconParams.weight = 1;
            firstImageLP.leftMargin = 0;
            imageOne.setLayoutParams(firstImageLP);
            // The second image and the third container share one LayoutParams object with a left
            // margin of L, while the first image has none, so the gaps fall only between images.
            otherImageLP.leftMargin = root.getResources().getDimensionPixelSize(R.dimen.L);
            imageTwo.setLayoutParams(otherImageLP);
            thirdImageContainer.setLayoutParams(otherImageLP);
        }

        @Override
        public void bind(final Context context, ImageLoader imageLoader, final TopicItem item) {
            super.bind(context, imageLoader, item);
            // Replaces whatever the base bind left, so the row shows the last comment time unless
            // the adapter's displayMode overrides it afterwards.
            publishTime.setText(item.lastCommentTime);

            // Every view toggled in one branch is set in the other too, so a recycled holder never
            // keeps the visibility from its previous topic.
            if (item.status == 1) {
                circleName.setVisibility(View.VISIBLE);
                replyCount.setVisibility(View.VISIBLE);
                favorCount.setVisibility(View.VISIBLE);

                //content
                if (TextUtils.isEmpty(item.content)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setVisibility(View.VISIBLE);
                }
                contentText.setText(item.content);
                circleName.setText(item.circleName + " >");

                // One image shows one slot and two images show two. Three or more fill all three
                // slots from the first three entries of imgs, and any further entries are not
                // shown.
                if (item.imgs == null || item.imgs.isEmpty()) {
                    imagesContainer.setVisibility(View.GONE);
                } else {
                    imagesContainer.setVisibility(View.VISIBLE);
                    if (item.imgs.size() == 1) {
                        imageOne.setVisibility(View.VISIBLE);
                        imageTwo.setVisibility(View.GONE);
                        thirdImageContainer.setVisibility(View.GONE);
                        imageLoader.load(imageOne, item.imgs.get(0), ImageLoader.ImageSize.SMALL);
                    } else if (item.imgs.size() == 2) {
                        imageOne.setVisibility(View.VISIBLE);
                        imageTwo.setVisibility(View.VISIBLE);
                        thirdImageContainer.setVisibility(View.GONE);
                        imageLoader.load(imageOne, item.imgs.get(0), ImageLoader.ImageSize.SMALL);
                        imageLoader.load(imageTwo, item.imgs.get(1), ImageLoader.ImageSize.SMALL);
                    } else {
                        imageOne.setVisibility(View.VISIBLE);
                        imageTwo.setVisibility(View.VISIBLE);
                        thirdImageContainer.setVisibility(View.VISIBLE);
                        imageLoader.load(imageOne, item.imgs.get(0), ImageLoader.ImageSize.SMALL);
                        imageLoader.load(imageTwo, item.imgs.get(1), ImageLoader.ImageSize.SMALL);
                        imageLoader.load(imageThree, item.imgs.get(2), ImageLoader.ImageSize.SMALL);
                        // The count comes from imgCount, not the list size, and is shown only
                        // above 3; with imgCount 5 the third thumbnail carries "5".
                        imageCountText.setText("" + item.imgCount);
                        imageCountText.setVisibility(item.imgCount > 3 ? View.VISIBLE : View.GONE);
                    }
                }

                // Records a custom analytics event through StatService before opening the circle's
                // home list with the "circle_id" extra.
                circleName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.trackCustomKVEvent(context, "JkyCircleHotTopicCircleName", null);
                        context.startActivity(new Intent(context, CircleHomeListActivity.class).putExtra("circle_id", item.circleId));
                    }
                });
            } else {
                // Topics whose status is anything but 1 show a fixed notice in place of their
                // content, and the images, circle name and counts are hidden.
                contentText.setText("该话题已被删除");
                contentText.setVisibility(View.VISIBLE);
                imagesContainer.setVisibility(View.GONE);
                circleName.setVisibility(View.GONE);
                replyCount.setVisibility(View.GONE);
                favorCount.setVisibility(View.GONE);
            }
        }
    }
}
