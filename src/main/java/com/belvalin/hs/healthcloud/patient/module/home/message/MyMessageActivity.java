/*
 * Shows one category of the user's messages, chosen by the integer TYPE_MESSAGE extra, in a
 * pull-to-refresh list backed by MessageData and MessageAdapter. Every fetch goes through
 * loadMessages, whose loadType (0 first load, 1 pull-down refresh, 2 load more) decides the
 * request parameters and which refresh indicator is closed; read and new-message events, deletions
 * and retries all call back into it. Tapping an unread item first asks the server to mark it read,
 * and only then updates the row and opens its link; tapping a read item opens the link directly.
 * Types 0 and 1 keep read state and link in is_read and url, other types in isReaded and jumpUrl.
 */
package com.belvalin.hs.healthcloud.patient.module.home.message;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MessageApi;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;
import com.belvalin.hs.healthcloud.patient.entity.MessageData.MessageInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.NewMessageEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.ReadMessageEvent;

import java.util.HashMap;

public class MyMessageActivity extends BaseActivity {
    /**
     * Holds the accumulated list and paging state; every load merges into it through refresh, and
     * the click handlers index into its list by adapter position.
     */
    private MessageData messageData;
    private MessageApi messageApi;
    private PullToRefreshView pullRefreshView;
    private BaseRecyclerView recyclerView;
    /**
     * Message category from the intent; it selects the title, the request, which read and link
     * fields are used and whether deletion is offered.
     */
    private int messageType = 0;
    private String title;
    /**
     * Created on the first non-empty load and afterwards only updated, so the RecyclerView keeps a
     * single adapter instance.
     */
    private MessageAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        messageData = new MessageData();
        messageApi = new MessageApi();
        // Fetches with loadType 0 for the messageType field, which initLayout sets from the intent
        // extra.
        loadMessages(0);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_my_msg);

        // Defaults to 0 when the extra is missing, so the screen then behaves as the type 0 list.
        messageType = getIntent().getIntExtra("TYPE_MESSAGE", 0);

        initTitle();
        titleBar.setTitle(title);

        // Type 2 lists get no delete-all action; the long-press delete below is skipped for the
        // same type.
        if (messageType != 2) {
            titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.icon_msg_empty) {
                @Override
                public void onActionClick(View view) {
                    UiUtils.showConfirmDialog(MyMessageActivity.this, "确定要删除全部消息吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only after the user confirms the dialog; the server deletes the
                            // whole category and the list then reloads from the first page.
                            deleteAllMessages(messageType);
                        }
                    });
                }
            });
        }

        initViews();
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    /**
     * Reloads from the first page when another screen reports a message as read, so read markers
     * here stay in step.
     */
    public void onEvent(ReadMessageEvent event) {
        if (event != null) {
            if (event.isRead) {
                loadMessages(0);
            }
        }
    }

    /**
     * Any new message triggers a full reload with loadType 0 rather than inserting the item
     * locally.
     */
    public void onEvent(NewMessageEvent event) {
        if (event != null) {
            loadMessages(0);
        }
    }

    protected void initViews() {

        pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down reloads with loadType 1, so onFinish closes the header indicator.
                loadMessages(1);
            }
        });

        pullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Load more sends the paging parameters saved in messageData.more_params.
                loadMessages(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The adapter is given this same list on every load, so the adapter position is
                // also the index into messageData's list.
                final MessageInfo messageInfo = messageData.getList().get(position);

                boolean isReaded;
                String url;
                // Example: a type 1 item reads is_read and url, while a type 7 item reads isReaded
                // and jumpUrl.
                if (messageType == 0 || messageType == 1) {
                    isReaded = messageInfo.is_read;
                    url = messageInfo.url;
                } else {
                    isReaded = messageInfo.isReaded;
                    url = messageInfo.jumpUrl;
                }
                // Read items just open their link when there is one; unread items go to the server
                // first, and their link opens only after the server confirms the read.
                if (isReaded) {
                    // 已读
                    if (!TextUtils.isEmpty(url)) {
                        IntentUtils.openUrl(MyMessageActivity.this, url);
                    }
                } else {
                    // 未读
                    markMessageRead(position, messageType, view, url);
                }
            }
        });
        if (messageType != 2) {
            recyclerView.setOnItemLongClickListener(new BaseRecyclerView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView parent, View view, final int position, long id) {
                    // Checks for an empty list before indexing; the id is captured now, so the
                    // dialog deletes the item that was pressed even if the list reloads meanwhile.
                    if (!messageData.isListEmpty()) {
                        final String messageId = messageData.getList().get(position).id;
                        UiUtils.showConfirmDialog(MyMessageActivity.this, "确定要删除此条消息吗?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteMessage(messageId);
                            }
                        });
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Hides the row's red dot; used for types 1 and 2 after the server confirms the read.
     */
    public void setRedPointGone(View view) {
        view.findViewById(R.id.redPoint).setVisibility(View.GONE);
    }

    /**
     * Turns fake bold off and redraws. It is used after types 0 and 6–9 are confirmed read.
     */
    public void clearFakeBoldText(View view) {
        TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
        txtContent.getPaint().setFakeBoldText(false);
        // Requests a redraw so the changed Paint flag shows on screen.
        txtContent.postInvalidate();
    }

    private void loadMessages(final int loadType) {

        // Null parameters ask for the first page; only loadType 2 passes the saved paging
        // parameters to continue from the last page.
        HashMap<String, String> paramsMap = null;

        if (loadType == 2) {
            paramsMap = messageData.more_params;
        }

        messageApi.loadMessageList(messageType, paramsMap, new ResponseCallback<MessageData>(MyMessageActivity.this, loadType) {
            @Override
            public void onSuccess(MessageData data) {
                super.onSuccess(data);
                // refresh merges the response according to loadType and returns a position that is
                // passed on to the adapter's updateList.
                final int updatedPosition = messageData.refresh(loadType, data);
                // An empty result shows the empty state and leaves any existing adapter untouched.
                if (messageData.getList().size() == 0) {
                    showEmpty(true);
                } else {
                    if (adapter == null) {
                        adapter = new MessageAdapter(MyMessageActivity.this, messageData.getList(), messageType);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(messageData.getList(), updatedPosition);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes whichever indicator started the request, the footer for load more and the
                // header for types 0 and 1, then enables load more only while messageData.more
                // reports further pages.
                if (loadType == 2) {
                    pullRefreshView.onFooterRefreshComplete();
                } else {
                    pullRefreshView.onHeaderRefreshComplete();
                }
                pullRefreshView.setLoadMoreEnable(messageData.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                // A retry always restarts from the first page, whatever loadType failed.
                loadMessages(0);
            }
        });
    }


    /**
     * Shows a loading dialog for the lifetime of the request; on success the list reloads with
     * loadType 1, which also closes the header indicator.
     */
    private void deleteMessage(String messageId) {
        messageApi.deleteMessage(messageId, messageType, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(MyMessageActivity.this);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                loadMessages(1);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(MyMessageActivity.this);
            }
        });
    }

    /**
     * The messageType parameter receives the field value from the click handler. The item is
     * looked up by position before the request, so the success callback updates that object rather
     * than whatever sits at the position later.
     */
    private void markMessageRead(final int position, final int messageType, final View view, final String url) {

        final MessageInfo clickedInfo = messageData.getList().get(position);
        String messageId = clickedInfo.id;
        MessageApi.getInstance().updateMessageStatusByType(messageId, messageType + "", new RequestCallback<MessageInfo>() {
            @Override
            public void onStart() {
                super.onStart();
                // Disabling the row blocks repeat taps while the request runs; onFinish enables it
                // again on success or failure.
                view.setEnabled(false);
                UiUtils.showLoadingDialog(MyMessageActivity.this);
            }

            @Override
            public void onSuccess(MessageInfo messageInfo) {
                super.onSuccess(messageInfo);
                // Nothing changes locally and no link opens unless the server reports the message
                // as read.
                if (messageInfo.read) {
                    // The flag is set on the list item itself, so a later tap takes the
                    // already-read path without another request.
                    if (messageType == 0 || messageType == 1) {
                        clickedInfo.is_read = true;
                    } else {
                        clickedInfo.isReaded = true;
                    }

                    // Type 0 and types 6 to 9 lose their bold text, types 1 and 2 lose the red
                    // dot, and any other type only keeps the updated flag.
                    switch (messageType) {
                        case 0:
                            clearFakeBoldText(view);
                            break;
                        case 1:
                            setRedPointGone(view);
                            break;
                        case 2:
                            setRedPointGone(view);
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            clearFakeBoldText(view);
                            break;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        IntentUtils.openUrl(MyMessageActivity.this, url);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.setEnabled(true);
                UiUtils.dismissLoadingDialog(MyMessageActivity.this);
            }
        });
    }

    private void deleteAllMessages(int messageType) {
        // Asks the server to delete every message of this type, with 0 as the second argument,
        // then reloads the first page on success.
        messageApi.deleteMessageType(messageType, 0, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(MyMessageActivity.this);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                loadMessages(0);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(MyMessageActivity.this);
            }
        });
    }

    private void initTitle() {
        // Types without a case, such as 3 or 5, leave title null.
        switch (messageType) {
            case 0:
                title = "系统消息";
                break;
            case 1:
                title = "我的咨询";
                break;
            case 2:
                title = "家庭消息";
                break;
            case 4:
                title = "健康圈消息";
                break;
            case 6:
                title = "医生建议";
                break;
            case 7:
                title = "随访提醒";
                break;
            case 8:
                title = "报告提醒";
                break;
            case 9:
                title = "筛查提醒";
                break;
        }
    }
}
