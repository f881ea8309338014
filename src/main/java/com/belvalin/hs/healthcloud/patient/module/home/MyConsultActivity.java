/*
 * Shows one type of message list, chosen by an intent extra, loading it through MessageApi for the
 * first load, pull-to-refresh and load-more. loadMessages feeds each response into the shared
 * messageData, which returns the position the adapter updates from. Each request then ends the
 * refresh indicator it started and sets the load-more state. Tapping an item opens its URL and, if
 * the item is unread, marks it read on the server and posts a ReadMessageEvent; the onEvent
 * handlers reload from the first page on new or read messages.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MessageApi;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;
import com.belvalin.hs.healthcloud.patient.entity.ReadMessage;
import com.belvalin.hs.healthcloud.patient.entity.event.NewMessageEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.ReadMessageEvent;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/***
 * 消息列表页面
 */
public class MyConsultActivity extends BaseActivity {
    /**
     * Intent extra key for the message type; the TYPE values below are its string codes, and
     * TYPE_CONSULT is the default.
     */
    public static String EXTRA_MESSAGE_TYPE = "messageType";
    public static String TYPE_CONSULT = "1";
    public static String TYPE_SYSTEM = "0";
    public static String TYPE_NOTICE = "2";
    public static String TYPE_ACTIVITY = "3";


    private String messageType;
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    /**
     * Accumulated list and paging state, created in initData before the first load and merged into
     * by every response.
     */
    private MessageData messageData;
    private MessageApi messageApi;

    // loadType: 0 初次加载，1 下拉刷新，2 加载更多
    private void loadMessages(final int loadType) {
        // Only load-more sends the paging parameters from the previous response; the first load
        // and refresh send null and start over.
        HashMap params = null;
        if (loadType == 2) {
            params = messageData.more_params;
        }
        messageApi.loadMessageTypes(params, messageType, new ResponseCallback<MessageData>(this, loadType) {
            @Override
            public void onSuccess(MessageData messageData) {
                super.onSuccess(messageData);
                // refresh merges the new page into the held data according to loadType and returns
                // the position that is passed to updateList.
                int pos = MyConsultActivity.this.messageData.refresh(loadType, messageData);
                if (MyConsultActivity.this.messageData.getList().size() == 0) {
                    showEmpty(true);
                } else {
                    // The adapter is created on the first non-empty result and is only updated
                    // after that.
                    if (messageAdapter == null) {
                        messageAdapter = new MessageAdapter(MyConsultActivity.this, MyConsultActivity.this.messageData.getList(), messageType);
                        recyclerView.setAdapter(messageAdapter);
                    } else {
                        messageAdapter.updateList(MyConsultActivity.this.messageData.getList(), pos);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whatever the outcome, ending the indicator that this request's loadType
                // started and enabling load-more from the held data's more flag.
                if (loadType == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                refreshView.setLoadMoreEnable(MyConsultActivity.this.messageData.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                // A retry always restarts as an initial load.
                loadMessages(0);
            }
        });
    }

    /**
     * Updates local state only when the server reports the message as read; position is cast to
     * int and used as the index into the held list.
     */
    private void markAsRead(String messageId, final long position) {
        messageApi.updateMessageStatus(messageId, new RequestCallback<ReadMessage>() {
            @Override
            public void onSuccess(ReadMessage data) {
                if (data != null && data.read) {
                    // If this activity receives EventBus events, its ReadMessageEvent handler
                    // below also reloads the list.
                    EventBus.getDefault().post(new ReadMessageEvent(true));
                    // Message read, notify UI change now
                    if (messageAdapter != null && messageData != null) {
                        messageData.getList().get((int) position).is_read = true;
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void bindListeners() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView ptrView) {
                loadMessages(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView ptrView) {
                loadMessages(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The list lookup here uses position, while the index passed to markAsRead is the
                // click's id argument.
                MessageData.MessageInfo messageInfo = messageData.getList().get(position);
                if (!messageInfo.is_read) {
                    markAsRead(messageInfo.id, id);
                }
                IntentUtils.openUrl(MyConsultActivity.this, messageInfo.url);
            }
        });
    }


    @Override
    protected void initData(android.os.Bundle savedInstanceState) {
        messageData = new MessageData();
        messageApi =  new MessageApi();
        loadMessages(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myconsult);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        // Without extras or without the key, the type defaults to consultations; the notice type
        // sets no title here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            messageType = extras.getString(EXTRA_MESSAGE_TYPE, TYPE_CONSULT);
        } else {
            messageType = TYPE_CONSULT;
        }
        if(messageType.equals(TYPE_CONSULT)) {
            titleBar.setTitle("我的咨询");
        } else if(messageType.equals(TYPE_SYSTEM)) {
            titleBar.setTitle("系统消息");
        } else if(messageType.equals(TYPE_ACTIVITY)) {
            titleBar.setTitle("我的活动");
        }

        bindListeners();
    }

    /**
     * Any new message triggers a full reload from the first page.
     */
    public void onEvent(NewMessageEvent newMessageEvent) {
        if (newMessageEvent != null) {
            loadMessages(0);
        }
    }

    public void onEvent(ReadMessageEvent readMessageEvent) {
        if (readMessageEvent != null && readMessageEvent.isRead) {
            loadMessages(0);
        }
    }
}
