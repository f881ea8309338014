/*
 * Shows one forum topic with its paged reply list. initData reads the intent extras and calls
 * loadTopic, and it relies on views that initViews finds, so initViews must run first. When
 * loadTopic succeeds it binds the topic header and always starts loadReplies(0). The replies live
 * in replyList, whose nextPage and prePage cursors drive the two pulls: the footer pull appends
 * the next page, and the header pull prepends the previous page or, when the first loaded floor is
 * 20 or below, reloads the whole topic. targetFloor and pendingFloor are one-shot scroll targets
 * that refreshReplyList uses up after a load. Like, collect, vote, reply and delete actions call
 * ForumApi and update the topic, the buttons or EventBus events, which the onEvent handlers apply
 * when the topic id matches.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.Reply;
import com.belvalin.hs.healthcloud.patient.entity.ReplyListResponse;
import com.belvalin.hs.healthcloud.patient.entity.ReplyPost;
import com.belvalin.hs.healthcloud.patient.entity.ReplyResponse;
import com.belvalin.hs.healthcloud.patient.entity.TopicDetail;
import com.belvalin.hs.healthcloud.patient.entity.event.TopicFavorChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.TopicZanChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.stat.AnimUtil;
import com.belvalin.hs.healthcloud.patient.stat.ClipboardUtil;
import com.belvalin.hs.healthcloud.patient.module.circle.TopicListAdapter2.TopicViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Also serves as the click listener for the bottom bar and header buttons, and onClick routes each
 * click by view id.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshView pullRefreshView;
    private BaseRecyclerView recyclerView;
    private RadioGroup tabGroup;
    private View rightActionView;
    private LinearLayout detailLayout;
    private TextView replyButton;
    private ImageView replyJumpButton;
    private ImageView collectButton;
    private ImageView zanButton;
    private TextView zanCountView;
    /**
     * Inflated without a parent and set as the recycler's header. It holds the topic body, vote
     * and notice areas, and its top edge decides whether the floating circle bar shows.
     */
    private View headerView;
    private TopicContentLayout contentLayout;
    private FrameLayout voteContainer;
    private FrameLayout noticeContainer;
    private LinearLayout circleHeadContainer;
    private RelativeLayout rootLayout;
    /**
     * Floating circle bar, built in initData only when the page was not opened from a circle;
     * otherwise it stays null, and refreshReplyList checks for that.
     */
    private LinearLayout circleHeadLayout;
    private TextView circleNameView;
    private TextView toCircleButton;
    private TextView toCircleView;
    private TextView commentCountView;
    private View lineCommentView;

    private boolean fromCircle;

    private ImageLoader imageLoader;
    /**
     * Reuses the topic-list row holder to bind the author, time and counts into the header view.
     */
    private TopicViewHolder topicHolder;

    /**
     * Null until the first viewTopic success, so menus, replies, likes and circle navigation
     * return early or do nothing while it is unset.
     */
    private TopicDetail topic;
    private String topicId;
    /**
     * Loaded replies plus the nextPage/prePage cursors. A full load replaces the object, a footer
     * pull appends to its list and a header pull inserts at index 0.
     */
    private ReplyListResponse replyList;

    /**
     * Set by the title tabs and sent with every listComments call, so a change needs a full
     * reload, which the tab listener does.
     */
    private boolean onlyLandlord;

    private ReplyAdapter replyAdapter;

    /**
     * 点击回复跳转指定楼层的评论
     */
    private int targetFloor;

    /**
     * Floor of the reply that was first before a header pull prepended a page; refreshReplyList
     * scrolls back to it and then clears it.
     */
    private int pendingFloor;

    /**
     * 从最后一页加载并滚至列表最底部
     */
    private boolean scrollToBottom;

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);
        replyList = new ReplyListResponse();

        // Without a topic id nothing can load, so the empty check below finishes the activity
        // before any request.
        topicId = getIntent().getStringExtra("topic_id");
        HashMap<String, String> data = new HashMap<>();
        data.put("topic", topicId);
        ActionTracker.logEvent("page", "page_jkq_topic", data);
        targetFloor = getIntent().getIntExtra("floor", 0);
        fromCircle = getIntent().getBooleanExtra("is_from_circle", false);

        //floor 也可能以字符串形式传入
        if (targetFloor == 0) {
            // Parses the string form: "35" gives floor 35. A missing extra passes null to
            // parseInt, which throws NumberFormatException, so targetFloor falls back to 0.
            String target = getIntent().getStringExtra("floor");
            try {
                targetFloor = Integer.parseInt(target);
            } catch (Exception e) {
                targetFloor = 0;
            }
        }
        if (TextUtils.isEmpty(topicId)) {
            finish();
            return;
        }
        // When opened from a circle, the circle entry inside the header is hidden and no floating
        // bar is built, so the scroll listener and bindTopic skip circle-bar work.
        if (fromCircle) {
            circleHeadContainer.setVisibility(View.GONE);
        } else {

            //圈子头部
            circleHeadLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_topic_head_circle, null);
            circleNameView = (TextView) circleHeadLayout.findViewById(R.id.tv_circle_name);
            toCircleButton = (TextView) circleHeadLayout.findViewById(R.id.tv_to_circle);
            circleHeadLayout.setBackgroundResource(R.color.bc2);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            circleHeadLayout.setLayoutParams(lp);
            rootLayout.addView(circleHeadLayout);
            circleHeadLayout.setVisibility(View.GONE);
            toCircleButton.setOnClickListener(this);
        }

        // 如果是查看评论楼层评论的楼层，则评论详情不显示
        if (targetFloor > 20) {
            detailLayout.setVisibility(View.GONE);
        }
        // loadType 0 clears the footer and jump button first; the reply list follows from the
        // topic's success callback.
        loadTopic(0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_topic_detail);
        rootLayout = (RelativeLayout) findViewById(R.id.root_topic_detail);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        replyButton = (TextView) findViewById(R.id.tv_topic_reply);
        replyJumpButton = (ImageView) findViewById(R.id.iv_reply_jump);
        collectButton = (ImageView) findViewById(R.id.iv_topic_collect);
        zanButton = (ImageView) findViewById(R.id.iv_topic_zan);
        zanCountView = (TextView) findViewById(R.id.tv_topic_zan_count);
        // The header is inflated here, before initData, so the header fields exist when initData
        // hides parts of them.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_topic_head, null);
        contentLayout = (TopicContentLayout) headerView.findViewById(R.id.frame_topic_content);
        voteContainer = (FrameLayout) headerView.findViewById(R.id.frame_vote_content);
        noticeContainer = (FrameLayout) headerView.findViewById(R.id.frame_notice);
        toCircleView = (TextView) headerView.findViewById(R.id.tv_to_circle);
        detailLayout = (LinearLayout) headerView.findViewById(R.id.ll_topic_detail);
        circleHeadContainer = (LinearLayout) headerView.findViewById(R.id.layout_topic_head_circle);
        commentCountView = (TextView) headerView.findViewById(R.id.tv_comment);
        lineCommentView = headerView.findViewById(R.id.line_comment);

        recyclerView.setHeaderView(headerView);
        replyButton.setOnClickListener(this);
        toCircleView.setOnClickListener(this);
        replyJumpButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        zanButton.setOnClickListener(this);
        UiUtils.setPressFeedback(toCircleView);
        // A long press on the topic body opens the copy/report menu; it returns true so the press
        // is not handled further.
        detailLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTopicMenu();
                return true;
            }
        });
        topicHolder = new TopicViewHolder(headerView);
        // If the first loaded reply is above floor 20, the header pull fetches the previous page;
        // otherwise the top of the thread is already loaded, so the topic is reloaded with
        // loadType 1, which then reloads replies from page 1.
        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView refreshView) {
                if (hasEarlierReplies()) {
                    loadReplies(1);
                } else {
                    loadTopic(1);
                }
            }
        });
        // The footer pull always asks for replyList.nextPage.
        pullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView refreshView) {
                loadReplies(2);
            }
        });
        // Load-more stays off until a reply page's onFinish finds hasNext true.
        pullRefreshView.setLoadMoreEnable(false);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // scrollY sums every vertical delta since the listener was added. When it
                    // passes one list height at rest, the jump button shows: with a 1200px list, a
                    // net 1500px down shows it, and scrolling back under 1200 hides it.
                    if (scrollY > TopicDetailActivity.this.recyclerView.getHeight()) {
                        if (replyJumpButton.getVisibility() == View.GONE) {
                            replyJumpButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (replyJumpButton.getVisibility() == View.VISIBLE) {
                            replyJumpButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Kept inside the listener, so it is the only holder of the scroll total; it is never
            // reset by reloads.
            private int scrollY;

            @Override
            public void onScrolled(RecyclerView recyclerView, int x, int y) {
                super.onScrolled(recyclerView, x, y);
                scrollY += y;
                // The circle header is hidden only while the topic header's top is at or below
                // zero and findFirstVisibleItemPosition() returns 0. Any other scroll position shows it.
                if (!fromCircle) {
                    if (headerView.getTop() >= 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                        circleHeadLayout.setVisibility(View.GONE);
                    } else {
                        circleHeadLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The position is used straight as an index into replyList. Only replies with status 1 get
        // the menu; deleteReply sets status 2, so deleted replies no longer open it.
        recyclerView.setOnItemLongClickListener(new BaseRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position, long id) {
                List<Reply> comments = replyList.getList();
                final Reply reply = comments.get(position);
                if (reply.status == 1) {
                    showReplyMenu(reply);
                }
                return false;
            }
        });
        // Tabs replace the title but stay hidden until the topic loads, so tab changes cannot
        // trigger before there is a topic.
        tabGroup = (RadioGroup) LayoutInflater.from(this).inflate(R.layout.layout_topic_detail_tab, null);
        titleBar.setCustomTitle(tabGroup);
        // Any tab change shows the topic body again, because a full reload starts at page 1, and
        // reloads topic and replies with the new onlyLandlord value.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onlyLandlord = (checkedId == R.id.rd_topic_louzhu);
                if (onlyLandlord) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("topic", topicId);
                    ActionTracker.logEvent("click", "page_jkq_topic", "button_lz", data);
                    StatService.trackCustomKVEvent(TopicDetailActivity.this, "JkyTopicDetailsAll", null);
                } else {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("topic", topicId);
                    ActionTracker.logEvent("click", "page_jkq_topic", "button_qb", data);
                    StatService.trackCustomKVEvent(TopicDetailActivity.this, "JkyTopicDetailsLz", null);
                }
                detailLayout.setVisibility(View.VISIBLE);
                loadTopic(0);
            }
        });
        tabGroup.setVisibility(View.GONE);
        // The share/menu action is hidden until loadTopic succeeds and also checks topic for null
        // before opening the share popup.
        rightActionView = titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.ic_menu) {
            @Override
            public void performAction(View view) {
                HashMap<String, String> data = new HashMap<>();
                data.put("topic", topicId);
                ActionTracker.logEvent("click", "page_jkq_topic", "button_fx", data);
                StatService.trackCustomKVEvent(TopicDetailActivity.this, "JkyTopicDetailsMore", null);
                if (topic != null) {
                    new TopicSharePopup().showSharePopup(TopicDetailActivity.this, topic, new RequestCallback<String>() {
                                @Override
                                public void onError(Exception error) {
                                    super.onError(error);
                                    if (error instanceof ApiException) {
                                        // An ApiException with code -10001 from the share flow
                                        // closes this screen; other errors are left to the base
                                        // callback.
                                        if (((ApiException) error).getCode() == -10001) {
                                            finish();
                                        }
                                    }

                                }
                            }
                    );
                }
            }
        });
        // The back button logs a tracking event before finishing.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> data = new HashMap<>();
                data.put("topic", topicId);
                ActionTracker.logEvent("click", "page_jkq_topic", "button_fh", data);
                finish();
            }
        });
        rightActionView.setVisibility(View.GONE);

    }

    /**
     * loadType is passed on to the callback. A full reload (0) also drops the footer and resets the
     * jump button first.
     */
    private void loadTopic(final int loadType) {
        // Only full reloads reset the footer and jump button; a header-pull reload (1) leaves them
        // as they are.
        if (loadType == 0) {
            recyclerView.setFooterView(null);
            replyJumpButton.setVisibility(View.GONE);
            replyJumpButton.setSelected(false);
        }
        // The callback gets the activity and loadType, and the tag set below lets onDestroy cancel
        // this request.
        ForumApi.getInstance().viewTopic(topicId, new ResponseCallback<TopicDetail>(this, loadType) {
            @Override
            public int getErrorImage(int errorCode) {
                // Error codes 2001 and 1034 show the topic-not-exist image; every other code uses
                // the base callback's image.
                switch (errorCode) {
                    case 2001:
                    case 1034:
                        return R.mipmap.ic_topic_not_exist;
                    default:
                        return super.getErrorImage(errorCode);
                }
            }

            @Override
            public void onSuccess(TopicDetail response) {
                super.onSuccess(response);
                topic = response;
                // isVote is derived only from whether voteInfo is present.
                topic.isVote = (response.voteInfo != null) ? true : false;
                // Tabs and the menu action become usable only once a topic exists.
                tabGroup.setVisibility(View.VISIBLE);
                rightActionView.setVisibility(View.VISIBLE);
                // bindTopic resets the adapter to an empty list before loadReplies fills it, so
                // old replies never show under a newly bound topic.
                bindTopic();
                bindTopicContent();
                // Replies always reload from scratch after the topic arrives, whatever loadType the
                // topic was loaded with.
                loadReplies(0);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The header refresh ends whatever the result, since a header pull may have
                // started this load.
                pullRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onReload() {
                super.onReload();
                loadTopic(0);
            }
        }).setTag(this);
    }

    /**
     * loadType selects the mode: 2 appends the next page (footer pull), 1 prepends the previous page
     * (header pull), and 0 replaces the whole list. loadTopic, reloads and new replies all use 0.
     */
    private void loadReplies(final int loadType) {
        // Page choice: a footer pull (2) with nextPage 3 asks for page 3; a header pull (1) with
        // first floor 41 asks for prePage, or page 1 when floor 20 or below is already loaded; a
        // full load asks for page 1, or -1 when scrollToBottom is set.
        int page;
        if (loadType == 2) {
            page = replyList.nextPage;
        } else if (loadType == 1) {
            if (hasEarlierReplies()) {
                page = replyList.prePage;
            } else {
                page = 1;

            }
        } else {        //刷新
            if (scrollToBottom) {
                page = -1;
            } else {
                page = 1;
            }
        }

        // Clearing the adapter before the request keeps old replies from flashing under the new
        // state. This reads topic.userCommentStatus, so topic must already be set whenever an
        // adapter exists.
        if (loadType == 0) {
            //清空回复列表
            if (replyAdapter != null) {
                replyAdapter.updateReplies(new ArrayList<Reply>(), topic.userCommentStatus == 1);
            }
            recyclerView.setFooterView(null);
            pullRefreshView.setLoadMoreEnable(false);
        }
        // targetFloor goes with the request, so a full load can return the page that holds that
        // floor rather than page 1.
        ForumApi.getInstance().listComments(topicId, page, targetFloor, onlyLandlord,
                new ResponseCallback<ReplyListResponse>(noticeContainer, loadType) {
                    @Override
                    public void onSuccess(ReplyListResponse response) {
                        super.onSuccess(response);
                        // results.page is the page the server actually returned; the cursors are
                        // built from it, not from the page that was asked for.
                        ReplyListResponse.Page results = response.getExtraData(ReplyListResponse.Page.class);
                        if (loadType == 2) {
                            replyList.getList().addAll(response.getList());
                            replyList.extras = response.extras;
                            // Appending moves only the forward cursor: page 3 returned gives
                            // nextPage 4, while prePage keeps its value.
                            replyList.nextPage = results.page + 1;
                        } else if (loadType == 1) {
                            if (hasEarlierReplies()) {
                                // Records the old first floor before inserting. If the new page
                                // holds floors 21 to 40 ahead of floor 41, floor 41 ends at index
                                // 20, and refreshReplyList scrolls there.
                                pendingFloor = replyList.getList().get(0).floor;
                                replyList.getList().addAll(0, response.getList());
                                replyList.extras = response.extras;
                                replyList.prePage = results.page - 1;
                                // The topic body is shown only once the page with no previous page
                                // is loaded, so it appears above floor 1 and never above a middle
                                // page.
                                if (results.hasPre()) {
                                    detailLayout.setVisibility(View.GONE);
                                } else {
                                    detailLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A full load swaps in the response object itself, so both cursors are
                            // set on it. For example, returned page 7 gives nextPage 8 and prePage
                            // 6.
                            replyList = response;
                            replyList.nextPage = results.page + 1;
                            replyList.prePage = results.page - 1;
                            if (results.hasPre()) {
                                detailLayout.setVisibility(View.GONE);
                            } else {
                                detailLayout.setVisibility(View.VISIBLE);
                            }
                            // The empty state shows when the all-replies list is empty, or in
                            // author-only mode when the topic has no comments at all.
                            showEmpty((response.isListEmpty() && !onlyLandlord)
                                            || (onlyLandlord && (topic != null && !topic.hasComment())),
                                    "沙发空缺中，赶快来抢吧",
                                    R.mipmap.ic_topic_no_reply);

                            // In author-only mode with no replies, the notice and comment-count
                            // row are hidden as well.
                            if (response.isListEmpty() && onlyLandlord) {
                                noticeContainer.setVisibility(View.GONE);
                                commentCountView.setVisibility(View.GONE);
                                lineCommentView.setVisibility(View.GONE);
                            } else {
                                noticeContainer.setVisibility(View.VISIBLE);
                                commentCountView.setVisibility(View.VISIBLE);
                                lineCommentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs after every successful mode so the adapter and any pending scroll
                        // target are applied.
                        refreshReplyList();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends whichever refresh indicator started this load.
                        if (loadType == 2) {
                            pullRefreshView.onFooterRefreshComplete();
                        } else {
                            pullRefreshView.onHeaderRefreshComplete();
                        }
                        // Prepending does not change what follows the last loaded reply, so loadType 1
                        // leaves load-more and the footer alone.
                        if (loadType != 1) {
                            // After an append, replyList.extras holds the latest page's extras, so
                            // hasNext reflects the last page loaded. Missing extras count as no
                            // next page.
                            ReplyListResponse.Page results = replyList.getExtraData(ReplyListResponse.Page.class);
                            boolean showFooter = results == null ? false : results.hasNext();
                            pullRefreshView.setLoadMoreEnable(showFooter);
                            // With no next page and at least one reply, a centered "没有更多内容了"
                            // footer is added, padded on each side by the XXL plus M dimensions;
                            // otherwise the footer is removed.
                            if (!showFooter && !replyList.isListEmpty()) {
                                TextView footerContent = new TextView(TopicDetailActivity.this);
                                CalligraphyUtils.applyFontToTextView(TopicDetailActivity.this, footerContent, CalligraphyConfig.get().getFontPath());
                                footerContent.setTextColor(getResources().getColor(R.color.tc3));
                                footerContent.setTextSize(13);
                                footerContent.setBackgroundResource(R.color.bc2);
                                int padding = getResources().getDimensionPixelSize(R.dimen.XXL)
                                        + getResources().getDimensionPixelSize(R.dimen.M);
                                footerContent.setPadding(padding, padding, padding, padding);
                                footerContent.setGravity(Gravity.CENTER);
                                footerContent.setText("没有更多内容了");
                                recyclerView.setFooterView(footerContent);
                            } else {
                                recyclerView.setFooterView(null);
                            }
                        }
                    }

                    @Override
                    public void onReload() {
                        super.onReload();
                        loadReplies(0);
                    }
                }).setTag(this);
    }

    private void showReplyMenu(final Reply reply) {
        LinearLayout menu = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottom_menu_topic_reply, null);
        final TextView deleteButton = (TextView) menu.findViewById(R.id.tv_del_reply);
        final TextView copyButton = (TextView) menu.findViewById(R.id.tv_copy_reply);
        final View deleteDivider = menu.findViewById(R.id.di_delete_reply);
        final TextView reportButton = (TextView) menu.findViewById(R.id.tv_report_reply);
        final TextView cancelButton = (TextView) menu.findViewById(R.id.tv_cancel);
        // Delete and its divider are hidden unless the current user has isBBsAdmin set.
        if (!UserManager.getInstance().getCurrentUser().isBBsAdmin) {
            deleteButton.setVisibility(View.GONE);
            deleteDivider.setVisibility(View.GONE);
        }
        final Dialog menuDialog = UiUtils.showBottomMenuDialog(this, menu);
        // One listener serves all four buttons by comparing view identity. Cancel matches no
        // branch and only reaches the dismiss below, so each press closes the menu.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == deleteButton) {
                    // Delete asks for confirmation first; the menu closes at once while the
                    // confirm dialog stays open.
                    UiUtils.showConfirmDialog(TopicDetailActivity.this, "确定要删除此评论吗?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteReply(reply);
                                }
                            });
                } else if (view == reportButton) {
                    StatService.trackCustomKVEvent(TopicDetailActivity.this, "JkyReportCommentBtn", null);
                    startActivity(new Intent(TopicDetailActivity.this, ReportActivity.class).putExtra("reply", reply));
                } else if (view == copyButton) {
                    ClipboardUtil.copy(TopicDetailActivity.this, reply.content);
                    UiUtils.showToast(TopicDetailActivity.this, "评论已复制");
                }
                menuDialog.dismiss();
            }
        };
        copyButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
        reportButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * On success the reply is not removed but marked status 2 in place. The list keeps its floors,
     * and the long-press menu stops opening for it.
     */
    private void deleteReply(final Reply reply) {
        String commentId = reply.commentId;
        ForumApi.getInstance().deleteComment(commentId, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(TopicDetailActivity.this, "删除中...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(TopicDetailActivity.this);
                // success is the callback's own outcome flag, checked in onFinish so the loading
                // dialog is closed on either result first.
                if (success) {
                    reply.status = 2;
                    List<Reply> comments = replyList.getList();
                    // Builds the adapter if none exists yet; either way it reuses the current
                    // reply list and the topic's reply permission.
                    if (replyAdapter == null) {
                        replyAdapter = new ReplyAdapter(TopicDetailActivity.this,
                                comments, topic.userCommentStatus == 1);
                        recyclerView.setAdapter(replyAdapter);
                    } else {
                        replyAdapter.updateReplies(comments, topic.userCommentStatus == 1);
                    }
                }
            }
        }).setTag(this);
    }

    /**
     * Does nothing while topic is null, so it is safe to call before the first load completes.
     */
    private void bindTopic() {
        if (topic != null) {
            topicHolder.bind(this, imageLoader, topic);
            ImageView iconLouzhu = new ImageView(this);
            iconLouzhu.setImageResource(R.mipmap.ic_topic_louzhu);
            // Inserts the author badge at index 0 of the level row, ahead of the icons added by
            // the holder's bind.
            topicHolder.levelContainer.addView(iconLouzhu, 0, topicHolder.iconParams);
            topicHolder.publishTime.setText(topic.createTime);
            topicHolder.circleName.setText(topic.circleName);
            // The adapter is reset to an empty list here; replies arrive through loadReplies and
            // refreshReplyList.
            if (replyAdapter == null) {
                replyAdapter = new ReplyAdapter(TopicDetailActivity.this, new ArrayList<Reply>());
                recyclerView.setAdapter(replyAdapter);
            } else {
                replyAdapter.setData(new ArrayList<Reply>());
            }
            // circleNameView exists only when the floating circle bar was built.
            if (circleNameView != null) {
                circleNameView.setText(topic.circleName);
            }
        }
    }

    private void bindTopicContent() {
        if (topic != null) {
            contentLayout.setContents(topic.topicContents);
            // The vote area shows the result view once the user has voted, and the choice view
            // otherwise.
            if (topic.voteInfo != null) {
                if (topic.isVoted) {
                    showVoteResult();
                } else {
                    showVoteChoice();
                }
            }
            // Status 1 allows replies, and the label shows "草稿待发送" when ForumApi holds a draft
            // under this topic id. Status 2 and any other value disable the button with different
            // messages.
            if (topic.userCommentStatus == 1) {
                replyButton.setEnabled(true);
                String content = ForumApi.getInstance().getParams().get(topicId);
                replyButton.setText(TextUtils.isEmpty(content) ? "回复楼主" : "草稿待发送");
            } else {
                replyButton.setEnabled(false);
                if (topic.userCommentStatus == 2) {
                    replyButton.setText("您已被禁言，不能回复");
                } else {
                    replyButton.setText("该圈子已被禁用，不能回复");
                }
            }
            collectButton.setSelected(topic.isCollected);
            zanButton.setSelected(topic.isFavor);
            zanCountView.setSelected(topic.isFavor);
            // A count of "0" shows an empty label rather than a zero.
            zanCountView.setText("0".equals(topic.favorCount) ? "" : topic.favorCount);
        }
    }

    /**
     * Nothing happens without a topic, since the adapter needs its reply permission.
     */
    private void refreshReplyList() {
        if (topic != null) {
            List<Reply> comments = replyList.getList();
            if (replyAdapter == null) {
                replyAdapter = new ReplyAdapter(this, comments, topic.userCommentStatus == 1);
                recyclerView.setAdapter(replyAdapter);
            } else {
                replyAdapter.updateReplies(comments, topic.userCommentStatus == 1);
            }
            // Finds the reply whose floor equals targetFloor. With no match the position stays 0,
            // and targetFloor is cleared so later loads do not jump again.
            if (targetFloor != 0) {
                int position = 0;
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).floor == targetFloor) {
                        position = i;
                        break;
                    }
                }
                targetFloor = 0;
                // Adds one for the header view set on the list: floor 25 at index 4 scrolls to
                // position 5.
                recyclerView.scrollToPosition(position + 1);
            } else if (pendingFloor != 0) {
                int position = 0;
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).floor == pendingFloor) {
                        position = i;
                        break;
                    }
                }
                pendingFloor = 0;
                // Scrolls to the index of the former first reply, then on by one list height, less
                // the floating bar's height when that bar exists, since the bar is made visible
                // and covers the top of the list.
                recyclerView.scrollToPosition(position);
                if (circleHeadLayout == null) {
                    recyclerView.scrollBy(0, recyclerView.getMeasuredHeight());
                } else {
                    circleHeadLayout.setVisibility(View.VISIBLE);
                    recyclerView.scrollBy(0, recyclerView.getMeasuredHeight() - circleHeadLayout.getHeight());
                }
            }
            if (scrollToBottom) {
                scrollToBottom = false;
                // size + 1 counts the header view, so the last reply is the target.
                recyclerView.smoothScrollToPosition(replyList.getList().size() + 1);
            }
        }
    }

    private void showTopicMenu() {
        if (topic == null) {
            return;
        }
        // The cancel button gets its own listener; copy and report share the one below.
        LinearLayout menu = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottom_menu_topic, null);
        final TextView copyButton = (TextView) menu.findViewById(R.id.tv_copy_topic);
        final TextView reportButton = (TextView) menu.findViewById(R.id.tv_report_topic);
        final TextView cancelButton = (TextView) menu.findViewById(R.id.tv_cancel);
        final Dialog menuDialog = UiUtils.showBottomMenuDialog(this, menu);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == reportButton) {
                    startActivity(new Intent(TopicDetailActivity.this, ReportActivity.class).putExtra("topic", topic));
                } else if (view == copyButton) {
                    StringBuilder contentBuilder = new StringBuilder();
                    // Each content part is followed by a newline: parts "a" and "b" copy as
                    // "a\nb\n".
                    for (TopicDetail.TopicContent part : topic.topicContents) {
                        contentBuilder.append(part.content + "\n");
                    }
                    ClipboardUtil.copy(TopicDetailActivity.this, contentBuilder.toString());
                    UiUtils.showToast(TopicDetailActivity.this, "正文已复制");
                }
                menuDialog.dismiss();
            }
        };
        copyButton.setOnClickListener(listener);
        reportButton.setOnClickListener(listener);
    }

    private void showVoteChoice() {
        // Both vote views replace whatever is in the container, so switching from choice to result
        // never stacks views.
        voteContainer.removeAllViews();
        voteContainer.addView(new TopicVoteChoiceView(this, topic.voteInfo));
    }

    private void showVoteResult() {
        voteContainer.removeAllViews();
        voteContainer.addView(new TopicVoteResultView(this, topic.voteInfo));
    }

    /**
     * topicId comes from this activity; voteId and voteItemId come from the caller.
     */
    public void submitVote(String voteId, String voteItemId) {
        // An empty voteItemId means no option was chosen, and no request is sent.
        if (TextUtils.isEmpty(voteItemId)) {
            UiUtils.showToast(this, "请选择一项再投票~");
            return;
        }
        ForumApi.getInstance().voteTopic(topicId, voteId, voteItemId, new RequestCallback<TopicDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(TopicDetailActivity.this, "投票中...");
            }

            @Override
            public void onSuccess(TopicDetail response) {
                super.onSuccess(response);
                // Only voteInfo is taken from the response, and the result view is then shown in
                // place of the choice view.
                if (topic != null && response != null) {
                    topic.voteInfo = response.voteInfo;
                    showVoteResult();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(TopicDetailActivity.this);
            }
        }).setTag(this);
    }

    /**
     * 点击底部回复按钮或评论按钮的回复
     *
     * @param reply 要回复的评论，null为回复楼主
     */
    public void showReplyDialog(final Reply reply) {
        if (topic == null) {
            return;
        }
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.layout_reply, null);
        TextView cancelButton = (TextView) dialogContent.findViewById(R.id.tv_reply_cancel);
        final TextView sendButton = (TextView) dialogContent.findViewById(R.id.tv_reply_send);
        final EditText editText = (EditText) dialogContent.findViewById(R.id.edit_reply_content);
        final Dialog dialog = UiUtils.showBottomDialog(this,
                dialogContent, 0, true);
        // Send starts disabled; the watcher below enables it only for text with non-blank content,
        // so "   " keeps it off.
        sendButton.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.tc5));
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.tc3));
                }
            }
        });
        // Replying to the topic restores the draft kept in ForumApi params under the topic id, and
        // a non-empty draft enables Send directly.
        if (reply == null) {
            editText.setHint("回复楼主：" + (TextUtils.isEmpty(topic.nickName) ? "" : topic.nickName));
            String content = ForumApi.getInstance().getParams().get(topicId);
            if (!TextUtils.isEmpty(content)) {
                editText.setText(content);
                editText.setSelection(content.length());
                sendButton.setEnabled(true);
            }
            // On every dismiss the current text, empty included, is saved as the draft, and the
            // bottom button label follows it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ForumApi.getInstance().putParam(topicId, editText.getText().toString());
                    String content = ForumApi.getInstance().getParams().get(topicId);
                    replyButton.setText(TextUtils.isEmpty(content) ? "回复楼主" : "草稿待发送");
                }
            });
        } else {
            // A reply to a comment has no draft and names the target floor in the hint.
            editText.setHint("回复" + reply.floor + "楼：" + (TextUtils.isEmpty(reply.nickName) ? "" : reply.nickName));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is trimmed before sending, and the empty check below blocks sends
                // that are all whitespace.
                ReplyPost post = new ReplyPost();
                post.uid = UserManager.getInstance().getCurrentUser().uid;
                post.content = editText.getText().toString().trim();
                post.topicId = topicId;
                if (reply != null) {
                    // referCommentId is set only for replies to a comment; a topic reply leaves it
                    // unset.
                    post.referCommentId = reply.commentId;
                }
                if (!TextUtils.isEmpty(post.content)) {
                    ForumApi.getInstance().publishComment(post, new RequestCallback<ReplyResponse>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    UiUtils.showLoadingDialog(TopicDetailActivity.this, "提交中...");
                                }

                                @Override
                                public void onSuccess(ReplyResponse response) {
                                    super.onSuccess(response);
                                    // The list is reloaded and jumps to the new floor only when
                                    // that reply can appear: in all-replies mode, or in
                                    // author-only mode when the current user wrote the topic.
                                    if (!onlyLandlord || UserManager.getInstance().getCurrentUser().uid.equals(topic.uid)) {
                                        targetFloor = response.floor;
                                        loadReplies(0);
                                    }
                                    if (topicHolder != null) {
                                        if (topic != null) {
                                            try {
                                                // The shown count is topic.commentCount plus one. A
                                                // non-numeric count throws, the catch leaves the
                                                // label unchanged, and topic.commentCount itself is
                                                // not updated.
                                                int count = Integer.parseInt(topic.commentCount) + 1;
                                                topicHolder.replyCount.setText(count + "");
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                    // The text is cleared before dismiss so the dismiss listener
                                    // saves an empty draft and the button returns to "回复楼主".
                                    if (reply == null) {
                                        editText.setText("");
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    UiUtils.dismissLoadingDialog(TopicDetailActivity.this);
                                }
                            }
                    ).setTag(TopicDetailActivity.this);
                }
            }
        });
    }

    private void likeTopic() {
        HashMap<String, String> data = new HashMap<>();
        data.put("topic", topicId);
        // The click is logged before the null check, so it is tracked even before the topic loads.
        ActionTracker.logEvent("click", "page_jkq_topic", "button_dz", data);
        if (topic == null) {
            return;
        }
        // An already-liked topic only shows a toast; no request is sent.
        if (topic.isFavor) {
            UiUtils.showToast(this, "你已点赞了");
        } else {
            AnimUtil.animateClick(zanButton);
            ForumApi.getInstance().favorTopic(topicId, new RequestCallback<Map<String, String>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The count label is disabled for the request's lifetime and
                            // re-enabled in onFinish on any outcome.
                            zanCountView.setEnabled(false);
                        }

                        @Override
                        public void onSuccess(Map<String, String> data) {
                            super.onSuccess(data);
                            // The new count is read from the response map's favorCount. This
                            // class's onEvent(TopicZanChangeEvent) handler applies such events to
                            // the buttons and count.
                            TopicZanChangeEvent event = new TopicZanChangeEvent(topicId, data.get("favorCount"));
                            de.greenrobot.event.EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            zanCountView.setEnabled(true);
                        }
                    }
            ).setTag(this);
        }
    }

    /**
     * True only when the first loaded reply's floor is above 20: first floor 21 gives true, 20
     * gives false, and an empty list gives false. The same threshold is used in initData.
     */
    private boolean hasEarlierReplies() {
        List<Reply> replies = replyList.getList();
        if (replies.isEmpty()) {
            return false;
        } else {
            int floor = replies.get(0).floor;
            return floor > 20;
        }
    }

    private void jumpToTop() {
        // When the top of the thread is not loaded, scrolling cannot reach it, so the topic and
        // replies are reloaded from the first page.
        if (hasEarlierReplies()) {
            loadTopic(0);
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity so no callback touches the views after
        // destruction.
        ForumApi.getInstance().cancelRequest(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_topic_reply:
                StatService.trackCustomKVEvent(this, "JkyTopicDetailsReplyBox", null);
                showReplyDialog(null);
                break;
            case R.id.iv_topic_zan:
                StatService.trackCustomKVEvent(this, "JkyTopicDetailsThumbsup", null);
                likeTopic();
                break;
            case R.id.iv_topic_collect:
                HashMap<String, String> data = new HashMap<>();
                data.put("topic", topicId);
                ActionTracker.logEvent("click", "page_jkq_topic", "button_sc", data);
                // The collect call is made only with a loaded topic, using its id. Success flips
                // isCollected locally and broadcasts the new state.
                if (topic != null) {
                    AnimUtil.animateClick(collectButton);
                    ForumApi.getInstance().collectTopic(topic.id, new RequestCallback<String>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    collectButton.setEnabled(false);
                                }

                                @Override
                                public void onSuccess(String data) {
                                    super.onSuccess(data);
                                    topic.isCollected = !topic.isCollected;
                                    de.greenrobot.event.EventBus.getDefault().post(new TopicFavorChangeEvent(topic.id, topic.isCollected));
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    collectButton.setEnabled(true);
                                }
                            }
                    );
                }
                break;
            case R.id.iv_reply_jump:
                StatService.trackCustomKVEvent(this, "JkyTopicDetailsTopButton", null);
                jumpToTop();
                break;
            // Both the header link and the floating bar's button use this id, so either one opens
            // the circle.
            case R.id.tv_to_circle:
                if (topic != null) {
                    StatService.trackCustomKVEvent(this, "JkyTopicDetailsEntranceCircle", null);
                    startActivity(new Intent(this, CircleHomeListActivity.class).putExtra("circle_id", topic.circleId));
                }
                break;
            default:
                break;
        }
    }


    public void onEvent(TopicFavorChangeEvent event) {
        // Applies collect changes only when the topic is loaded and the event's id matches it.
        if (topic != null && topic.id.equals(event.id)) {
            topic.isCollected = event.isFavor;
            collectButton.setSelected(event.isFavor);
        }
    }

    public void onEvent(TopicZanChangeEvent event) {
        // A like event always marks the topic as liked and shows the event's count, "0" included,
        // unlike bindTopicContent.
        if (topic != null && topic.id.equals(event.id)) {
            topic.favorCount = event.zanCount;
            topic.isFavor = true;
            zanButton.setSelected(true);
            zanCountView.setSelected(true);
            zanCountView.setText(topic.favorCount);
        }
    }

    /**
     * loadType 1 keeps the current list in place while the topic reloads, and ends the header refresh
     * when done.
     */
    public void onEvent(UserUpdateEvent event) {
        //用户信息有变动则重新加载
        loadTopic(1);
    }
}
