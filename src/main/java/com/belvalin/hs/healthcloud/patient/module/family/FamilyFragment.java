/*
 * Drives the family screen: a strip of avatar tabs above one container that shows either a summary
 * page or one member's detail page. The tab list is rebuilt by resetMemberList with two fixed
 * entries and then filled from FamilyApi.loadMemberOrder. applyMembers pushes that list into the
 * strip and always lands on tab 0. Tab clicks, and FamilyTabEvent posts carrying a member id, both
 * end in selectPage, which reuses one FamilyHomeFragment and one FamilyMemberDetailFragment and
 * swaps them into the container. EventBus registration in onCreate and unregistration in onDestroy
 * bracket the event handlers, and two rebound springs slide the sort button in or out as the strip
 * scrolls.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberHeadResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyMemberUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyTabEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.view.PagerSlidingTabImageStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class FamilyFragment extends BaseFragment {


    // Tabs: index 0 is "all", index 1 is the current user, the rest are family members
    public ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadBean> familyMembers;
    private PagerSlidingTabImageStrip tabStrip;
    private FrameLayout pagerContainer;
    private View sortButton;
    private View addButton;
    /**
     * Measured after the first layout in initViews. It serves both as the off-screen offset and as
     * the end value of each spring.
     */
    private int sortButtonWidth;

    private FamilyHomeFragment homeFragment;
    private FamilyMemberDetailFragment memberFragment;
    // Springs that slide the sort button in and out horizontally
    private Spring showSortAnimator = SpringSystem.create().createSpring();
    private Spring hideSortAnimator = SpringSystem.create().createSpring();
    private int selectedPage = 0;

    public FamilyFragment() {
    }

    /**
     * Skipped while detached, since the child fragment manager needs a host activity. Commits
     * allowing state loss, since a member list may arrive while the pager holds this tab off screen.
     */
    private void showFragment(Fragment fragment) {
        if (getActivity() == null) return;
        getChildFragmentManager().beginTransaction().replace(R.id.family_pager, fragment).commitAllowingStateLoss();
    }

    /**
     * Rebuilds the tab list from a response and treats null or an empty list like a failed load,
     * leaving only the two fixed tabs. The add button is hidden when exactly those two entries
     * exist. For example, a response with three members gives five tabs, a visible add button and
     * the summary page selected.
     */
    private void applyMembers(FamilyMemberHeadResponse response) {
        resetMemberList();
        if (response != null && !response.isListEmpty()) {
            familyMembers.addAll(response.getList());
        }
        tabStrip.setViewPager(familyMembers);

        addButton.setVisibility(familyMembers.size() == 2 ? View.GONE : View.VISIBLE);

        selectPage(0);
    }

    /**
     * Position 0 shows the summary page. Position 1 shows the current user's details by uid. Any
     * higher position shows that member's details by its id and logs a click. Both detail cases
     * share memberFragment: it is built with newInstance the first time, with that tab's index,
     * and afterwards is only reloaded by id.
     */
    private void selectPage(int position) {
        tabStrip.setCurrentPosition(position);
        if (position == 0) {
            if (homeFragment == null) {
                homeFragment = FamilyHomeFragment.newInstance(familyMembers);
            } else {
                // The home fragment was built from an earlier list, so it is told again whether
                // only the two fixed tabs exist.
                homeFragment.setHasMembers(familyMembers.size() == 2);
            }
            showFragment(homeFragment);
        } else if (position == 1) {
            if (memberFragment == null) {
                memberFragment = FamilyMemberDetailFragment.newInstance(1, UserManager.getInstance().getCurrentUser().uid);
            } else {
                memberFragment.loadMember(UserManager.getInstance().getCurrentUser().uid);
            }
            showFragment(memberFragment);
        } else {
            if (memberFragment == null) {
                memberFragment = FamilyMemberDetailFragment.newInstance(position, familyMembers.get(position).id);
            } else {
                memberFragment.loadMember(familyMembers.get(position).id);
            }
            showFragment(memberFragment);
            Map<String, String> params = new HashMap<>();
            FamilyMemberHeadResponse.FamilyMemberHeadBean memberHeadBean = familyMembers.get(position);
            // The relation key is left out of the logged parameters when the member has no
            // relation text.
            if (!TextUtils.isEmpty(memberHeadBean.relation)) {
                params.put("relation", memberHeadBean.relation);
            }
            ActionTracker.logClick("page_jt_jt", params);

        }
    }

    /**
     * The page value goes unchanged into ResponseCallback, and onReload repeats the request with
     * the same value. A failed request still calls applyMembers, so the strip is redrawn with just
     * the two fixed tabs.
     */
    private void loadMembers(final int page) {
        FamilyApi.getInstance().loadMemberOrder(new ResponseCallback<FamilyMemberHeadResponse>(this, page) {

            @Override
            public void onSuccess(FamilyMemberHeadResponse familyMemberHeadResponse) {
                super.onSuccess(familyMemberHeadResponse);
                applyMembers(familyMemberHeadResponse);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                applyMembers(null);
            }

            @Override
            public void onReload() {
                super.onReload();
                loadMembers(page);
            }
        });
    }

    /**
     * Empties the list and re-adds the two standalone heads, the "all" icon and the current user's
     * avatar. This keeps positions 0 and 1 meaning what selectPage and onEvent(FamilyTabEvent)
     * expect. It needs familyMembers from initData and a current user from UserManager.
     */
    private void resetMemberList() {
        familyMembers.clear();
        FamilyMemberHeadResponse.FamilyMemberHeadBean all = new FamilyMemberHeadResponse.FamilyMemberHeadBean(R.mipmap.ic_family_all);
        all.isStandalone = true;
        familyMembers.add(all);

        FamilyMemberHeadResponse.FamilyMemberHeadBean self = new FamilyMemberHeadResponse.FamilyMemberHeadBean(UserManager.getInstance().getCurrentUser().avatar);
        self.isStandalone = true;
        familyMembers.add(self);
    }

    /**
     * Hides the sort button at once and moves the strip's highlight to tab 0 without swapping the
     * page. The strip is only redrawn when applyMembers later runs.
     */
    private void resetToAll() {
        sortButton.setVisibility(View.GONE);
        resetMemberList();
        if (tabStrip != null) {
            tabStrip.setCurrentPosition(0);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        familyMembers = new ArrayList<>();
        // The first load passes page 0, while the event-driven reloads pass 1.
        loadMembers(0);
    }

    @Override
    protected void initViews() {
        pagerContainer = (FrameLayout) findView(R.id.family_pager);
        tabStrip = (PagerSlidingTabImageStrip) findView(R.id.family_tabs);
        sortButton = findView(R.id.sort);
        addButton = findView(R.id.add_icon);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(activity, "JkyFamilyAddFamilyButton", null);
                startActivity(new Intent(activity, FamilyRoleActivity.class));
            }
        });

        showSortAnimator.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                double cv = spring.getCurrentValue();
                // Translation is the width minus the spring value, so as the value goes from 0 to
                // sortButtonWidth the button slides from one width to the right back to its
                // laid-out place. For example, width 120 and value 30 give a translation of 90.
                ViewHelper.setTranslationX(sortButton, (float) (sortButtonWidth  - cv));
                // Set on every frame so the slide stays visible even if the hide spring left the
                // button GONE.
                sortButton.setVisibility(View.VISIBLE);
            }
        });
        hideSortAnimator.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                double cv = spring.getCurrentValue();
                // Translation equals the value, so going from 0 to sortButtonWidth pushes the
                // button right by its own width. It becomes GONE only once its left edge passes
                // the screen width.
                ViewHelper.setTranslationX(sortButton, (float) cv);
                float sortButtonX = sortButton.getX();
                if (sortButtonX > ScreenUtils.getScreenWidth()) {
                    sortButton.setVisibility(View.GONE);
                }
            }
        });

        // Start with the sort button shifted out by its own width
        sortButton.post(new Runnable() {
            @Override
            public void run() {
                sortButtonWidth = sortButton.getMeasuredWidth();
                ViewHelper.setTranslationX(sortButton, sortButtonWidth);
            }
        });

        // Show the sort button once the first tab is scrolled out of view, hide it when it comes back
        tabStrip.setOnScrollChangedListener(new PagerSlidingTabImageStrip.OnScrollChangedListener() {
            @Override
            public void onScrollChanged2(ViewGroup view, int l, int t, int oldl, int oldt) {

                // The strip's first child holds the tabs, and that holder's first child is the
                // "all" tab. Either can be missing before the strip is populated, hence the early
                // returns.
                LinearLayout tabsContainer = (LinearLayout) tabStrip.getChildAt(0);
                if (null == tabsContainer) {
                    return;
                }
                View allTab = tabsContainer.getChildAt(0);
                if (null == allTab) {
                    return;
                }
                // While the "all" tab's width exceeds the horizontal scroll, part of it is still
                // on screen and the button should hide. With width 100, a scroll of 60 hides it
                // and a scroll of 140 shows it. The visibility checks let a hide start only from
                // VISIBLE and a show only from GONE. The opposite spring is stopped, and a spring
                // that is already moving is left alone.
                if (allTab.getMeasuredWidth() > view.getScrollX()) {
                    if (sortButton.getVisibility() == View.VISIBLE) {
                        showSortAnimator.setAtRest();
                        if (hideSortAnimator.isAtRest()) {
                            // Rebound ignores a repeated end value on a spring at rest. So when
                            // the end is already sortButtonWidth, the current value is put back to
                            // 0 without resting, which sets the spring running toward the same end
                            // again.
                            if (hideSortAnimator.getEndValue() == sortButtonWidth) {
                                hideSortAnimator.setCurrentValue(0.0, false);
                            } else {
                                hideSortAnimator.setEndValue(sortButtonWidth);
                            }
                        }
                    }
                } else {
                    if (sortButton.getVisibility() == View.GONE) {
                        hideSortAnimator.setAtRest();
                        if (showSortAnimator.isAtRest()) {
                            // Same restart as for the hide spring above.
                            if (showSortAnimator.getEndValue() == sortButtonWidth) {
                                showSortAnimator.setCurrentValue(0.0, false);
                            } else {
                                showSortAnimator.setEndValue(sortButtonWidth);
                            }
                        }
                    }
                }

            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(activity, "JkyFamilySort", null);
                Intent sortIntent;
                sortIntent = new Intent(activity, FamilyMemberSortActivity.class);
                Bundle bundle = new Bundle();
                // The extra includes the two fixed entries at positions 0 and 1, not just the
                // server's members.
                bundle.putSerializable("tabs", familyMembers);
                sortIntent.putExtras(bundle);
                startActivity(sortIntent);
            }
        });
        tabStrip.setOnItemClickLinstener(new PagerSlidingTabImageStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                selectPage(position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Only a login triggers a rebuild; other account changes leave the tabs as they are.
     */
    public void onEvent(AccountChangeEvent event) {
        if (event.isLogin) {
            resetToAll();
            loadMembers(1);
        }
    }

    /**
     * Posted by FamilyHomeFragment after an invitation reply succeeds. The tabs are reset and
     * fetched again, which lands on tab 0.
     */
    public void onEvent(FamilyUpdateEvent event) {
        resetToAll();
        loadMembers(1);
    }

    /**
     * Re-evaluates the summary page against the current list without fetching. It does nothing
     * before the home fragment has been created.
     */
    public void onEvent(FamilyMemberUpdateEvent event) {
        if (homeFragment != null) {
            homeFragment.setHasMembers(familyMembers.size() == 2);
        }
    }

    /**
     * Maps a member id, such as one posted by a FamilyHomeFragment item click, to a tab. An empty
     * id means tab 0 and the current user's uid means tab 1. Otherwise the first matching member
     * from position 2 on is chosen, and an id with no match changes nothing.
     */
    public void onEvent(FamilyTabEvent event) {
        if (TextUtils.isEmpty(event.id)) {
            selectPage(0);
            return;
        }
        String userId = UserManager.getInstance().getCurrentUser().uid;
        if (userId.equals(event.id)) {
            selectPage(1);
            return;
        }
        for (int i = 2; i < familyMembers.size(); i++) {
            if (familyMembers.get(i).id.equals(event.id)) {
                selectPage(i);
                return;
            }
        }
    }

    /**
     * Unregisters so no handler runs against a destroyed fragment, and destroys both springs so
     * their listeners stop moving sortButton.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (showSortAnimator != null) {
            showSortAnimator.destroy();
        }
        if (hideSortAnimator != null) {
            hideSortAnimator.destroy();
        }
    }
}
