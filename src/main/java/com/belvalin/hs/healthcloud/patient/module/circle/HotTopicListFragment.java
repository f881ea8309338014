/*
 * Shows hot topics under a banner carousel, with pull-to-refresh, load-more and a back-to-top
 * button. bindViews builds the header that holds the banner pager and wires the gestures; initData
 * then creates the ImageLoader and TopicListResponse and calls loadData(0). loadData fetches
 * banners on initial and pull-down loads and fetches topics every time. Before non-paging
 * requests, loadTopics resets the adapter and footer; it then merges each response into
 * topicResponse and updates the adapter. Banner auto-play is started in onResume and stopped in
 * onPause.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.ViewPagerWithIndicator;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.entity.Banner;
import com.belvalin.hs.healthcloud.patient.entity.TopicItem;
import com.belvalin.hs.healthcloud.patient.entity.TopicListResponse;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Desc 热门话题列表Fragment
 */
public class HotTopicListFragment extends BaseFragment {

    private BaseRecyclerView recyclerView;
    private PullToRefreshView refreshView;
    private TopicListAdapter2 adapter;
    private TopicListResponse topicResponse;

    /**
     * Shown or hidden by the scroll listener according to how far the list has scrolled.
     */
    private ImageView toTopButton;

    private Animation enterAnim;
    private Animation exitAnim;

    private View headerView;
    private ViewPagerWithIndicator bannerIndicator;
    /**
     * Created in initData and handed to the banner pager on every showBanners call.
     */
    private ImageLoader imageLoader;

    /**
     * Passes one picture URL per banner to the pager in list order, so the clicked position maps
     * back to the same Banner.
     */
    private void showBanners(final List<Banner> banners) {
        List<String> urls = new ArrayList<>();
        if (banners != null && !banners.isEmpty()) {
            for (Banner b : banners) {
                urls.add(b.pic);
            }
        } else {
            // With no banners, a single placeholder entry still gives the pager one page; clicks
            // on it do nothing because the listener checks banners again.
            urls.add("");
        }
        bannerIndicator.setData(imageLoader, urls, new ViewPagerWithIndicator.OnBannerClickListener() {
            @Override
            public void onBannerClick(View v, int position) {
                if (banners != null && !banners.isEmpty()) {
                    // position indexes banners directly because urls was built in the same order.
                    Banner banner = banners.get(position);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", banner.id);
                    ActionTracker.logEvent("click", "page_jkq_rmht", "banner", params);
                    StatService.trackCustomKVEvent(activity, "JkyCircleHotBanner", null);
                    IntentUtils.openUrl(activity, banner.jumpUrl);
                }
            }
        });
    }

    // loadType: 0 = initial load, 1 = pull to refresh, 2 = load more; banners are reloaded except when loading more
    private void loadData(int loadType) {
        // Banners are fetched only on initial load (0) and pull-down (1); paging (2) loads topics
        // alone.
        if (loadType == 0 || loadType == 1) {
            loadBanners();
        }
        loadTopics(loadType);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_topic_list, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(activity);
        topicResponse = new TopicListResponse();
        loadData(0);
    }

