/*
 * Shows the user's joined circles in a header above a recommended ("guess you like") list, with
 * both scrolling inside one RecyclerView. Data is fetched through ForumApi on initData, on every
 * onResume and on a header pull. Each success replaces the shared data field and rebuilds both
 * lists. A scroll listener compares on-screen positions of the header tabs with the bottom of the
 * action bar to show a sticky title and switch its text and icon. EventBus events either update
 * the lists locally or trigger a reload.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.entity.CircleItem;
import com.belvalin.hs.healthcloud.patient.entity.MyCircleData;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleSelectEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.HashMap;

public class MyCircleFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recommendRecyclerView;
    private LinearLayout emptyLayout;
    private TextView addButton; //顶部标题+号
    private TextView headerAddButton; //header中标题+号
    private FrameLayout headerContainer;

    private BaseRecyclerView joinedRecyclerView;
    private CircleListAdapter recommendAdapter;
    private CircleListAdapter joinedAdapter;
    /**
     * The last loaded result. It is null until the first success, which onEvent checks before
     * editing it locally.
     */
    private MyCircleData data;

    private RelativeLayout stickyTab; //顶部标题
    private RelativeLayout headerTab; //header标题
    private RelativeLayout recommendTab; //猜你喜欢标题
    private TextView titleText; //顶部标题Text

    /**
     * Inflated in bindViews and attached as the recommend list's header. It holds the joined list,
     * the empty layout and the recommend tab.
     */
    private View headerView;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_circle, null);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        loadMyCircles(0);
    }

    private void loadMyCircles(final int loadType) {
        // isShowLoading returns false, so the base callback is told not to show its loading state
        // for these requests.
        ForumApi.getInstance().getMyCircles(new ResponseCallback<MyCircleData>(this, loadType) {
            @Override
            public void onSuccess(MyCircleData myCircleData) {
                super.onSuccess(myCircleData);

                // The whole result is replaced, then both sections are redrawn from it.
                data = myCircleData;
                refreshViews();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs on success and failure alike, so the pull indicator never stays spinning.
                refreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onReload() {
                super.onReload();
                // A reload is issued as a first load (type 0).
                loadMyCircles(0);
            }

            @Override
            public boolean isShowLoading() {
                return false;
            }
        });
    }

    private void refreshViews() {
        updateJoinedCircles();
        updateGuessLikeCircles();
    }

    private void updateJoinedCircles() {
        // With no joined circles, the list is hidden and the empty layout with its add link is
        // shown. The add buttons become INVISIBLE rather than GONE, so they keep their space.
        if (data.joinedList.isEmpty()) {
            joinedRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            addButton.setVisibility(View.INVISIBLE);
            headerAddButton.setVisibility(View.INVISIBLE);
        } else {
            joinedRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            headerAddButton.setVisibility(View.VISIBLE);
        }
        // Each adapter is created once and later given the new list through setData.
        if (joinedAdapter == null) {
            joinedAdapter = new CircleListAdapter(activity, data.joinedList, false);
            joinedRecyclerView.setAdapter(joinedAdapter);
        } else {
            joinedAdapter.setData(data.joinedList);
        }
    }

    private void updateGuessLikeCircles() {
        if (data.guessLikeList.isEmpty()) {
            // The scroll listener checks this tab's visibility, so with no recommendations the
            // sticky title never switches to guess-like mode.
            recommendTab.setVisibility(View.GONE);
        } else {
            recommendTab.setVisibility(View.VISIBLE);
        }

        if (recommendAdapter == null) {
            recommendAdapter = new CircleListAdapter(activity, data.guessLikeList, true);
            recommendRecyclerView.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.setData(data.guessLikeList);
        }
    }

    @Override
    protected void bindViews() {
        // addButton is looked up in rootView, while headerAddButton and joinedRecyclerView are
        // looked up in headerView. The layouts reuse ids such as tv_add and base_recycler_view, so
        // the lookup scope decides which view is found.
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh_view);
        recommendRecyclerView = (BaseRecyclerView) rootView.findViewById(R.id.base_recycler_view);
        addButton = (TextView) rootView.findViewById(R.id.tv_add);

        stickyTab = (RelativeLayout) rootView.findViewById(R.id.rl_my_circle_tab);
        titleText = (TextView) rootView.findViewById(R.id.tv_title_tab);

        // Inflated without a parent, then handed to the recommend list as its header, so the
        // joined list scrolls with the recommendations.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_my_circle_header, null);
        headerTab = (RelativeLayout) headerView.findViewById(R.id.rl_my_circle_tab_below);
        headerAddButton = (TextView) headerView.findViewById(R.id.tv_add);
        headerContainer = (FrameLayout) headerView.findViewById(R.id.fl_container);
        joinedRecyclerView = (BaseRecyclerView) headerView.findViewById(R.id.base_recycler_view);

        recommendTab = (RelativeLayout) headerView.findViewById(R.id.rl_recommend_tab);
        emptyLayout = (LinearLayout) headerView.findViewById(R.id.layout_empty);

        TextView emptyHint = (TextView) emptyLayout.findViewById(R.id.tv_to_add_circle);
        emptyHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.trackCustomKVEvent(activity, "JkyCircleAddCircle", null);
                // Does the same tracking and navigation as the tv_add buttons in onClick.
                startActivity(new Intent(activity, MoreCircleActivity.class));
            }
        });

        refreshView.setLoadMoreEnable(false);
        recommendRecyclerView.setHeaderView(headerView);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
                loadMyCircles(1);
            }
        });

        // While the header is pulled or ready to release, the sticky tab is hidden. It reappears
        // only when onScrolled sets it visible again.
        refreshView.setOnHeaderRefreshStateChangeListener(new PullToRefreshView.OnHeaderRefreshStateChangeListener() {
            @Override
            public void onPullToRefresh() {
                stickyTab.setVisibility(View.GONE);
            }

            @Override
            public void onReleaseToRefresh() {
                stickyTab.setVisibility(View.GONE);
            }

            @Override
            public void onRefreshing() {

            }
        });

        joinedRecyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                CircleItem item = (CircleItem) joinedAdapter.getItem(position);
                if (item != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("group", item.id);
                    // "1" marks a click from the joined list and "2" marks one from the recommend
                    // list within the same event.
                    params.put("address", "1");
                    ActionTracker.logEvent("click", "page_jkq_wdqz", "group", params);
                    startActivity(new Intent(activity, CircleHomeListActivity.class).putExtra("circle_id", item.id));
                }
            }
        });

        recommendRecyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                CircleItem item = (CircleItem) recommendAdapter.getItem(position);
                if (item != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("group", item.id);
                    params.put("address", "2");
                    ActionTracker.logEvent("click", "page_jkq_wdqz", "group", params);
                    startActivity(new Intent(activity, CircleHomeListActivity.class).putExtra("circle_id", item.id));
                }
            }
        });

        recommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] screenLocation = new int[2];
                recommendTab.getLocationOnScreen(screenLocation);
                // topY is the bottom edge of status bar plus action bar. For example, 72 + 144
                // gives 216, and a recommend tab at screen y 200 (≤ 216) switches the title to
                // guess-like.
                int topY = ScreenUtils.getStatusBarHeight() + activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
                LogUtils.debug("dev-->titleHeight=" + topY + "/screenY=" + screenLocation[1]);
                if (screenLocation[1] <= topY && recommendTab.getVisibility() == View.VISIBLE) {
                    //当猜你喜欢标题到达头部，显示推荐标题
                    titleText.setText("猜你喜欢");

                    Drawable dw = getResources().getDrawable(R.mipmap.ic_cnxh);
                    dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                    titleText.setCompoundDrawables(dw, null, null, null);
                    // In guess-like mode, both add buttons are shown even when no circles are
                    // joined.
                    addButton.setVisibility(View.VISIBLE);
                    headerAddButton.setVisibility(View.VISIBLE);
                } else {
                    //否则显示我的圈子
                    titleText.setText("我的圈子");

                    Drawable dw = getResources().getDrawable(R.mipmap.ic_my_circle);
                    dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                    titleText.setCompoundDrawables(dw, null, null, null);

                    // In my-circles mode, the add buttons follow the same emptiness rule as
                    // updateJoinedCircles.
                    if (data.joinedList.isEmpty()) {
                        addButton.setVisibility(View.INVISIBLE);
                        headerAddButton.setVisibility(View.INVISIBLE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        headerAddButton.setVisibility(View.VISIBLE);
                    }
                }

                int[] headerLocation = new int[2];
                headerTab.getLocationOnScreen(headerLocation);

                // The sticky tab is shown only once the in-header tab has scrolled up to or past
                // topY.
                if (headerLocation[1] <= topY) {
                    //当下方标题到达头部，显示顶部标题
                    stickyTab.setVisibility(View.VISIBLE);
                } else {
                    //当下方标题没有到达头部，顶部标题不显示
                    stickyTab.setVisibility(View.INVISIBLE);
                }
            }
        });

        addButton.setOnClickListener(this);
        headerAddButton.setOnClickListener(this);
    }

    public void unfreezeLayout() {
        // The null check covers calls made before bindViews has run.
        if (recommendRecyclerView != null) {
            recommendRecyclerView.setLayoutFrozen(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both add buttons share the id tv_add, so this one case serves both of them.
            case R.id.tv_add:
                StatService.trackCustomKVEvent(activity, "JkyCircleAddCircle", null);
                startActivity(new Intent(activity, MoreCircleActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy before super, so events are received for
        // the fragment's whole life.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(MyCircleChangeEvent event) {
        // A join with data already loaded is applied locally. The item is put first in the joined
        // list, removed from the guesses (by list equals; nothing changes if there is no match),
        // redrawn, and the list scrolls to the top. Any other change, or a join before the first
        // load, refetches from the server.
        if (event.isJoined && data != null) {
            data.joinedList.add(0, event.mCircleItem);
            data.guessLikeList.remove(event.mCircleItem);
            refreshViews();
            recommendRecyclerView.smoothScrollToPosition(0);
        } else {
            loadMyCircles(1);
        }
    }

    public void onEvent(MyCircleSelectEvent event) {
        // Showing the page leaves the recommend list free to lay out and scroll, so new data appears.
        unfreezeLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, in addition to the type-0 load from initData.
        loadMyCircles(1);
    }
}
