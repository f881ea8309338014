/*
 * Shows one category of messages, whose msgType comes from the fragment arguments, as a list with
 * pull-to-refresh and load-more. Each page is fetched through MessageApi and merged into a single
 * MessageData. The adapter is created on the first non-empty result and updated in place
 * afterwards. Row clicks open a topic or a URL depending on msgType, and a long press confirms and
 * then deletes a message. The host activity can call clearMessages through ClearableMessageTab,
 * and both clearing and deleting reload the list as a header refresh.
 */
package com.belvalin.hs.healthcloud.patient.module.home.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MessageApi;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;
import com.belvalin.hs.healthcloud.patient.module.circle.TopicDetailActivity;

import java.util.HashMap;

public class MyMessageFragment extends BaseFragment implements MyMsgCircleActivity.ClearableMessageTab {

    private BaseRecyclerView recyclerView;
    private PullToRefreshView refreshView;
    private MessageData messageData;
    private MessageAdapter adapter;

    private int msgType;//消息类型

    private MessageApi messageApi;


    /**
     * msgType travels in the argument Bundle, so the fragment reads it back in onCreate when it is
     * recreated.
     */
    public static MyMessageFragment newInstance(int msgType) {
        MyMessageFragment fragment = new MyMessageFragment();
        Bundle args = new Bundle();
        args.putInt("msgType", msgType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // Without arguments, msgType stays 0.
            msgType = getArguments().getInt("msgType");
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, Bundle bundle) {
        return inflater.inflate(R.layout.activity_my_msg, null, false);
    }

    @Override
    protected void initData(Bundle bundle) {
        messageData = new MessageData();
        messageApi = new MessageApi();
        // Load type 0 is the initial load. The response callback calls refreshView, so initViews
        // must have run before the first response arrives.
        loadMessages(0);
    }

    @Override
    protected void initViews() {
        recyclerView = (BaseRecyclerView) findView(R.id.recycler_view);
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Load type 2 continues from the current list; type 1 below reloads from the top.
                loadMessages(2);
            }
        });
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadMessages(1);
            }
        });
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Only msgType 41 and 42 react to taps. position indexes messageData's list, the
                // same list handed to the adapter.
                switch (msgType) {
                    case 41:
                        startActivity(new Intent(activity, TopicDetailActivity.class)
                                .putExtra("topic_id", messageData.getList().get(position).id));
                        break;
                    case 42:
                        IntentUtils.openUrl(activity, messageData.getList().get(position).jump_url);
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setOnItemLongClickListener(new BaseRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position, long id) {
                // The id is read now, before the dialog opens, so the delete targets the message
                // that was pressed even if the list changes in between.
                final String messageId = messageData.getList().get(position).msgid;
                UiUtils.showConfirmDialog(activity, "确定要删除此条消息吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteMessage(messageId);
                    }
                });
                return false;
            }
        });
    }

    private void loadMessages(final int type) {
        // Types 0 and 1 send null params. Only type 2 passes more_params, which MessageData keeps
        // from the previous response.
        HashMap params = null;
        if (type == 2) {
            params = messageData.more_params;
        }
        messageApi.loadMessageList(msgType, params, new ResponseCallback<MessageData>(this, type) {

            @Override
            public void onSuccess(MessageData response) {
                super.onSuccess(response);
                // refresh merges the response according to type and returns a position that
                // updateList receives along with the list.
                int position = messageData.refresh(type, response);
                // When the list is empty, the no-data view is shown and no adapter is created. Its
                // retry reloads as type 0.
                if (messageData.isListEmpty()) {
                    UiUtils.showNoData((ViewGroup) MyMessageFragment.this.rootView, "您还没有消息", R.mipmap.ic_no_msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadMessages(0);
                        }
                    });
                } else if (adapter == null) {//消息列表
                    adapter = new MessageAdapter(MyMessageFragment.this.activity, messageData.getList(), msgType);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.updateList(messageData.getList(), position);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The footer spinner is closed for load-more; the header spinner is closed for
                // types 0 and 1.
                if (type == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                // Runs after every request, so load-more is enabled only while messageData reports
                // more pages.
                refreshView.setLoadMoreEnable(messageData.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                loadMessages(0);
            }
        });
    }

    @Override
    public void clearMessages(int circleId) {
        // The first argument is always 4, whatever msgType this tab shows. The loading dialog
        // stays up from onStart until onFinish.
        messageApi.deleteMessageType(4, circleId, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(MyMessageFragment.this.activity);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // On success the list is reloaded as a header refresh, so the cleared messages
                // disappear.
                loadMessages(1);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(MyMessageFragment.this.activity);
            }
        });
    }

    private void deleteMessage(String messageId) {
        // As in clearMessages, 4 is passed regardless of msgType, and a success reloads the list
        // as a header refresh.
        messageApi.deleteMessage(messageId, 4, new RequestCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(MyMessageFragment.this.activity);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                loadMessages(1);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(MyMessageFragment.this.activity);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only defers to the base fragment; no requests are cancelled here.
        super.onDestroy();
    }

}
