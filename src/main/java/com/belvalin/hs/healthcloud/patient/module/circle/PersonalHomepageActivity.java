/*
 * Shows a forum user's profile page: a collapsing header with avatar, blurred background, follow
 * and fan counts and action buttons, above a paged list that switches between the user's topics
 * and the user's replies. loadUserHome fetches the profile, fills the header, builds the topic
 * adapter and starts the first topic page, while replies are fetched only when their tab is first
 * opened. Both lists share one RecyclerView and one pull view, so switching tabs swaps the adapter
 * and restores that tab's saved load-more flag. handleScroll turns the header's scroll offset into
 * a ratio that drives the title fade, the avatar shrink and move, and the hiding of header
 * buttons. Ban changes arrive as events that empty or refill the lists through cache copies.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.AttentStatus;
import com.belvalin.hs.healthcloud.patient.entity.Reply;
import com.belvalin.hs.healthcloud.patient.entity.ReplyWithYuantieListResponse;
import com.belvalin.hs.healthcloud.patient.entity.TopicItem;
import com.belvalin.hs.healthcloud.patient.entity.TopicListResponse;
import com.belvalin.hs.healthcloud.patient.entity.UserHome;
import com.belvalin.hs.healthcloud.patient.entity.event.IsBanEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.MyAttentionChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.AvatarPicker;
import com.belvalin.hs.healthcloud.patient.module.mine.NickNameEditActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.attention.MyAttentionActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.attention.MyFansActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.stat.BlurUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalHomepageActivity extends BaseActivity implements View.OnClickListener {
    private View titleBarLayout, titleBg;
    private ImageView backButton;
    private TextView titleView, silenceView;
    private ImageView editView;
    private CircleImageView headerRealView, userHeaderView;
    private TextView nameView, followView, followNumView, fansNumView;
    private ImageView headBgView;
    private View contactActionView, adminView, maskView;
    /**
     * Fades together with the name and counts in hideHeaderViews and showHeaderViews.
     */
    private View centerView; // 中界面隐藏显示的参照
    private RadioButton topicTab, replyTab;
    private View subscriptLeft, subscriptRight;
    private View headAnimBg;
    private ViewGroup headerView;
    private ViewGroup headMainView; // 有背景的区域
    /**
     * Inflated into headerView by initStateView, so the loading, error and empty messages scroll
     * with the header rather than covering the list.
     */
    private ViewGroup stateView; // 加载、空、错误界面
    private View loadingView, loadingTextView, errorView, noDataView;
    private ImageView noDataImage; // 空数据的图片
    private TextView noDataText; // 空数据的描述
    private FrameLayout avatarFrame; // 头像动画
    private ImageView authBgView;
    private TextView authStatusView;
    private AvatarPicker avatarPicker;

    private PullToRefreshView pullView;
    private BaseRecyclerView recyclerView;
    private TopicListAdapter2 topicAdapter;
    private ReplyWithYuanTieAdapter replyAdapter;
    /**
     * topicItems is the list the topic adapter shows, and it is replaced by the merged list after
     * each page; topicCache holds a copy taken when the user is banned so onEvent(IsBanEvent) can
     * put it back after the ban is lifted.
     */
    private List<TopicItem> topicItems, topicCache = new ArrayList<>();
    /**
     * replyItems stays null until the reply tab is first opened, and showReplyTab uses that null
     * to decide on a first load; replyCache works like topicCache.
     */
    private List<Reply> replyItems, replyCache = new ArrayList<>();
    /**
     * Each response object keeps the merged pages, the more flag and the more_params used to
     * request the next page, so one instance lives for the whole activity.
     */
    private TopicListResponse topicResponse;
    private ReplyWithYuantieListResponse replyResponse;

    private ImageLoader imageLoader;
    private UserHome userHome;
    private String uid;
    private Bitmap blurBitmap; // 高斯模糊后的图片
    /**
     * Scroll distance over which the header collapses, computed on the first scroll event as the
     * header's measured height minus 204dp; it divides the offset in handleScroll.
     */
    private int headerHeight = 0; // 顶部图片的高度
    private final float headerRatio = 0.22727273f;
    private final int animDuration = 150;
    /**
     * Keeps handleScroll from restarting the title fade on every scroll event while the title is
     * already in the requested state.
     */
    private boolean titleShown = false; // 标题栏是否已经显示
    /**
     * Same role for the header buttons, checked by hideHeaderViews and showHeaderViews.
     */
    private boolean buttonsHidden = false; // 按钮是否已经隐藏
    /**
     * Decides in onClick whether tapping the follow button unfollows or follows; setFollowState
     * keeps it in step with the label.
     */
    private Boolean followed = true;
    /**
     * Remembered per tab so that switching tabs can show the error state again without refetching.
     */
    private boolean topicLoadOk = true; // 话题是否加载成功
    private boolean replyLoadOk = true; // 评论是否加载成功
    /**
     * Saved from each response so a tab switch can restore the pull view's load-more setting for
     * the tab being shown.
     */
    private boolean topicHasMore = false; // 话题下一页
    private boolean replyHasMore = false; // 评论下一页
    /**
     * Distances from the avatar's resting position to the title, measured after layout;
     * updateHeaderTransform multiplies them by the scroll ratio.
     */
    private int titleOffsetX = 0;
    private int titleOffsetY = 0;

    /**
     * States passed to showState; each one except FINISH also turns off load-more.
     */
    public enum LoadState {LOADING, FAILED, NODATA, FINISH,}

    /**
     * Moves and shrinks the avatar toward the title bar as the ratio y grows. With the pivot at
     * the top-left corner, y = 0 leaves it in place at full size, y = 0.5 moves it half the
     * measured offsets with scale about 0.614, and y = 1 moves it the full offsets with scale
     * about 0.227.
     */
    private void updateHeaderTransform(float y) {
        com.nineoldandroids.view.ViewHelper.setPivotX(avatarFrame, 0);
        com.nineoldandroids.view.ViewHelper.setPivotY(avatarFrame, 0);
        com.nineoldandroids.view.ViewHelper.setTranslationX(avatarFrame, -titleOffsetX * y);
        com.nineoldandroids.view.ViewHelper.setTranslationY(avatarFrame, -titleOffsetY * y);
        float scale = 1 - 0.77272725f * y;
        // A negative y, when the header is pulled below its start, would give a scale above 1, so
        // the scale is left unchanged then while the translation still applies.
        if (scale <= 1) {
            com.nineoldandroids.view.ViewHelper.setScaleX(avatarFrame, scale);
            com.nineoldandroids.view.ViewHelper.setScaleY(avatarFrame, scale);
        }

        // Buttons and counts start fading as soon as a tenth of the collapse distance is scrolled;
        // the guards inside both methods make repeated calls do nothing.
        if (y > 0.1) {
            hideHeaderViews();
        } else {
            showHeaderViews();
        }

    }

    /**
     * Maps the server's follow status to the button label, icon and followed flag. 1 is followed,
     * 2 is mutual, and 0 or any other value falls to the default unfollowed case, which
     * unattentUser relies on by passing 0.
     */
    private void setFollowState(int attentStatus) {
        switch (attentStatus) {
            default: // 未关注
                followed = false;
                followView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_add_follow, 0, 0, 0);
                followView.setText("关注");
                break;

            case 1: // 已关注
                followed = true;
                followView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_has_follow, 0, 0, 0);
                followView.setText("已关注");
                break;

            case 2: // 相互关注
                followed = true;
                followView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_each_follow, 0, 0, 0);
                followView.setText("相互关注");
                break;
        }
    }

    /**
     * Turns the scroll position into a collapse ratio and drives the title fade and header
     * transform from it. The header is found by the tag set in initViews; when it has been
     * recycled out of view the lookup returns null and the header is drawn fully collapsed.
     */
    private void handleScroll(RecyclerView rv, int dx, int dy) {

        View headView = rv.findViewWithTag("header_view");

        // Computed lazily because the header has no measured height until the list has laid it
        // out; the zero check below keeps the division from running while it is still unset.
        if (headerHeight == 0) { // 如果header的高度是0，则设置它的值。
            headerHeight = headerView.getMeasuredHeight() - UiUtils.dpToPx(204);
        }
        LogUtils.log("alden ***** dy ****: " + dy);
        LogUtils.log("alden headViewHeight: " + headerHeight);
        if (headView != null) { // 当头部view显示的时候
            if (headerHeight == 0) {
                return;
            }
            // The header's top goes negative as the list scrolls up, so negating it gives the
            // scrolled distance: a top of -300 gives downY = 300.
            int downY = -headView.getTop(); // 取出负值
            // The verification badge is visible only while the header sits at its starting
            // position.
            if (downY > 0) { // 已经上移
                authBgView.setVisibility(View.GONE);
                authStatusView.setVisibility(View.GONE);
            } else {
                authBgView.setVisibility(View.VISIBLE);
                authStatusView.setVisibility(View.VISIBLE);
            }
            // Collapse ratio, 0 at rest and 1 when fully collapsed. For example, headerHeight 600
            // and downY 450 give y = 0.75, which is still on the fade-out side because fade-in
            // needs y above 0.75.
            float y = (float) downY / headerHeight;
            // 标题动画
            if (headerView.getMeasuredHeight() - downY <= (titleBg.getLayoutParams().height + UiUtils.dpToPx(36))
                    && titleShown) {
                headAnimBg.setAlpha(1.0f);
                titleBg.setAlpha(1.0f);
            } else if (y > 0.75) { // 显示动画
                // Fade in the title text and the header's title-bar backdrop over 200ms; the real
                // title bar background turns opaque only when that fade ends.
                if (!titleShown) {
                    com.nineoldandroids.animation.ObjectAnimator.ofFloat(titleView, "alpha", new float[]{0.0f, 1.0f}).setDuration(200L).start();
                    com.nineoldandroids.animation.ObjectAnimator headAnimBgAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(headAnimBg, "alpha", new float[]{0.0f, 1.0f});
                    headAnimBgAnim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            titleBg.setAlpha(1);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }
                    });
                    headAnimBgAnim.setDuration(200L).start();
                    // The avatar mask is hidden while the collapsed title is shown, but only when
                    // an avatar exists, since loadUserHome leaves the mask hidden for users
                    // without one.
                    if (!TextUtils.isEmpty(userHome.avatar)) {
                        maskView.setVisibility(View.GONE);
                    }
                    titleShown = true;
                }
            } else if (y <= 0.75 && y >= 0 && titleShown) { // 隐藏动画
                titleBg.setAlpha(0.0f);
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(titleView, "alpha", new float[]{1.0f, 0.0f}).setDuration(200L).start();
                com.nineoldandroids.animation.ObjectAnimator headAnimBgAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(headAnimBg, "alpha", new float[]{1.0f, 0.0f});
                headAnimBgAnim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }
                });
                headAnimBgAnim.setDuration(200L).start();
                if (!TextUtils.isEmpty(userHome.avatar)) {
                    maskView.setVisibility(View.VISIBLE);
                }
                titleShown = false;
            }
            // 更新头部
            LogUtils.log("alden ratio: " + y);
            // Below 0.9 the ratio is used as is. Between 0.9 and 1 a scroll step of 10 pixels or
            // more snaps straight to the collapsed pose so a fast fling does not stop just short
            // of it, and anything beyond 1 is clamped.
            if (y < 0.9) {
                updateHeaderTransform(y);
            } else if (y <= 1) {
                if (dy >= 10) {
                    y = 1;
                }
                updateHeaderTransform(y);
            } else {
                updateHeaderTransform(1);
            }

        } else {
            updateHeaderTransform(1);
        }
    }

    /**
     * Shows one child of the status view for the given state after hiding all children. type says
     * which list asked: 0 for topics, 1 for replies and 2 for the banned case, which matches
     * neither tab check in NODATA.
     */
    private void showState(final LoadState state, int type) {
        if (stateView != null) {
            stateView.setVisibility(View.VISIBLE);
            UiUtils.hideChildren(stateView);
            switch (state) {
                case LOADING:
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (loadingTextView.getVisibility() != View.VISIBLE) {
                        loadingTextView.setVisibility(View.VISIBLE);
                    }
                    pullView.setLoadMoreEnable(false);
                    break;
                case FAILED:
                    if (errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    pullView.setLoadMoreEnable(false);
                    break;
                case NODATA:
                    // An empty result is shown only if its tab is still checked, so an empty reply
                    // page that returns after switching to topics shows no message.
                    if (type == 0 && topicTab.isChecked()) { // 话题--没数据
                        noDataView.setVisibility(View.VISIBLE);
                        noDataImage.setImageResource(R.mipmap.ic_empty_topic);
                        pullView.setLoadMoreEnable(false);
                        noDataText.setText("TA还没有发布过话题哦～");
                        break;
                    } else if (type == 1 && replyTab.isChecked()) {
                        noDataView.setVisibility(View.VISIBLE);
                        pullView.setLoadMoreEnable(false);
                        noDataImage.setImageResource(R.mipmap.ic_empty_reply);
                        noDataText.setText("TA还没有发布过回复哦～");
                        break;
                    }
                    // Reached when neither tab branch broke out, including type 2; for a user with
                    // banStatus -1 it shows the permanent-ban message, and otherwise the status
                    // view stays visible with every child hidden.
                    if (userHome.banStatus == -1) {
                        noDataView.setVisibility(View.VISIBLE); // 此处不会与上面冲突
                        pullView.setLoadMoreEnable(false);
                        noDataImage.setImageResource(R.mipmap.ic_empty_ban);
                        noDataText.setText("该用户已被管理员永久禁言～");
                    }
                    break;
                case FINISH:
                    stateView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the avatar again as a drawable, blurs it with radius 25 and sets it as the header
     * background. The blurred bitmap is kept in blurBitmap so onDestroy can recycle it.
     */
    private void loadBlurBackground(String avatar) { // 背景加载好之后，进行高斯模糊
        headBgView = (ImageView) headerView.findViewById(R.id.iv_head_bg);
        imageLoader.load(avatar, new RequestCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                super.onSuccess(result);
                Bitmap sourceBitmap = BlurUtils.toBitmap(result);
                blurBitmap = BlurUtils.blur(PersonalHomepageActivity.this, sourceBitmap,
                        25.0f);
                if (blurBitmap != null) {
                    headBgView.setImageBitmap(blurBitmap);
                }
            }
        });
    }

    /**
     * Fetches one page of the user's topics; nothing is requested while the user is banned.
     * loadMode 2 asks for the next page with the more_params saved from the previous response, and
     * any other mode sends null params for the first page. The response object merges the page and
     * returns how many items were added, which tells the adapter what to insert.
     */
    private void loadTopics(final int loadMode) {
        if (userHome.banStatus != -1) {
            HashMap<String, String> params = loadMode == 2 ? topicResponse.more_params : null;
            ForumApi.getInstance().listUserTopics(uid, params, new RequestCallback<TopicListResponse>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showState(LoadState.LOADING, 0);
                }

                @Override
                public void onSuccess(TopicListResponse results) {
                    super.onSuccess(results);
                    topicLoadOk = true;
                    // FINISH is shown first and replaced with NODATA only if the merged list turns
                    // out empty.
                    showState(LoadState.FINISH, 0);
                    int insertedCount = topicResponse.refresh(loadMode, results);
                    if (topicResponse.isListEmpty()) {
                        showState(LoadState.NODATA, 0);
                    } else {
                        topicItems = topicResponse.getList();
                        topicAdapter.updateList(topicItems, insertedCount);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    topicLoadOk = false;
                    showState(LoadState.FAILED, 0);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Only a footer load-more (mode 2) leaves the pull view's footer spinner
                    // running, so only it is completed here; the more flag is applied and saved
                    // for tab switches on every outcome.
                    if (loadMode == 2) {
                        pullView.onFooterRefreshComplete();
                    }
                    pullView.setLoadMoreEnable(topicResponse.more);
                    topicHasMore = topicResponse.more;
                }
            });
        }
    }

    /**
     * Fetches one page of the user's replies with the same modes and merge steps as loadTopics.
     * There is no ban check here, so callers check banStatus before calling it.
     */
    private void loadReplies(final int loadMode) {
        // Created on first use so the reply tab has an empty adapter to attach while the first
        // page is loading; showReplyTab attaches it to the list after this call.
        if (replyAdapter == null) { // 设置空数据源
            replyItems = new ArrayList<>();
            replyAdapter = new ReplyWithYuanTieAdapter(PersonalHomepageActivity.this, replyItems);
            recyclerView.setAdapter(replyAdapter);
        }
        HashMap<String, String> params = loadMode == 2 ? replyResponse.more_params : null;
        ForumApi.getInstance().listUserComments(uid, params, new RequestCallback<ReplyWithYuantieListResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                showState(LoadState.LOADING, 1);
            }

            @Override
            public void onSuccess(ReplyWithYuantieListResponse results) {
                super.onSuccess(results);
                replyLoadOk = true;
                showState(LoadState.FINISH, 1);
                int insertedCount = replyResponse.refresh(loadMode, results);
                if (replyResponse.isListEmpty()) {
                    showState(LoadState.NODATA, 1);
                } else {
                    replyItems = replyResponse.getList();
                    replyAdapter.updateList(replyItems, insertedCount);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                replyLoadOk = false;
                showState(LoadState.FAILED, 0);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadMode == 2) {
                    pullView.onFooterRefreshComplete();
                }
                pullView.setLoadMoreEnable(replyResponse.more);
                replyHasMore = replyResponse.more;
            }
        });
    }

    /**
     * Fades out the header buttons and counts over 150ms once per collapse, guarded by
     * buttonsHidden. The button that fades depends on the viewer: the edit button on one's own
     * page, the follow actions on someone else's, the admin badge for an admin profile, and the
     * ban button only when the viewer is a forum admin.
     */
    private void hideHeaderViews() { // 隐藏按钮
        if (!buttonsHidden) {
            if (!uid.equals(UserManager.getInstance().getCurrentUser().uid)) { // 点击是否是自己
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(contactActionView, "alpha", new float[]{1.0f, 0.0f}).setDuration(150L).start();
            } else {
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(editView, "alpha", new float[]{1.0f, 0.0f}).setDuration(150L).start();
            }

            if (userHome.isAdmin == 1) {
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(adminView, "alpha", new float[]{1.0f, 0.0f}).setDuration(150L).start();
            } else { // 自己是否是管理员
                if (UserManager.getInstance().getCurrentUser().isBBsAdmin) {
                    com.nineoldandroids.animation.ObjectAnimator.ofFloat(silenceView, "alpha", new float[]{1.0f, 0.0f}).setDuration(150L).start();
                }
            }
            // 隐藏
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(nameView, "alpha", new float[]{1.0f, 0.0f}).setDuration(150L).start();
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(followNumView, "alpha", new float[]{1.0f, 0.0f}).setDuration(150L).start();
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(fansNumView, "alpha", new float[]{1.0f, 0.0f}).setDuration(150L).start();
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(centerView, "alpha", new float[]{1.0f, 0.0f}).setDuration(150L).start();

            buttonsHidden = true;
        }
    }

    /**
     * Mirror of hideHeaderViews that fades the same views back in, choosing them by the same
     * rules.
     */
    private void showHeaderViews() { // 显示按钮
        if (buttonsHidden) {
            if (!uid.equals(UserManager.getInstance().getCurrentUser().uid)) { // 点击是否是自己
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(contactActionView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150L).start();
            } else {
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(editView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150L).start();
            }

            if (userHome.isAdmin == 1) {
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(adminView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150L).start();
            } else { // 自己是否是管理员
                if (UserManager.getInstance().getCurrentUser().isBBsAdmin) {
                    com.nineoldandroids.animation.ObjectAnimator.ofFloat(silenceView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150L).start();
                }
            }
            // 显示
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(nameView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150L).start();
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(followNumView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150L).start();
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(fansNumView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150L).start();
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(centerView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150L).start();
            buttonsHidden = false;
        }
    }

    /**
     * Builds the loading, error and empty views inside the header and keeps references for
     * showState. Tapping the error view reloads the first page of whichever tab is checked.
     */
    private void initStateView() {
        stateView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_status, null);
        headerView.addView(stateView); // 添加到头部
        loadingView = stateView.findViewById(R.id.loading_process_dialog_progressBar);
        loadingTextView = stateView.findViewById(R.id.txtv_loading_text);
        errorView = stateView.findViewById(R.id.container_error);
        noDataView = stateView.findViewById(R.id.container_no_data);
        noDataImage = (ImageView) stateView.findViewById(R.id.iv_no_data);
        noDataText = (TextView) stateView.findViewById(R.id.tv_no_data);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 加载按所点击的tab加载
                if (topicTab.isChecked()) {
                    loadTopics(1);
                } else {
                    loadReplies(1);
                }
            }
        });
    }

    /**
     * Fetches the profile and fills the header from it; this runs on open, after a failed load is
     * reloaded, and after a UserUpdateEvent. On success it rebuilds the topic adapter, returns to
     * the topic tab and loads the first topic page, unless the user is banned.
     */
    private void loadUserHome() {
        ForumApi.getInstance().getUserHome(this.uid, new ResponseCallback<UserHome>(pullView) {
            @Override
            public void onStart() {
                super.onStart();
                // The title bar stays opaque while loading and turns transparent once the header
                // has content to show beneath it.
                titleBg.setAlpha(1);
            }

            @Override
            public void onSuccess(UserHome result) {
                super.onSuccess(result);
                titleBg.setAlpha(0);
                avatarFrame.setVisibility(View.VISIBLE);
                userHome = result;
                nameView.setText(result.nickName);
                titleView.setText(result.nickName);
                // The title's x position is read 100ms later, after the new name has been laid
                // out, because avatarFrame and titleView positions are not final at this point.
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleOffsetX = (int) (avatarFrame.getX() - titleView.getX() + UiUtils.dpToPx(25));
                    }
                }, 100);
                // The label is two characters plus a space, so the span from index 3 enlarges only
                // the number: for a count of 12 the text has length 5 and the span covers indexes
                // 3 to 5.
                SpannableString spannableString = new SpannableString("关注 " + result.attentCount);
                spannableString.setSpan(new RelativeSizeSpan(1.16f), 3, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                followNumView.setText(spannableString);
                spannableString = new SpannableString("粉丝 " + result.fansCount);
                spannableString.setSpan(new RelativeSizeSpan(1.16f), 3, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                fansNumView.setText(spannableString);
                // A banned user's avatar is not shown: the default image stays, no blurred
                // background is made and the mask is hidden.
                if (!TextUtils.isEmpty(result.avatar) && userHome.banStatus != -1) { // 头像
                    imageLoader.load(userHeaderView, result.avatar, R.mipmap.ic_user_default);
                    imageLoader.load(headerRealView, result.avatar, R.mipmap.ic_user_default);
                    loadBlurBackground(result.avatar);
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }

                if (result.isAdmin == 1) { // 马甲判断
                    adminView.setVisibility(View.VISIBLE);
                } else {
                    adminView.setVisibility(View.GONE);
                }

                if (result.isIdentify) { // 实名认证
                    authStatusView.setText("实名");
                    authStatusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_auth_success, 0, 0, 0);
                } else {
                    authStatusView.setText("未实名");
                    authStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // On one's own page the avatar opens the picker unless the user is banned, and the
                // edit button replaces the follow and ban actions.
                if (uid.equals(UserManager.getInstance().getCurrentUser().uid)) { // 是自己，就显示编辑并隐藏禁言和关注操作
                    silenceView.setVisibility(View.GONE);
                    contactActionView.setVisibility(View.GONE);
                    editView.setVisibility(View.VISIBLE);
                    headerRealView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (userHome.banStatus == -1) {
                                UiUtils.showToast(PersonalHomepageActivity.this, "禁言中无法修改头像");
                            } else {
                                avatarPicker.onClick();
                            }
                            // 编辑头像事件
                            StatService.trackCustomKVEvent(PersonalHomepageActivity.this, "JkyPersonalHomepageEditAvatar", null);
                        }
                    });
                } else { // 不是自己，显示关注状态和禁言
                    setFollowState(result.attentStatus);
                    // The ban button is only offered to a forum-admin viewer and never on an admin
                    // profile. banStatus 0 means not banned; -1 and any other value show the
                    // banned label.
                    if (result.isAdmin == 0 && UserManager.getInstance().getCurrentUser().isBBsAdmin) { // 马甲不显示禁言
                        silenceView.setVisibility(View.VISIBLE);
                        silenceView.setClickable(true);
                        switch (result.banStatus) {
                            case -1: // 已禁言
                                silenceView.setText("已禁言");
                                break;

                            case 0: // 设置禁言
                                silenceView.setText("设置禁言");
                                break;

                            default:
                                silenceView.setText("已禁言");
                                break;
                        }
                    } else {
                        silenceView.setVisibility(View.GONE);
                    }

                }

                // A new list and adapter are built on every profile load, so a reload drops the
                // topics already shown and starts again from the first page.
                topicItems = new ArrayList<>();
                topicAdapter = new TopicListAdapter2(PersonalHomepageActivity.this, topicItems, 1);

                // The clicked position indexes into topicItems or replyItems depending on the
                // checked tab, so the adapter attached to the list must match that tab.
                recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View view, int position, long id) {
                        if (topicTab.isChecked()) { // 话题详情页
                            openActivity(new Intent(PersonalHomepageActivity.this, TopicDetailActivity.class)
                                    .putExtra("topic_id", topicItems.get(position).id)
                                    .putExtra("is_from_circle", false), true);
                        } else { // 回复带猿贴列表
                            Reply reply = replyItems.get(position);
                            openActivity(new Intent(PersonalHomepageActivity.this, TopicDetailActivity.class)
                                    .putExtra("topic_id", reply.topicId)
                                    .putExtra("floor", reply.floor), true);
                        }
                    }
                });
                // A reload while the reply tab is open switches back to topics, since the topic
                // adapter is what gets attached next.
                if (replyTab.isChecked()) { // 重新加载时回到话题tab
                    replyTab.setChecked(false);
                    topicTab.setChecked(true);
                    showTopicTab();
                }
                recyclerView.setAdapter(topicAdapter);
                if (userHome.banStatus == -1) {
                    showState(LoadState.NODATA, 2);
                } else {
                    loadTopics(0); // 加载话题
                }

            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onReload() {
                super.onReload();
                loadUserHome();
            }
        });
    }

    /**
     * Measures the avatar's vertical distance to the title after the first layout pass, minus 6dp,
     * for use by updateHeaderTransform.
     */
    private void measureTitleOffset() {
        avatarFrame.post(new Runnable() {
            @Override
            public void run() {
                titleOffsetY = (int) (avatarFrame.getY() - titleView.getY() - UiUtils.dpToPx(6));
            }
        });
    }

    /**
     * Follows the user with a blocking loading dialog and sets the button from the status the
     * server returns, which may be 1 or 2. Posting MyAttentionChangeEvent lets other screens that
     * show follow lists refresh.
     */
    private void attentUser() {
        ForumApi.getInstance().attentUser(uid, new RequestCallback<AttentStatus>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PersonalHomepageActivity.this);
            }

            @Override
            public void onSuccess(AttentStatus results) {
                super.onSuccess(results);
                setFollowState(results.attentStatus);
                de.greenrobot.event.EventBus.getDefault().post(new MyAttentionChangeEvent());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PersonalHomepageActivity.this);
            }

            @Override
            public boolean ignoreDestroyed() {
                return true;
            }

        });
    }

    /**
     * Unfollows the user; the response body is not used and the button is set straight to the
     * unfollowed state.
     */
    private void unattentUser() {
        ForumApi.getInstance().unattentUser(uid, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PersonalHomepageActivity.this);
            }

            @Override
            public void onSuccess(String results) {
                super.onSuccess(results);
                // 取消关注
                setFollowState(0);
                de.greenrobot.event.EventBus.getDefault().post(new MyAttentionChangeEvent());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PersonalHomepageActivity.this);
            }

            @Override
            public boolean ignoreDestroyed() {
                return true;
            }
        });
    }

    /**
     * Switches the tab styling to topics and shows the state left by the last topic load without
     * fetching again. The saved adapter and load-more flag are put back since the list may have
     * been showing replies.
     */
    private void showTopicTab() {
        topicTab.setTextColor(getResources().getColor(R.color.tc9));
        replyTab.setTextColor(getResources().getColor(R.color.tc1));
        subscriptLeft.setVisibility(View.VISIBLE);
        subscriptRight.setVisibility(View.INVISIBLE);
        if (userHome.banStatus == -1) {
            showState(LoadState.NODATA, 2);
        } else {
            if (!topicLoadOk) {
                showState(LoadState.FAILED, 0);
            } else {
                if (topicItems.isEmpty()) {
                    showState(LoadState.NODATA, 0);
                } else {
                    showState(LoadState.FINISH, 0);
                }
            }
            if (topicAdapter != null) {
                recyclerView.setAdapter(topicAdapter);
                pullView.setLoadMoreEnable(topicHasMore); // 更新是否还有更多
            }
        }
    }

    /**
     * Switches the tab styling to replies. The first visit, with replyItems still null, and a
     * visit after a failed load both fetch the first page; otherwise the saved result is shown as
     * is.
     */
    private void showReplyTab() {
        topicTab.setTextColor(getResources().getColor(R.color.tc1));
        replyTab.setTextColor(getResources().getColor(R.color.tc9));
        subscriptLeft.setVisibility(View.INVISIBLE);
        subscriptRight.setVisibility(View.VISIBLE);
        if (userHome.banStatus == -1) {
            showState(LoadState.NODATA, 2);
        } else {
            if (replyItems == null) {
                loadReplies(0); // 第一次加载
            } else {
                if (!replyLoadOk) {
                    loadReplies(0); // 失败重新加载
                } else {
                    if (replyItems.isEmpty()) {
                        showState(LoadState.NODATA, 1);
                    } else {
                        // Hides the status view directly, which has the same effect as showState
                        // with FINISH.
                        stateView.setVisibility(View.GONE);
                    }
                }
            }
            if (replyAdapter != null) {
                recyclerView.setAdapter(replyAdapter);
                pullView.setLoadMoreEnable(replyHasMore);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);
        uid = getIntent().getStringExtra("uid");
        topicResponse = new TopicListResponse();
        replyResponse = new ReplyWithYuantieListResponse();
        avatarPicker = new AvatarPicker(this, headerRealView);
        loadUserHome(); // 展开页面的时候必须加载的信息
        // 页面曝光 -- 个人中心详情页
        HashMap<String, String> params = new HashMap<>();
        // Page-view log for the profile, with the viewed user's id as its parameter.
        params.put("register", uid);
        ActionTracker.logPage("page_jkq_grzy", params);
    }

    @Override
    protected void initViews() {

        // Replaces the base title bar with one drawn over the header, wires the header into the
        // list and registers the scroll handler that animates it.
        setContentView(R.layout.activity_pesonal_homepage);
        // 标题栏
        titleBar.setVisibility(View.GONE); // 隐藏标题栏
        titleBarLayout = findViewById(R.id.ll_title_bar); // 代替标题栏
        titleBg = findViewById(R.id.bg_title_bar);
        titleView = (TextView) findViewById(R.id.tv_bar_title);
        titleView.setAlpha(0);
        backButton = (ImageView) findViewById(R.id.iv_back);
        silenceView = (TextView) findViewById(R.id.tv_silence);
        avatarFrame = (FrameLayout) findViewById(R.id.frame_avatar);
        authBgView = (ImageView) findViewById(R.id.iv_auth_bg);
        authStatusView = (TextView) findViewById(R.id.tv_auth_status);
        headerRealView = (CircleImageView) findViewById(R.id.iv_user_header_real);

        // 头部控件初始化
        headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_personal_home_head, null, false);
        // handleScroll finds the header by this tag to tell whether it is still on screen.
        headerView.setTag("header_view");
        headMainView = (ViewGroup) headerView.findViewById(R.id.rl_head_main);
        headAnimBg = headerView.findViewById(R.id.bg_head_anim_with_title_bar);
        headAnimBg.setAlpha(0);
        // 状态栏透明时，加上状态栏的高度
        if (ScreenUtils.isTranslucentStatus(this)) {
            int barHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height) + ScreenUtils.getStatusBarHeight();
            titleBg.getLayoutParams().height = barHeight;
            titleBarLayout.getLayoutParams().height = barHeight;
            titleBg.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
            titleBarLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
            View space = headerView.findViewById(R.id.space);
            space.getLayoutParams().height = ScreenUtils.getStatusBarHeight();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarFrame.getLayoutParams();
            params.setMargins(0, UiUtils.dpToPx(72) + ScreenUtils.getStatusBarHeight(), 0, 0);
        }

        userHeaderView = (CircleImageView) headerView.findViewById(R.id.iv_user_header);
        maskView = headerView.findViewById(R.id.mask_view);
        nameView = (TextView) headerView.findViewById(R.id.tv_user_name);
        centerView = headerView.findViewById(R.id.coordinate_center);
        followNumView = (TextView) headerView.findViewById(R.id.tv_follow_num);
        fansNumView = (TextView) headerView.findViewById(R.id.tv_fans_num);
        contactActionView = headerView.findViewById(R.id.ll_contact_action);
        followView = (TextView) headerView.findViewById(R.id.tv_follow);
        adminView = headerView.findViewById(R.id.tv_is_admin);
        topicTab = (RadioButton) headerView.findViewById(R.id.rb_tab_topic);
        replyTab = (RadioButton) headerView.findViewById(R.id.rb_tab_reply);
        subscriptLeft = headerView.findViewById(R.id.subscript_left);
        subscriptRight = headerView.findViewById(R.id.subscript_right);
        editView = (ImageView) headerView.findViewById(R.id.iv_user_edit);
        // 设置点击事件
        backButton.setOnClickListener(this);
        silenceView.setOnClickListener(this);
        followView.setOnClickListener(this);
        followNumView.setOnClickListener(this);
        fansNumView.setOnClickListener(this);
        topicTab.setOnClickListener(this);
        replyTab.setOnClickListener(this);
        editView.setOnClickListener(this);
        UiUtils.setPressFeedback(followView);

        initStateView();
        // 初始化PullView
        pullView = (PullToRefreshView) findViewById(R.id.pull_view);
        // Pulling down is disabled; only footer load-more is used, and it loads the next page
        // (mode 2) of the checked tab.
        pullView.setRefreshEnable(false); // 不支持下拉刷新
        pullView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (topicTab.isChecked()) {
                    loadTopics(2);
                } else {
                    loadReplies(2);
                }
            }
        });
        // 初始化RecyclerView
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHeaderView(headerView);


        measureTitleOffset();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleScroll(recyclerView, dx, dy);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 头像选择返回的结果
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3001:
                    avatarPicker.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back: // 返回
                finish();
                break;

            // Opens the ban settings with isBan true for any non-zero banStatus; userHome is null
            // until the profile has loaded, so the tap is ignored then.
            case R.id.tv_silence: // 禁言
                if (userHome != null) {
                    boolean isBan = userHome.banStatus != 0;
                    BanToPostSettingActivity.start(this, userHome.uid, isBan, userHome.avatar, userHome.nickName, userHome.babyAge);
                }
                break;

            case R.id.iv_user_edit: // 编辑
                Intent intent = new Intent(this, NickNameEditActivity.class);
                intent.putExtra("nickname", userHome.nickName);
                startActivity(intent);
                StatService.trackCustomKVEvent(this, "JkyPersonalHomepageEditName", null);
                break;

            case R.id.tv_follow_num: // 关注列表
                openActivity(new Intent(this, MyAttentionActivity.class).putExtra("otherid", uid), true);
                StatService.trackCustomKVEvent(this, "JkyPersonalHomepageAttention", null);
                break;

            case R.id.tv_fans_num: // 粉丝列表
                openActivity(new Intent(this, MyFansActivity.class).putExtra("otherid", uid), true);
                StatService.trackCustomKVEvent(this, "JkyPersonalHomepageFans", null);
                break;

            // Toggles the follow state: followed, as set by setFollowState, picks unfollow or
            // follow.
            case R.id.tv_follow:// 关注
                if (followed) {
                    unattentUser();
                } else {
                    attentUser();
                }
                StatService.trackCustomKVEvent(this, "JkyPersonalHomepagePlusAttention", null);
                break;

            case R.id.rb_tab_topic:
                showTopicTab();
                StatService.trackCustomKVEvent(this, "JkyPersonalHomepageTopics", null);
                break;

            case R.id.rb_tab_reply:
                showReplyTab();
                StatService.trackCustomKVEvent(this, "JkyPersonalHomepageReply", null);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        System.gc();
    }

    /**
     * EventBus handler for a change to this user's ban status. A ban copies the shown lists into
     * the caches and clears them; lifting the ban copies the caches back into empty lists.
     * Afterwards the checked tab is refreshed, and it is reloaded from the server when the user
     * was banned before and its list is still empty.
     */
    public void onEvent(IsBanEvent event) { // 平台账号设置禁言，取消禁言
        // The old status is kept so the end of the method can tell that the user was just
        // unbanned.
        int oldBanStatus = userHome.banStatus;
        userHome.banStatus = event.banStatus;

        if (event.banStatus == 0) {
            silenceView.setText("设置禁言");
        } else {
            silenceView.setText("已禁言");
        }
        if (event.banStatus == -1) { // 禁言
            if (topicItems != null) {
                // A cache is filled only while it is empty, so a second ban, when the shown list
                // is already empty, keeps the first copy.
                if (!topicItems.isEmpty() && topicCache.isEmpty()) {
                    topicCache.addAll(topicItems);
                }
                topicItems.clear();
                topicAdapter.notifyDataSetChanged();
            }

            if (replyItems != null) {
                if (!replyItems.isEmpty() && replyCache.isEmpty()) {
                    replyCache.addAll(replyItems);
                }
                replyItems.clear();
                replyAdapter.notifyDataSetChanged();
            }

        } else { // 开禁
            // The lists are only refilled here; the tab refresh below reattaches the adapter,
            // which makes the list redraw with the restored items.
            if (topicItems != null && topicItems.isEmpty() && !topicCache.isEmpty()) {
                topicItems.addAll(topicCache);
            }
            if (replyItems != null && replyItems.isEmpty() && !replyCache.isEmpty()) {
                replyItems.addAll(replyCache);
            }
        }

        if (topicTab.isChecked()) {
            if (oldBanStatus == -1 && topicItems != null && topicItems.isEmpty()) {
                loadTopics(0);
            } else {
                showTopicTab();
            }
        }

        if (replyTab.isChecked()) {
            if (oldBanStatus == -1 && replyItems != null && replyItems.isEmpty()) {
                loadReplies(0);
            } else {
                showReplyTab();
            }
        }
    }

    /**
     * A profile edit elsewhere reloads the whole profile, which also rebuilds the topic list and
     * returns to the topic tab.
     */
    public void onEvent(UserUpdateEvent event) {
        loadUserHome(); // 重新加载用户信息
    }
}
