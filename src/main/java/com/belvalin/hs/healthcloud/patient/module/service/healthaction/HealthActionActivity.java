/*
 * Lists health activities in a pull-to-refresh list with paging, optionally filtered by an area
 * chosen from a picker. setupContent inflates the layout, finds views and binds listeners;
 * initData then hides the area bar and starts the first load, so the views must be found before
 * initData runs. Every load goes through loadActions, which merges the response into the one
 * HealthActionData and creates or updates the inner adapter. It also logs a page event whose state
 * is 1 for a non-empty list, 2 for an empty one, or 99 on failure. Picking an area sets areaId and
 * reloads; onEvent patches joined status and counts in place.
 */
package com.belvalin.hs.healthcloud.patient.module.service.healthaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ActivityApi;
import com.belvalin.hs.healthcloud.patient.api.AreaManager;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;
import com.belvalin.hs.healthcloud.patient.entity.HealthActionData;
import com.belvalin.hs.healthcloud.patient.entity.event.JoinUpdateEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 健康活动
 */
public class HealthActionActivity extends BaseActivity {
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private HealthActionAdapter adapter;

    /**
     * The single data holder for every page: loads merge into it, and the adapter and click
     * handler read its list.
     */
    private HealthActionData data;

    private RelativeLayout areaLayout;
    private TextView areaText;
    private ImageView arrow;
    /**
     * Filled from AreaManager the first time the picker opens, and again on any later open while
     * it is still empty.
     */
    private ArrayList<AreaEntity> areas;
    private OptionPicker areaPicker;

    private AreaManager areaManager;
    /**
     * Area filter sent with every load. It is null until an area is picked, and the empty string
     * when the picked area has id 310100.
     */
    private String areaId;

