/*
 * Shows the message centre: one row per message category, fetched with loadMessageIndex, sorted by
 * each item's sort value and displayed by MessageAdapter in its list mode 100. The list reloads on
 * every onResume and whenever a new-message or read-message event arrives, and pulling down
 * reloads with loadType 1. Tapping a row parses the item's type string and opens the matching
 * screen: MyMessageActivity with that type in TYPE_MESSAGE, or MyMsgCircleActivity for type 4,
 * logging a click for some types first. Page views and leaving are logged through ActionTracker
 * and StatService.
 */
package com.belvalin.hs.healthcloud.patient.module.home.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MessageApi;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;
import com.belvalin.hs.healthcloud.patient.entity.MessageData.MessageInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.NewMessageEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.ReadMessageEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyMessageHomeActivity extends BaseActivity {

    private MessageAdapter adapter;
    private MessageApi messageApi;
    /**
     * Holds the category list from the index request; refresh merges each response into it.
     */
    private MessageData messageData;
    private BaseRecyclerView recyclerView;
    private int adapterType = 100; // 仅代表是消息中心列表,仅用于区分适配器
    private PullToRefreshView pullRefreshView;
    /**
     * The list last sorted and handed to the adapter.
     */
    private List<MessageInfo> sortedMessages;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // No load starts here; the first fetch comes from onResume.
        messageData = new MessageData();
        messageApi = new MessageApi();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_my_msg);
        titleBar.setTitle("消息中心");
        initViews();
        ActionTracker.logPage("page_xx_xxzx");
        StatService.trackCustomKVEvent(this, "JkyHomeMessage", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到页面时刷新消息列表
        loadMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The back-button click is logged on every destroy, not only when the user presses back.
        ActionTracker.logClick("page_dw_xxzx", "button_fh");
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    public void onEvent(NewMessageEvent event) {
        if (event != null) {
            loadMessages(0);
        }
    }

    public void onEvent(ReadMessageEvent event) {
        if (event != null) {
            if (event.isRead) {
                loadMessages(0);
            }
        }
    }

    private void loadMessages(final int loadType) {
        messageApi.loadMessageIndex(new ResponseCallback<MessageData>(MyMessageHomeActivity.this, loadType) {
            @Override
            public void onSuccess(MessageData data) {
                super.onSuccess(data);
                // refresh applies the response by loadType and returns the position passed to
                // updateList below.
                final int updatedPosition = messageData.refresh(loadType, data);

                //按sort字段排序
                sortedMessages = messageData.getList();
                // Sorts ascending by sort; Collections.sort is stable, so items with equal sort
                // keep their received order. Example: sort values 3, 1, 2 come out as 1, 2, 3.
                Collections.sort(sortedMessages, new Comparator<MessageInfo>() {
                    public int compareBySort(MessageInfo o1, MessageInfo o2){
                        if( o1.sort == o2.sort ) return 0;
                        return ( o1.sort > o2.sort ) ? 1 : -1;
                    }
                    @Override
                    public int compare(MessageInfo o1, MessageInfo o2) {
                        return compareBySort(o1, o2);
                    }
                });

                // An empty index shows the no-message placeholder with its image instead of
                // touching the adapter.
                if (messageData.getList().size() == 0) {
                    showEmpty(true, "您还没有消息", R.mipmap.ic_no_msg);
                } else {
                    if (adapter == null) {
                        adapter = new MessageAdapter(MyMessageHomeActivity.this, sortedMessages, adapterType);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(sortedMessages, updatedPosition);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadType == 2) {
                    pullRefreshView.onFooterRefreshComplete();
                } else {
                    pullRefreshView.onHeaderRefreshComplete();
                }
                // No footer listener is set on this screen, so loadType 2 never starts here; load
                // more is still toggled from messageData.more.
                pullRefreshView.setLoadMoreEnable(messageData.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                // A retry repeats the same loadType that failed.
                loadMessages(loadType);
            }
        });
    }

    protected void initViews() {

        pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadMessages(1);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {

                // The row's type arrives as a string and is parsed; a non-numeric value throws
                // NumberFormatException, and a number with no case, such as 3 or 5, does nothing.
                switch (Integer.parseInt(messageData.getList().get(position).type)) {
                    case 0:
                        ActionTracker.logClick("page_dw_xxzx", "button_xtxx");
                        StatService.trackCustomKVEvent(MyMessageHomeActivity.this, "JkyHomeSystemMessage", null);
                        startActivity(new Intent(MyMessageHomeActivity.this, MyMessageActivity.class).putExtra("TYPE_MESSAGE", 0));
                        break;
                    case 1:
                        ActionTracker.logClick("page_dw_xxzx", "button_wdzx");
                        StatService.trackCustomKVEvent(MyMessageHomeActivity.this, "JkyHomeMyAdvice", null);
                        startActivity(new Intent(MyMessageHomeActivity.this, MyMessageActivity.class).putExtra("TYPE_MESSAGE", 1));
                        break;
                    case 2:
                        ActionTracker.logClick("page_dw_xxzx", "button_jtxx");
                        StatService.trackCustomKVEvent(MyMessageHomeActivity.this, "JkyHomeFamily", null);
                        startActivity(new Intent(MyMessageHomeActivity.this, MyMessageActivity.class).putExtra("TYPE_MESSAGE", 2));
                        break;
                    case 4:
                        ActionTracker.logClick("page_dw_xxzx", "button_jkqxx");
                        StatService.trackCustomKVEvent(MyMessageHomeActivity.this, "JkyHomeHealthCircle", null);
                        // Health-circle messages open their own screen, with no type extra.
                        startActivity(new Intent(MyMessageHomeActivity.this, MyMsgCircleActivity.class));
                        break;
                    // Types 6 to 8 open the list without logging a click; type 9 logs one first.
                    case 6:
                        startActivity(new Intent(MyMessageHomeActivity.this, MyMessageActivity.class).putExtra("TYPE_MESSAGE", 6));
                        break;
                    case 7:
                        startActivity(new Intent(MyMessageHomeActivity.this, MyMessageActivity.class).putExtra("TYPE_MESSAGE", 7));
                        break;
                    case 8:
                        startActivity(new Intent(MyMessageHomeActivity.this, MyMessageActivity.class).putExtra("TYPE_MESSAGE", 8));
                        break;
                    case 9:
                        ActionTracker.logClick("page_dw_xxzx", "button_mbxx");
                        StatService.trackCustomKVEvent(MyMessageHomeActivity.this, "JkyHomeSlowDiseaseNews", null);
                        startActivity(new Intent(MyMessageHomeActivity.this, MyMessageActivity.class).putExtra("TYPE_MESSAGE", 9));
                        break;
                }
            }
        });
    }
}
