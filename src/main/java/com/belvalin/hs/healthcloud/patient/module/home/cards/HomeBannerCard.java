/*
 * Shows a paging banner of advertisement images with an indicator. bindBanners collects each
 * entry's image URL and hands the list to the pager with an image loader and click listener, then
 * starts auto-play. A null or empty list hides the pager instead. A click maps the page position
 * back to the same list to open its hop link.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.ViewPagerWithIndicator;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeCardItem;
import com.belvalin.hs.healthcloud.patient.module.router.HomeRouter;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerCard extends BaseHomeComponent implements HomeCardItem.ExtraCardView {
    HomeBannerCard(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Writes the height into the pager's current layout params. The change takes effect when the
     * pager is next laid out.
     */
    public void setBannerHeight(int height) {
        BannerViewHolder holder = (BannerViewHolder) this.holder;
        holder.banner.getLayoutParams().height = height;
    }

    public void bindBanners(final List<HomeEntity.AdvertisementsEntity> banners) {
        // Each call with items sets fresh data and starts auto-play again. An empty or null list
        // only hides the pager.
        if (banners != null && banners.size() > 0) {
            ((BannerViewHolder) holder).banner.setVisibility(View.VISIBLE);
            // URLs keep the order of banners, so a click position indexes the matching entry. A
            // null imgUrl is added as it is.
            List<String> imageUrls = new ArrayList<>();
            for (HomeEntity.AdvertisementsEntity item : banners) {
                imageUrls.add(item.imgUrl);
            }
            ((BannerViewHolder) holder).banner.setData(new ImageLoader(context), imageUrls, new ViewPagerWithIndicator.OnBannerClickListener() {
                // A null entry at the clicked position does nothing. Otherwise the router is told,
                // an analytics event is logged and the hop link opens.
                @Override
                public void onBannerClick(View view, int position) {
                    if (banners.get(position) != null) {
                        HomeRouter.openAdvertisement(banners.get(position).hoplink);
                        StatService.trackCustomKVEvent(context, "JkyHomeAdvertisingColumn", null);
                        IntentUtils.openUrl(context, banners.get(position).hoplink);
                    }
                }
            });
            ((BannerViewHolder) holder).banner.startAutoPlay();
        } else {
            ((BannerViewHolder) holder).banner.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.home_banner_item;
    }

    @Override
    TitleViewHolder createHolder() {
        return createBannerHolder();
    }

    static final class BannerViewHolder extends TitleViewHolder {
        ViewPagerWithIndicator banner;

        private BannerViewHolder(View view) {
            super(view);
            banner = (ViewPagerWithIndicator) view.findViewById(R.id.home_banner_vp);
        }
    }

    BannerViewHolder createBannerHolder() {
        return new BannerViewHolder(view);
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }
}