    @Override
    protected void bindViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        toTopButton = (ImageView) findViewById(R.id.iv_to_top);
        // The header is inflated without a parent and attached to the recycler view, and it
        // carries the banner pager.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_hot_topic_list_head, null);
        bannerIndicator = (ViewPagerWithIndicator) headerView.findViewById(R.id.page_indicator);
        recyclerView.setHeaderView(headerView);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadData(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadData(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position, long id) {
                // position indexes topicResponse's list; the topic id is logged before the detail
                // screen opens.
                TopicItem t = topicResponse.getList().get(position);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", t.id);
                ActionTracker.logEvent("click", "page_jkq_rmht", "topic", params);
                if (t != null) {
                    startActivity(new Intent(activity, TopicDetailActivity.class)
                            .putExtra("topic_id", t.id));
                }
            }
        });

        // shows the back-to-top button once the list has scrolled past one screen height
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Offset from the top, built by adding each dy since the listener was attached;
            // scrolling down adds and scrolling up subtracts.
            private int scrolledY;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Checked only when scrolling stops. Past one recycler height the button
                    // appears, otherwise it hides; for example, with a list 1600px tall, scrolledY
                    // 1700 shows it and 900 hides it.
                    if (scrolledY > HotTopicListFragment.this.recyclerView.getHeight()) {
                        if (toTopButton.getVisibility() == View.GONE) {
                            toTopButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (toTopButton.getVisibility() == View.VISIBLE) {
                            toTopButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledY += dy;
            }
        });
        UiUtils.setPressFeedback(toTopButton);
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(activity, "JkyCircleHotTopicTopButton", null);
                // Scrolling back to position 0 feeds negative dy into scrolledY, so the button
                // hides once the scroll settles.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        enterAnim = AnimationUtils.loadAnimation(activity, R.anim.dialog_enter);
        exitAnim = AnimationUtils.loadAnimation(activity, R.anim.dialog_exit);
        // Banner height is one third of the screen width; for example, a 1080px-wide screen gives
        // 360px.
        bannerIndicator.getLayoutParams().height = ScreenUtils.getScreenWidth() / 3;
    }

    public void loadTopics(final int loadType) {
        // Null params ask for the first page; loadType 2 sends the more_params from the last
        // response.
        HashMap<String, String> params = null;
        if (loadType == 2) {
            params = topicResponse.more_params;
        } else {
            // For initial and pull-down loads, the adapter is pointed at the current list before
            // the request, and the footer and load-more are cleared so paging cannot start during
            // a fresh load.
            if (adapter == null) {
                adapter = new TopicListAdapter2(activity, topicResponse.getList());
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(topicResponse.getList());
            }
            refreshView.setLoadMoreEnable(false);
            recyclerView.setFooterView(null);
        }
        ForumApi.getInstance().getHotTopics(params, new ResponseCallback<TopicListResponse>(refreshView, loadType) {
            @Override
            public void onSuccess(TopicListResponse topicListResponse) {
                super.onSuccess(topicListResponse);
                // refresh merges the page according to loadType, and its return value is the
                // increase given to updateList.
                int increase = topicResponse.refresh(loadType, topicListResponse);
                // The empty state is set on every success, so it hides again once the list has
                // items.
                showEmpty(topicResponse.isListEmpty());
                if (adapter == null) {
                    adapter = new TopicListAdapter2(activity, topicResponse.getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.updateList(topicResponse.getList(), increase);
                }
            }

            @Override
            public boolean showErrorToast() {
                return false;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (isAlive()) {
                    if (loadType == 2) {
                        refreshView.onFooterRefreshComplete();
                    } else {
                        refreshView.onHeaderRefreshComplete();
                    }

                    // Here the end footer depends only on the more flag and on emptiness, not on
                    // whether this request succeeded.
                    if (topicResponse.more || topicResponse.isListEmpty()) {
                        recyclerView.setFooterView(null);
                    } else {
                        TextView footerView = new TextView(activity);
                        uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(activity, footerView, uk.co.chrisjenx.calligraphy.CalligraphyConfig.get().getFontPath());
                        footerView.setTextColor(activity.getResources().getColor(R.color.tc4));
                        footerView.setTextSize(12);
                        int padding = activity.getResources().getDimensionPixelSize(R.dimen.XL);
                        footerView.setPadding(padding, padding, padding, padding);
                        footerView.setGravity(Gravity.CENTER);
                        footerView.setText("没有更多内容了");
                        recyclerView.setFooterView(footerView);
                    }
                    // Load-more is re-enabled only while the response reports more pages.
                    refreshView.setLoadMoreEnable(topicResponse.more);
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reloads both banners and topics from the first page.
                loadData(0);
            }
        });
    }

    /**
     * Only a successful response replaces the banners, through showBanners; a failure shows no
     * toast and leaves the current banners in place.
     */
    public void loadBanners() {
        ForumApi.getInstance().getCircleBanners(new RequestCallback<Banner>() {
            @Override
            public void onSuccess(List<Banner> list) {
                super.onSuccess(list);
                showBanners(list);
            }

            @Override
            public boolean showErrorToast() {
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-play runs only while the fragment is resumed and is restarted in onResume.
        bannerIndicator.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerIndicator.startAutoPlay();
    }
}