    // refresh: 0 = initial load, 1 = pull down, 2 = load more
    private void loadActions(final int refresh) {
        HashMap<String, String> moreParams = null;
        if (refresh == 2) {
            // Only load-more sends the paging parameters from the previous response; other codes
            // pass null.
            moreParams = data.more_params;
        }
        ActivityApi.getInstance().loadActivityPage(moreParams, areaId, new ResponseCallback<HealthActionData>(refreshView, refresh) {
            @Override
            public void onSuccess(HealthActionData data) {
                super.onSuccess(data);
                // The callback parameter named data shadows the field, so the field is reached
                // through HealthActionActivity.this; refresh merges the new page into it according
                // to the code.
                HealthActionActivity.this.data.refresh(refresh, data);
                if (HealthActionActivity.this.data.getList().size() == 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("state", "2");
                    ActionTracker.logPage("page_jkhd_jkhd", params);
                    // With an empty list, the area bar stays visible only when a filter other than
                    // 310100 is set, so the user can still switch areas. Example: areaId "" with
                    // no activities gives GONE plus the empty view.
                    if (!TextUtils.isEmpty(areaId) && !"310100".equals(areaId)) {
                        areaLayout.setVisibility(View.VISIBLE);
                    } else {
                        areaLayout.setVisibility(View.GONE);
                    }
                    showEmptyView(true, "暂无活动");
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("state", "1");
                    ActionTracker.logPage("page_jkhd_jkhd", params);
                    // Any non-empty result shows the area bar, which initData had hidden.
                    areaLayout.setVisibility(View.VISIBLE);
                    if (adapter == null) {
                        adapter = new HealthActionAdapter(HealthActionActivity.this, HealthActionActivity.this.data.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        // Later loads hand the merged list to the existing adapter rather than
                        // building a new one.
                        adapter.setData(HealthActionActivity.this.data.getList());
                    }
                }
            }

            @Override
            public void onFailure(Exception throwable) {
                super.onFailure(throwable);
                HashMap<String, String> params = new HashMap<String, String>();
                // State 99 marks a failed load in the same page event that uses 1 and 2.
                params.put("state", "99");
                ActionTracker.logPage("page_jkhd_jkhd", params);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the indicator that matches the request: the footer for load-more, the
                // header for the rest.
                if (refresh == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                refreshView.setLoadMoreEnable(data.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reloads with code 0, whatever code failed.
                loadActions(0);
            }
        });
    }

    private void bindListeners() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadActions(1);

            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadActions(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long rowId) {
                // position indexes the same list the adapter was given, so the clicked row and
                // info match. An entry with an h5Url opens that page; otherwise the detail screen
                // receives the whole info object as an extra.
                if (data != null && data.getList() != null) {
                    HealthActionData.HealthActionInfo info = data.getList().get(position);
                    if (!TextUtils.isEmpty(info.h5Url)) {
                        IntentUtils.openUrl(HealthActionActivity.this, info.h5Url);
                    } else {
                        startActivity(new Intent(HealthActionActivity.this, HealthActionDetailActivity.class)
                                .putExtra(HealthActionDetailActivity.EXTRA_ACTIVITY_DETAIL, info));
                    }
                }

            }
        });

        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(HealthActionActivity.this, "JkyServiceRegionChoice", null);
                showAreaPicker();
            }
        });
    }

    private void showAreaPicker() {
        if (areas == null || areas.isEmpty()) {
            areas = (ArrayList<AreaEntity>) AreaManager.getInstance().getAllAreas();
        }
        // A new picker is built on every open and fed the cached areas, with no label and no
        // wrap-around scrolling.
        areaPicker = new OptionPicker<AreaEntity>(this);
        areaPicker.setItems(areas);
        areaPicker.setLabel("");
        areaPicker.setCyclic(false);
        areaPicker.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelect(int wheel1, int wheel2, int wheel3) {
                // Only the first wheel is used, and it indexes areas directly. Picking the area
                // with id 310100 clears the filter to the empty string.
                areaText.setText(areas.get(wheel1).toString());
                areaId = areas.get(wheel1).area_id;
                if ("310100".equals(areaId))
                    areaId = "";

                HashMap<String, String> params = new HashMap<>();
                // The click is logged with the list state as it was before the reload: 2 if the
                // current list is empty, else 1.
                if (data.isListEmpty()) {
                    params.put("state", "2");
                } else {
                    params.put("state", "1");
                }
                params.put("module", "button_dqxz");
                ActionTracker.logClick("page_jkhd_jkhd", params);

                // Reloads with code 0 using the new areaId.
                loadActions(0);
            }
        });
        areaPicker.show();
    }

    /**
     * Must run after setContentView so the lookups find the views of the inflated layout.
     */
    protected void initViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        areaLayout = (RelativeLayout) findViewById(R.id.rl_area);
        areaText = (TextView) findViewById(R.id.tv_area);
        arrow = (ImageView) findViewById(R.id.iv_arrow);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        areaManager = AreaManager.getInstance();
        data = new HealthActionData();
        // Hidden until a successful load decides whether to show it.
        areaLayout.setVisibility(View.GONE);
        loadActions(0);

    }

    @Override
    protected void setupContent() {
        // The layout is set before initViews looks up its views, and bindListeners needs those
        // views to be non-null.
        setContentView(R.layout.activity_healthaction);
        initViews();
        titleBar.setTitle("健康活动");
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Logs the back button click with the current list state, 2 for empty and 1 otherwise,
        // before the activity is torn down.
        HashMap<String, String> params = new HashMap<>();
        if (data.isListEmpty()) {
            params.put("state", "2");
        } else {
            params.put("state", "1");
        }
        params.put("module", "button_fh");
        ActionTracker.logClick("page_jkhd_jkhd", params);
        super.onDestroy();
    }

    /**
     * Handles a join change for one activity. Every entry whose id matches gets isApplied set to
     * "1" or "0", and its text count moves by one: for example, "12" becomes "13" on join and "11"
     * on leave. A null event does nothing.
     */
    public void onEvent(JoinUpdateEvent event) {
        if (event != null) {
            for (int i = 0; i < data.getList().size(); i++) {
                if (event.actionId.equals(data.getList().get(i).id)) {
                    if (event.isJoined) {
                        data.getList().get(i).isApplied = "1";
                        data.getList().get(i).totalApplied = Integer.parseInt(data.getList().get(i).totalApplied) + 1 + "";
                    } else {
                        data.getList().get(i).isApplied = "0";
                        data.getList().get(i).totalApplied = Integer.parseInt(data.getList().get(i).totalApplied) - 1 + "";
                    }
                }
            }
        }
    }

    class HealthActionAdapter extends BaseRecyclerAdapter<HealthActionData.HealthActionInfo,
            HealthActionAdapter.HealthActionViewHolder> {

        public ImageLoader imageLoader;

        public HealthActionAdapter(Context context, List<HealthActionData.HealthActionInfo> dataList) {
            super(context, dataList);
            imageLoader = new ImageLoader(context);
        }

        @Override
        public HealthActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(HealthActionActivity.this).inflate(R.layout.item_healthaction, null);
            return new HealthActionViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(HealthActionViewHolder holder, int position) {
            // A null entry returns early and binds nothing.
            HealthActionData.HealthActionInfo info = list.get(position);
            if (info == null) {
                return;
            }
            imageLoader.load(holder.pictureView, info.picture);

            holder.nameView.setText(info.name);
            holder.locationView.setText("地点：" + info.location);

            // overdue "1" shows a fixed message and hides the countdown as INVISIBLE, which keeps
            // its space in the row. With overdue "0", enrollOverdue "0" shows the countdown, and
            // "1" shows another fixed message with the countdown hidden.
            if ("1".equals(info.overdue)) {
                holder.descView.setText("该活动已结束");
                holder.countdownLayout.setVisibility(View.INVISIBLE);
            } else if ("0".equals(info.overdue)) {
                if ("0".equals(info.enrollOverdue)) {
                    holder.descView.setText("距离活动报名结束还有");
                    holder.countdownLayout.setVisibility(View.VISIBLE);
                    // ltDay picks the red shape for all three time boxes; otherwise they get the
                    // blue one.
                    if (info.ltDay) {
                        holder.dayView.setBackgroundResource(R.drawable.shape_service_time_red);
                        holder.hourView.setBackgroundResource(R.drawable.shape_service_time_red);
                        holder.minuteView.setBackgroundResource(R.drawable.shape_service_time_red);

                    } else {
                        holder.dayView.setBackgroundResource(R.drawable.shape_service_time_blue);
                        holder.hourView.setBackgroundResource(R.drawable.shape_service_time_blue);
                        holder.minuteView.setBackgroundResource(R.drawable.shape_service_time_blue);
                    }
                    if (!TextUtils.isEmpty(info.enrollCountdown)) {
                        // enrollCountdown is split on colons into day, hour and minute text; for
                        // example, "02:05:30" gives 02, 05 and 30.
                        String[] countDowns = info.enrollCountdown.split(":");
                        if (countDowns != null && countDowns.length != 0) {
                            holder.dayView.setText(countDowns[0]);
                            holder.hourView.setText(countDowns[1]);
                            holder.minuteView.setText(countDowns[2]);
                        }
                    }
                } else if ("1".equals(info.enrollOverdue)) {
                    holder.descView.setText("该活动报名已结束");
                    holder.countdownLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Holds the row's views, looked up once when the row is created.
         */
        public class HealthActionViewHolder extends RecyclerView.ViewHolder {
            public ImageView pictureView;
            public TextView dayView;
            public TextView hourView;
            public TextView minuteView;
            public TextView nameView;
            public TextView locationView;
            public ImageView arrowView;
            private TextView descView;
            private LinearLayout countdownLayout;

            public HealthActionViewHolder(View itemView) {
                super(itemView);
                pictureView = (ImageView) itemView.findViewById(R.id.iv_pic);
                dayView = (TextView) itemView.findViewById(R.id.tv_day);
                hourView = (TextView) itemView.findViewById(R.id.tv_hour);
                minuteView = (TextView) itemView.findViewById(R.id.tv_min);
                nameView = (TextView) itemView.findViewById(R.id.tv_actionName);
                locationView = (TextView) itemView.findViewById(R.id.tv_actionAdd);
                arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
                descView = (TextView) itemView.findViewById(R.id.tv_desc);
                countdownLayout = (LinearLayout) itemView.findViewById(R.id.ll_counttime);
                arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            }
        }
    }
}
