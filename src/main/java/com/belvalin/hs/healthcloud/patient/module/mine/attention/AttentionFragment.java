/*
 * Shows one paged list of Attention records, either followed users or fans, picked by the "type"
 * argument and fetched for the user in the "otherid" argument. loadPage is the single entry point.
 * Code 0 loads the first page at start or after a login prompt, 1 reloads on pull-down or on a
 * MyAttentionChangeEvent, and 2 appends the next page on pull-up. Each reply is merged into the
 * long-lived response field, whose list builds the adapter and backs row clicks. An empty otherId
 * selects the "self" empty-state text; any other value selects the "other" text.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.attention;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.BbsUserApi;
import com.belvalin.hs.healthcloud.patient.entity.Attention;
import com.belvalin.hs.healthcloud.patient.entity.AttentionListResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.MyAttentionChangeEvent;
import com.belvalin.hs.healthcloud.patient.module.circle.PersonalHomepageActivity;

import java.util.HashMap;

public class AttentionFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Accumulates the loaded pages. Its list builds the adapter and is indexed by row clicks, and
     * its more_params feed the next load-more request.
     */
    private AttentionListResponse response;
    private PullToRefreshView pullView;
    private BaseRecyclerView recyclerView;
    private AttentionAdapter adapter;
    private ImageLoader imageLoader;
    private String type;
    private String otherId;

    public static final String type_attention = "type_attention";
    public static final String type_fans = "type_fans";

    /**
     * The bundle keys "type" and "otherid" must match the keys read back in onCreate.
     */
    public static AttentionFragment newInstance(String type, String otherId) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("otherid", otherId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_attention_and_fans, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(activity);
        response = new AttentionListResponse();
        // Starts with code 0, so no paging params are sent and the first page is requested.
        loadPage(0);
    }

    @Override
    protected void initView() {
        pullView = (PullToRefreshView) findView(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findView(R.id.recycler_view);
        pullView.setLoadMoreEnable(true);
        pullView.setOnHeaderRefreshListener(this);
        pullView.setOnFooterRefreshListener(this);

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Indexes the response list by adapter position, so it relies on that list being
                // in the order the adapter shows.
                Attention item = response.getList().get(position);
                if (item == null) return;
                openActivity(new Intent(activity, PersonalHomepageActivity.class)
                        .putExtra("uid", item.uid), true);
            }
        });
    }

    /**
     * Fans variant of the load. It passes otherId and the optional paging params, merges the
     * reply, and then either shows the fans empty state or creates or updates the adapter.
     */
    private void loadFans(final int type, final HashMap<String, String> params) {
        new BbsUserApi().loadFansList(otherId, params, new ResponseCallback<AttentionListResponse>(this, type) {
            @Override
            public void onSuccess(AttentionListResponse response) {
                super.onSuccess(response);
                // refresh merges the reply according to the load code and returns the count that
                // is handed to updateList.
                int insertedCount = AttentionFragment.this.response.refresh(type, response);
                if (AttentionFragment.this.response.isListEmpty()) {
                    if (TextUtils.isEmpty(otherId)) {
                        showEmpty(true, activity.getResources().getString(R.string.bbs_self_fans_empty), R.mipmap.ic_empty_fans);
                    } else {
                        showEmpty(true, activity.getResources().getString(R.string.bbs_other_fans_empty), R.mipmap.ic_empty_fans);
                    }
                } else {
                    // The adapter is created on the first non-empty result only; later results go
                    // through updateList with the inserted count from refresh.
                    if (adapter == null) {
                        adapter = new AttentionAdapter(activity, AttentionFragment.this.response.getList(), AttentionFragment.this.type);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(AttentionFragment.this.response.getList(), insertedCount);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Code 2 came from the footer, so the footer spinner is stopped; codes 0 and 1
                // both stop the header.
                if (type == 2) {
                    pullView.onFooterRefreshComplete();
                } else {
                    pullView.onHeaderRefreshComplete();
                }
                // Load-more stays enabled only while the more flag reports further pages.
                pullView.setLoadMoreEnable(response.more);
            }

            @Override
            public void onLogin() {
                super.onLogin();
                // After a login the list is requested again from the first page.
                loadPage(0);
            }
        });
    }

    private void loadPage(int type) {
        // Codes 0 and 1 send null params, so both fetch the first page.
        HashMap<String, String> params = null;
        // 2 loads the next page using the paging params of the last response
        if (type == 2) {
            params = response.more_params;
        }
        // If the arguments were missing, type is null, neither branch matches and nothing is
        // loaded.
        if (type_attention.equals(this.type)) {
            loadAttention(type, params);
        } else if (type_fans.equals(this.type)) {
            loadFans(type, params);
        }

    }

    private void loadAttention(final int type, final HashMap<String, String> params) {
        // Same flow as loadFans, but it loads the attention list and uses the attention
        // empty-state text and icon.
        new BbsUserApi().loadAttentionList(otherId, params, new ResponseCallback<AttentionListResponse>(this, type) {
            @Override
            public void onSuccess(AttentionListResponse response) {
                super.onSuccess(response);
                int insertedCount = AttentionFragment.this.response.refresh(type, response);
                if (AttentionFragment.this.response.isListEmpty()) {
                    if (TextUtils.isEmpty(otherId)) {
                        showEmpty(true, activity.getResources().getString(R.string.bbs_self_attention_empty), R.mipmap.ic_empty_attention);
                    } else {
                        showEmpty(true, activity.getResources().getString(R.string.bbs_other_attention_empty), R.mipmap.ic_empty_attention);
                    }
                } else {
                    if (adapter == null) {
                        adapter = new AttentionAdapter(activity, AttentionFragment.this.response.getList(), AttentionFragment.this.type);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(AttentionFragment.this.response.getList(), insertedCount);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (type == 2) {
                    pullView.onFooterRefreshComplete();
                } else {
                    pullView.onHeaderRefreshComplete();
                }
                pullView.setLoadMoreEnable(response.more);
            }

            @Override
            public void onLogin() {
                super.onLogin();
                loadPage(0);
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadPage(1);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pull-up uses code 2, the only code that sends more_params.
        loadPage(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the keys newInstance wrote. Without arguments both fields stay null, and a
            // null otherId then counts as empty when the empty-state text is chosen.
            type = (String) getArguments().get("type");
            otherId = (String) getArguments().get("otherid");
        }
    }

    /**
     * Handles the event the adapter posts after a follow or unfollow succeeds, reloading with code
     * 1 so the list shows the new state; a null event is ignored.
     */
    public void onEvent(MyAttentionChangeEvent event) {
        if (event == null) return;
        loadPage(1);
    }
}
