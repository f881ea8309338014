/*
 * Drives the home screen. refresh requests navigation data and the home payload, and routes the
 * home payload through HomeCache, whose listener callback onHomeLoaded rebinds every card section.
 * Each section asks ComponentManager for its card, passing whether the section has data, and binds
 * it only when a card comes back; the manager reports cards through onComponentAdded and
 * onComponentRemoved, which insert or drop views in the container. Area and service events trigger
 * refresh(1), and step updates go to the health card. The container's context is cast to
 * MainActivity, and destroy is needed to unregister from EventBus.
 */
package com.belvalin.hs.healthcloud.patient.module.home.summary;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.CookieManager2;
import com.belvalin.hs.healthcloud.patient.api.SpecApi;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;
import com.belvalin.hs.healthcloud.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloud.patient.entity.NavigationBar;
import com.belvalin.hs.healthcloud.patient.entity.event.HomeMsgPointEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.MyServiceEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.home.cards.ComponentManager;
import com.belvalin.hs.healthcloud.patient.module.home.cards.FrontPageCard;
import com.belvalin.hs.healthcloud.patient.module.home.cards.FunctionServiceCard;
import com.belvalin.hs.healthcloud.patient.module.home.cards.HealthManagerCard;
import com.belvalin.hs.healthcloud.patient.module.home.cards.HomeBannerCard;
import com.belvalin.hs.healthcloud.patient.module.home.cards.HomeSectionType;
import com.belvalin.hs.healthcloud.patient.module.home.cards.HotTopicCard;
import com.belvalin.hs.healthcloud.patient.module.home.pedometer.StepListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomePresenter implements ComponentManager.ComponentListener, HomeCache.Listener, HomeContract, StepListener {
    private HomeHeaderView view;
    private ViewGroup container;

    private ComponentManager cardFactory;
    private HomeCache homeCache;

    private SpecApi dataLoader = new SpecApi();
    private HomeEntity home;
    /**
     * Gates the banner card together with the presence of advertisements.
     */
    private boolean adsEnabled = true;

    public HomePresenter(LinearLayout container, HomeHeaderView view) {
        this.view = view;
        this.container = container;
        this.cardFactory = new ComponentManager(this.container.getContext(), this);
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // repeated construction paths from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The cache gets the container so it can show a loading view when no disk copy exists.
        this.homeCache = new HomeCache(this.container, this);
    }

    @Override
    public void destroy() {
        // Cards are cleared before unregistering, so no event handler runs against a half-cleared
        // screen after this point.
        cardFactory.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A type of 0 shows the disk copy before the network answers. Any other value keeps the
     * current screen until the response arrives.
     */
    @Override
    public void refresh(int type) {
        // The two requests are independent; a navigation failure does not affect the home content.
        loadNavigation();
        loadHome(type);
    }

    @Override
    public void registerStepListener() {
        CookieManager2.getInstance().register(container.getContext(), this);
    }

    @Override
    public void unregisterStepListener() {
        CookieManager2.getInstance().unregister(container.getContext(), this);
    }

    private void loadNavigation() {
        dataLoader.loadNavigationBar(new RequestCallback<NavigationBar>() {

            @Override
            public boolean showProgress() {
                return false;
            }

            @Override
            public void onSuccess(NavigationBar ret) {
                super.onSuccess(ret);
                // The cast assumes the container is inside MainActivity, whose tab layout shows
                // the bar.
                if (ret != null) {
                    ((MainActivity) container.getContext()).homeTabLayout.loadNavigationBar(ret);
                }
            }
        });
    }

    /**
     * type is captured for onStart, which reads the disk, and for the retry button, which calls
     * refresh with the same type.
     */
    private void loadHome(final int type) {
        dataLoader.loadSpecIndex(new RequestCallback<HomeEntity>() {
            @Override
            public boolean showProgress() {
                return false;
            }

            @Override
            public void onFinish() {
                // Touch input is turned back on and the pull header is closed here, so success and
                // failure both end the refresh gesture.
                super.onFinish();
                ((MainActivity) container.getContext()).setTouchEnabled(true);
                view.getRefreshView().onHeaderRefreshComplete();
            }

            @Override
            public void onStart() {
                // With type 0 the disk copy is shown as soon as the request starts, before any
                // response.
                homeCache.restoreFromCache(type);
            }

            @Override
            public void onSuccess(final HomeEntity ret) {
                super.onSuccess(ret);
                // saveToCache calls onHomeLoaded only when the JSON differs from what is shown, so
                // a response matching the disk copy does not rebuild the cards.
                homeCache.saveToCache(ret);
                // Removes the loading or error overlay that restoreFromCache or an earlier failure
                // may have put on the container.
                UiUtils.restoreContent(container);
                view.finishRefresh();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // Only show the error view when no cached content is displayed
                if (!homeCache.isLoaded()) {
                    UiUtils.restoreContent(container);
                    UiUtils.showNetworkError(container, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying with the same type means a first-load retry with type 0
                            // reads the disk again before the new request.
                            refresh(type);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onComponentAdded(int index, HomeCardItem card) {
        if (card != null) {
            ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
            View cardView = card.getView();
            // addView throws for an index past the child count, so it is clamped: with 3 children,
            // index 5 becomes 3 and the card is appended.
            if (index > container.getChildCount()) {
                index = container.getChildCount();
            }
            // Without card-supplied params the container's defaults are used.
            if (layoutParams != null) {
                container.addView(cardView, index, layoutParams);
            } else {
                container.addView(cardView, index);
            }
        }
    }

    @Override
    public void onHomeLoaded(final HomeEntity home) {
        // Stored first because each bind method reads this field; HomeCache only passes non-null
        // entities, so the binds dereference it freely.
        this.home = home;
        bindFunctionIcons();
        bindCloudTopLine();
        bindBanner();
        bindHealthCard();
        bindSideAd();
        bindHotTopic();
    }

    private void bindHealthCard() {
        // The card is requested only when familyHealth exists.
        final HealthManagerCard card = (HealthManagerCard) cardFactory.getOrCreateComponent(HomeSectionType.HealthManager,
                home != null && home.familyHealth != null);
        if (card != null) {
            // Rows from a previous delivery are removed first so repeated deliveries do not stack
            // duplicates.
            card.clearItems();
            if (home.familyHealth.takeDrugsRemind != null) {
                card.addDrugRemind(home.familyHealth.takeDrugsRemind);
            }

            HomeEntity.FamilyHealthEntity.UserHealthEntity userHealthEntity = home.familyHealth.userHealth;
            if (userHealthEntity != null) {
                // The user's status chooses the layout: 1 lists healthItems, 2 lists
                // exceptionItems, and each falls back to a normal item when its list is empty;
                // other values show the normal item alone.
                switch (userHealthEntity.healthStatus) {
                    case 1:
                        View self = card.addPersonAnomaly(userHealthEntity.mainTitle, userHealthEntity.headPhoto, false, userHealthEntity.healthStatus);
                        if (userHealthEntity.healthItems != null && userHealthEntity.healthItems.size() > 0) {
                            // At most two rows are shown: 5 items give max 2 and rows 0 and 1,
                            // while 1 item gives max 1; max is passed so the card knows the row
                            // total.
                            int max = (userHealthEntity.healthItems.size() > 2 ? 2 : userHealthEntity.healthItems.size());
                            for (int i = 0; i < max; i++) {
                                card.bindAnomalyRow("self", userHealthEntity.healthStatus, self, userHealthEntity.healthItems.get(i), i, max);
                            }
                        } else {
                            card.addNormalItem(userHealthEntity.mainTitle, userHealthEntity.headPhoto, false, userHealthEntity.healthStatus);
                        }
                        break;
                    case 2:
                        View self2 = card.addPersonAnomaly(userHealthEntity.mainTitle, userHealthEntity.headPhoto, false, userHealthEntity.healthStatus);
                        if (userHealthEntity.exceptionItems != null && userHealthEntity.exceptionItems.size() > 0) {
                            int max = (userHealthEntity.exceptionItems.size() > 2 ? 2 : userHealthEntity.exceptionItems.size());
                            for (int i = 0; i < max; i++) {
                                card.bindAnomalyRow("self", userHealthEntity.healthStatus, self2, userHealthEntity.exceptionItems.get(i), i, max);
                            }
                        } else {
                            card.addNormalItem(userHealthEntity.mainTitle, userHealthEntity.headPhoto, false, userHealthEntity.healthStatus);
                        }
                        break;
                    default:
                        card.addNormalItem(userHealthEntity.mainTitle, userHealthEntity.headPhoto, false, userHealthEntity.healthStatus);
                        break;
                }
            }

            if (home.familyHealth.familyMember != null) {
                HomeEntity.FamilyHealthEntity.FamilyMemberEntity familyMemberEntity = home.familyHealth.familyMember;
                // The family member's uid is recorded on the card before its rows are built.
                card.setSelectedUid(familyMemberEntity.uid);
                // For the family member, status 2 lists healthItems and 3 lists exceptionItems,
                // capped at two rows as above; there is no normal-item fallback when the list is
                // null, so only the anomaly header appears.
                switch (familyMemberEntity.healthStatus) {
                    case 2:
                        View family = card.addFamilyAnomaly(familyMemberEntity.mainTitle, familyMemberEntity.headPhoto, true, familyMemberEntity.healthStatus);
                        if (familyMemberEntity.healthItems != null) {
                            int max = (familyMemberEntity.healthItems.size() > 2 ? 2 : familyMemberEntity.healthItems.size());
                            for (int i = 0; i < max; i++) {
                                card.bindAnomalyRow("family", familyMemberEntity.healthStatus, family, familyMemberEntity.healthItems.get(i), i, max);
                            }
                        }
                        break;
                    case 3:
                        View family2 = card.addFamilyAnomaly(familyMemberEntity.mainTitle, familyMemberEntity.headPhoto, true, familyMemberEntity.healthStatus);
                        if (familyMemberEntity.exceptionItems != null) {
                            int max = (familyMemberEntity.exceptionItems.size() > 2 ? 2 : familyMemberEntity.exceptionItems.size());
                            for (int i = 0; i < max; i++) {
                                card.bindAnomalyRow("family", familyMemberEntity.healthStatus, family2, familyMemberEntity.exceptionItems.get(i), i, max);
                            }
                        }
                        break;
                    default:
                        card.addNormalItem(familyMemberEntity.mainTitle, familyMemberEntity.headPhoto, true, familyMemberEntity.healthStatus);
                        break;
                }
            }
        }
    }

    private void bindFunctionIcons() {
        // A fixed "more services" entry is appended after the server's icons; its hoplink value
        // "more" distinguishes it from server links.
        HomeEntity.FunctionIconsEntity more = new HomeEntity.FunctionIconsEntity();
        more.hoplink = "more";
        more.imgUrl = "http://img.provider.example/1491981968219";
        more.mainTitle = "更多服务";
        more.subTitle = "更多服务";
        // The recommendation label appears on that entry only when hasSpecialService is 1.
        if (home.hasSpecialService == 1) {
            more.recommendTitle = "特色";
        } else {
            more.recommendTitle = "";
        }
        if (home.functionIcons == null) {
            home.functionIcons = new ArrayList<HomeEntity.FunctionIconsEntity>();
        }

        home.functionIcons.add(more);

        // The list has just received the extra entry, so the visibility flag is true here.
        final FunctionServiceCard card = (FunctionServiceCard) cardFactory.getOrCreateComponent(HomeSectionType.Function,
                home.functionIcons != null && home.functionIcons.size() != 0);

        if (card != null) {
            card.bindFunctions(home.functionIcons);
        }
    }

    private void bindSideAd() {
        // An ad needs both an image URL and a link; otherwise both slots are hidden.
        final HomeEntity.SideAdEntity ad = home.sideAd;
        if (ad != null && !TextUtils.isEmpty(ad.imgUrl) && !TextUtils.isEmpty(ad.hoplink)) {
            ImageView adView;
            // Position 0 uses the first slot and any other value the second; the unused slot is
            // hidden and loses its click listener so it cannot open an older link.
            if (ad.position == 0) {
                adView = view.getFirstAdView();
                if (view.getSecondAdView().getVisibility() == View.VISIBLE) {
                    view.getSecondAdView().setVisibility(View.GONE);
                }
                view.getSecondAdView().setOnClickListener(null);
            } else {
                adView = view.getSecondAdView();
                if (view.getFirstAdView().getVisibility() == View.VISIBLE) {
                    view.getFirstAdView().setVisibility(View.GONE);
                }
                view.getFirstAdView().setOnClickListener(null);
            }
            adView.setVisibility(View.VISIBLE);

            ImageLoader imageLoader = new ImageLoader(container.getContext());
            imageLoader.load(adView, ad.imgUrl, R.mipmap.ic_circle_default);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openUrl(container.getContext(), ad.hoplink);
                }
            });
        } else {
            if (view.getSecondAdView().getVisibility() == View.VISIBLE) {
                view.getSecondAdView().setVisibility(View.GONE);
            }
            if (view.getFirstAdView().getVisibility() == View.VISIBLE) {
                view.getFirstAdView().setVisibility(View.GONE);
            }
        }
    }

    private void bindHotTopic() {
        final HotTopicCard card = (HotTopicCard) cardFactory.getOrCreateComponent(HomeSectionType.HotTopic,
                home.information != null && home.information.size() != 0);
        if (card != null) {
            card.bindArticles(home.information);
        }
    }

    private void bindBanner() {
        final HomeBannerCard card = (HomeBannerCard) cardFactory.getOrCreateComponent(HomeSectionType.Banner,
                home.advertisements != null && home.advertisements.size() != 0 && adsEnabled);
        if (card != null) {
            // The banner height follows screen width at a 5:1 ratio, e.g. 1080 px wide gives 216
            // px.
            card.setBannerHeight(ScreenUtils.getScreenWidth() / 5);
            card.bindBanners(home.advertisements);
        }
    }

    private void bindCloudTopLine() {
        final HomeEntity.CloudTopLineEntity line = home.cloudTopLine;
        // The headline card is requested only when the headline and its message are present, so
        // the binds below can read line.
        final FrontPageCard card = (FrontPageCard) cardFactory.getOrCreateComponent(HomeSectionType.FrontPage,
                line != null && line.message != null);
        if (card != null) {
            card.bindTopLines(line);
            card.loadIcon(line.iconUrl);
            // Checked so a second delivery does not restart a scroll already running.
            if (!card.isScrolling()) {
                card.startScroll();
            }
        }
    }

    @Override
    public void onComponentRemoved(HomeCardItem cardItem) {
        // Cards are matched to container children by their String tags; a non-String tag would
        // fail the cast.
        String cardTag = (String) cardItem.getView().getTag();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            String tag = (String) container.getChildAt(i).getTag();
            // Children or cards with empty tags never match, so such a card's view stays in the
            // container.
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(cardTag) && tag.equals(cardTag)) {
                container.removeViewAt(i);
                // Only the first match is removed, and stopping here matters because the removal
                // shifts later indexes and makes childCount stale.
                break;
            }
        }
    }

    /**
     * A new area updates the header label and reloads with type 1, keeping the current cards until
     * the new data arrives.
     */
    public void onEvent(AreaEntity e) {
        if (e != null) {
            view.setLocation(e.name);
        }
        refresh(1);
    }

    public void onEvent(HomeMsgPointEvent e) {
        if (e != null) {
            view.setUnreadVisible(e.mHasUnread);
        }
    }

    /**
     * A change to the user's services reloads the home data without showing the disk copy first.
     */
    public void onEvent(MyServiceEvent e) {
        refresh(1);
    }

    @Override
    public void onStepChanged(int step) {
        // getComponent does not create the card, so step updates arriving while the health section
        // is absent are dropped.
        HomeCardItem.HealthCardView card = (HomeCardItem.HealthCardView) cardFactory.getComponent(HomeSectionType.HealthManager);
        if (card != null) {
            card.setStepCount(String.valueOf(step));
        }
    }
}
