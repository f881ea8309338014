/*
 * Defines an advertisement card with root, icon, title and subtitle views found in its layout.
 * useContainer returns true, and getView returns container rather than the base view. The class
 * binds no data itself, and HomeAdCardClickListener reaches its context for clicks.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeCardItem;

public class HomeAdCard extends BaseHomeComponent implements HomeCardItem.HotTopicCardView {
    private ImageLoader imageLoader;

    /**
     * Works together with getView below, which hands out container instead of super.getView().
     */
    @Override
    protected boolean useContainer() {
        return true;
    }

    @Override
    public View getView() {
        return container;
    }

    HomeAdCard(Context context) {
        super(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.home_ad;
    }

    /**
     * Views looked up in the ad layout. Any id missing from the layout leaves its field null.
     */
    static class AdViewHolder extends TitleViewHolder {
        ImageView icon;
        TextView mainTitle;
        TextView subTitle;
        RelativeLayout root;

        private AdViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.home_ad_root);
            mainTitle = (TextView) view.findViewById(R.id.home_ad_mainTitle);
            subTitle = (TextView) view.findViewById(R.id.home_ad_subTitle);
            icon = (ImageView) view.findViewById(R.id.home_ad_icon);
        }
    }

    @Override
    TitleViewHolder createHolder() {
        // The holder subtype returned here is the one the card's holder field holds.
        return createAdHolder();
    }

    AdViewHolder createAdHolder() {
        return new AdViewHolder(view);
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

}
