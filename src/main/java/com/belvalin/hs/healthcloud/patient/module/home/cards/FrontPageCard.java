/*
 * Drives a home-page card whose vertical scrolling text view cycles top-line messages and whose
 * icon is loaded from a URL. The constructor sets the scroller's text color, size and still time,
 * but those setters do nothing while the holder or its scroll view is null. bindTopLines fills the
 * scroller from the entity and wires item clicks. Each click routes by jump URL first and by
 * message type second. loadIcon, startScroll and isScrolling cast the holder without a check, so
 * they need it to exist first.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.circle.TopicDetailActivity;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeCardItem;
import com.belvalin.hs.healthcloud.patient.module.router.HomeRouter;
import com.belvalin.hs.healthcloud.patient.view.VerticalTextView;

public class FrontPageCard extends BaseHomeComponent implements HomeCardItem.BannerCardView {
    private ImageLoader imageLoader;

    FrontPageCard(Context context) {
        super(context);
        imageLoader = new ImageLoader(context);
        // Text size 14 goes in as the second argument here, but setScroll hands it to setTextStyle
        // as the first.
        setScroll(ContextCompat.getColor(this.context, R.color.home_top_line), 14);
        setStillTime(1000, 3 * 1000);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Takes color before size, while the scroll view's setTextStyle takes size before color.
     */
    public void setScroll(int textColor, int textSize) {
        if (holder != null && ((FrontPageViewHolder) holder).scrollView != null) {
            ((FrontPageViewHolder) holder).scrollView.setTextStyle(textSize, textColor);
        }
    }


    /**
     * Does nothing when the entity or its message list is null, so the scroller keeps its earlier
     * text and listener. Positions from the scroller index topLine.message directly, so
     * convertMessageEntityToString must keep the list's order and count.
     */
    public void bindTopLines(final HomeEntity.CloudTopLineEntity topLine) {
        if (topLine != null && topLine.message != null) {
            ((FrontPageViewHolder) holder).scrollView.setTextList(topLine.convertMessageEntityToString());
            ((FrontPageViewHolder) holder).scrollView.setOnItemClickListener(new VerticalTextView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    HomeEntity.CloudTopLineEntity.MessageEntity messageEntity = topLine.message.get(position);
                    // The router is told about every click before the URL or type branch runs.
                    HomeRouter.openTopic(messageEntity.jumpUrl);
                    // A non-empty jumpUrl wins over the type, so the type is read only when the
                    // URL is empty.
                    if (!TextUtils.isEmpty(topLine.message.get(position).jumpUrl)) {
                        IntentUtils.openUrl(context, topLine.message.get(position).jumpUrl);
                    } else {
                        Intent intent = new Intent();
                        if (!TextUtils.isEmpty(messageEntity.type)) {
                            // Type "1" fills the intent for the topic detail screen with the
                            // message id. "2" and "3" pass jumpUrl and title to the web view
                            // builder. Any other type leaves the intent empty.
                            switch (messageEntity.type) {
                                case "1":
                                    intent.setClass(context, TopicDetailActivity.class);
                                    intent.putExtra("topic_id", messageEntity.id);
                                    break;
                                case "2":
                                case "3":
                                    // The builder starts its own activity and leaves the intent
                                    // without a component, so the check below skips it.
                                    new WebViewActivity.IntentBuilder(context)
                                            .url(messageEntity.jumpUrl)
                                            .title(messageEntity.title)
                                            .start();
                                    break;
                            }
                            // Only the topic type targets an activity through this intent
                            if (intent.getComponent() != null) {
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests the image at the SMALL size into the holder's icon, which must already exist.
     */
    public void loadIcon(String imageUrl) {
        imageLoader.load(((FrontPageViewHolder) holder).icon, imageUrl, ImageLoader.ImageSize.SMALL);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public void setStillTime(int startStillTime, int endStillTime) {
        if (holder != null && ((FrontPageViewHolder) holder).scrollView != null) {
            ((FrontPageViewHolder) holder).scrollView.setTextStillTime(endStillTime);
        }
    }

    /**
     * Views found in the inflated layout. Either field is null if the layout lacks that id.
     */
    static class FrontPageViewHolder extends TitleViewHolder {
        ImageView icon;
        VerticalTextView scrollView;

        private FrontPageViewHolder(View view) {
            super(view);
            scrollView = (VerticalTextView) view.findViewById(R.id.home_front_scroll_view);
            icon = (ImageView) view.findViewById(R.id.home_front_icon);
        }
    }

    FrontPageViewHolder createFrontPageHolder() {
        return new FrontPageViewHolder(view);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.home_front_page;
    }

    @Override
    TitleViewHolder createHolder() {
        // Returning this subtype is what makes the casts of holder to FrontPageViewHolder
        // elsewhere in the class hold.
        return createFrontPageHolder();
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    /**
     * Unlike setScroll, this does not check the holder or scroll view for null.
     */
    public void startScroll() {
        ((FrontPageViewHolder) holder).scrollView.start();
    }

    public boolean isScrolling() {
        return ((FrontPageViewHolder) holder).scrollView.isRunning();
    }

}
