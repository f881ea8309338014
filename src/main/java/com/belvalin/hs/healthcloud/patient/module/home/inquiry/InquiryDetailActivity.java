/*
 * Shows one inquiry: a header with the question text, the asker's sex and age, up to three photo
 * thumbnails and an answer count, followed by a list of doctors' answers. loadInquiry fetches the
 * detail by the id from the intent, both at start and on pull-to-refresh. showInquiry then fills
 * the header and either creates or refreshes the answer adapter. Tapping an answer opens
 * ReaskActivity for that answer, and a PumpSuccessEvent closes the screen.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoViewActivity;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QuestionApi;
import com.belvalin.hs.healthcloud.patient.entity.InquiryDetailInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.PumpSuccessEvent;

import java.util.ArrayList;
import java.util.List;

public class InquiryDetailActivity extends BaseActivity {
    private PullToRefreshView pullRefreshView;

    private BaseRecyclerView recyclerView;

    /**
     * Created on the first successful load and reused for every later refresh.
     */
    private InquiryDetailAdapter adapter;

    private String inquiryId;

    private TextView dateText;

    private TextView descText;

    private TextView commentCountText;

    private LinearLayout commentLayout;

    private TextView genderText;

    private TextView ageText;

    private TextView closedText;

    private LinearLayout closedLayout;

    private CircleImageView topicImg0;

    private CircleImageView topicImg1;

    private CircleImageView topicImg2;

    private LinearLayout imgsLayout;

    private ImageLoader imageLoader;

    @Override
    protected void initData(Bundle bundle) {
        // Used as the key for loading and passed to ReaskActivity as questionid.
        inquiryId = getIntent().getStringExtra("id");
        imageLoader = new ImageLoader(this);
        loadInquiry(0);
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("咨询详情");
        setContentView(R.layout.activity_inquiry_detail);
        // The header is inflated without a parent and then handed to the list as its header view.
        View root = LayoutInflater.from(this).inflate(R.layout.layout_inquiry_detail_head, null);
        // bindHeaderViews also looks up pullRefreshView and recyclerView in the activity layout,
        // so it must run after setContentView and before those fields are used below.
        bindHeaderViews(root);
        recyclerView.setHeaderView(root);
        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadInquiry(1);
            }
        });
        // Only pull-down refresh is used; the answer list has no paging.
        pullRefreshView.setLoadMoreEnable(false);
    }

    private void bindHeaderViews(View headerView) {
        dateText = (TextView) headerView.findViewById(R.id.tv_ago);
        descText = (TextView) headerView.findViewById(R.id.tv_desc);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_count);
        genderText = (TextView) headerView.findViewById(R.id.tv_gender);
        ageText = (TextView) headerView.findViewById(R.id.tv_age);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment);
        closedText = (TextView) findViewById(R.id.tv_closed);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        closedLayout = (LinearLayout) findViewById(R.id.ll_closed);
        topicImg0 = (CircleImageView) headerView.findViewById(R.id.iv_topic_img0);
        topicImg1 = (CircleImageView) headerView.findViewById(R.id.iv_topic_img1);
        topicImg2 = (CircleImageView) headerView.findViewById(R.id.iv_topic_img2);
        imgsLayout = (LinearLayout) headerView.findViewById(R.id.ll_imgs_content);
        // Three equal squares fill the screen width minus two XL and two L. For example, a 1080 px
        // screen with XL 48 and L 24 gives (1080 - 96 - 48) / 3 = 312 px. Integer division can
        // leave up to 2 px unused.
        int itemWidth = (ScreenUtils.getScreenWidth() - 2 * getResources().getDimensionPixelSize(R.dimen.XL) - 2 * getResources().getDimensionPixelSize(R.dimen.L)) / 3;
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        // Only the first two thumbnails get the L right margin, which gives exactly two gaps; the
        // last uses its own params without a margin.
        itemParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.L);
        topicImg0.setLayoutParams(itemParams);
        topicImg1.setLayoutParams(itemParams);
        topicImg2.setLayoutParams(lastParams);
    }

    /**
     * 设置点击事件
     */
    private void setPhotoClick(View img, final int position, final List<String> photoList) {
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is copied at click time, so the viewer receives every photo, including
                // any beyond the three thumbnails.
                ArrayList<String> photoUrlList = new ArrayList<String>();
                for (String url : photoList) {
                    photoUrlList.add(url);
                }
                PhotoViewActivity.start(InquiryDetailActivity.this, photoUrlList, position);
            }
        });
    }

    private void bindInquiry(InquiryDetailInfo info) {
        dateText.setText(info.date);
        descText.setText(info.content);
        // This count text is replaced below when answer groups exist, and with none the whole row
        // is hidden.
        commentCountText.setText(String.format("%s回答", info.answerCount));
        if (info.group == null || info.group.isEmpty()) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            commentCountText.setText(String.format("有%d位医生回答问题", info.group.size()));
        }
        if (TextUtils.isEmpty(info.sex)) {
            genderText.setVisibility(View.GONE);
        } else {
            genderText.setVisibility(View.VISIBLE);
            genderText.setText(info.sex);
        }
        if (TextUtils.isEmpty(info.age)) {
            ageText.setVisibility(View.GONE);
        } else {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(String.format("%s岁", info.age));
        }

        List<String> photoList = new ArrayList<String>();
        // contentImgs is a comma-separated list. For example, "a,b,c,d" gives four entries, and
        // only the first three get thumbnails.
        if (!TextUtils.isEmpty(info.contentImgs)) {
            String[] photos = info.contentImgs.split(",");
            for (String photo : photos)
                photoList.add(photo);
        }
        if (photoList == null || photoList.isEmpty()) {
            imgsLayout.setVisibility(View.GONE);
        } else {
            imgsLayout.setVisibility(View.VISIBLE);
            // One or two photos hide the unused thumbnails, and three or more show all three.
            if (photoList.size() == 1) {
                topicImg0.setVisibility(View.VISIBLE);
                topicImg1.setVisibility(View.GONE);
                topicImg2.setVisibility(View.GONE);
                imageLoader.load(topicImg0, photoList.get(0), ImageLoader.ImageSize.SMALL);
            } else if (photoList.size() == 2) {
                topicImg0.setVisibility(View.VISIBLE);
                topicImg1.setVisibility(View.VISIBLE);
                topicImg2.setVisibility(View.GONE);
                imageLoader.load(topicImg0, photoList.get(0), ImageLoader.ImageSize.SMALL);
                imageLoader.load(topicImg1, photoList.get(1), ImageLoader.ImageSize.SMALL);
            } else {
                topicImg0.setVisibility(View.VISIBLE);
                topicImg1.setVisibility(View.VISIBLE);
                topicImg2.setVisibility(View.VISIBLE);
                imageLoader.load(topicImg0, photoList.get(0), ImageLoader.ImageSize.SMALL);
                imageLoader.load(topicImg1, photoList.get(1), ImageLoader.ImageSize.SMALL);
                imageLoader.load(topicImg2, photoList.get(2), ImageLoader.ImageSize.SMALL);
            }
            // Click handlers are set on all three views; hidden views cannot be tapped, and each
            // visible one opens the viewer at its own index.
            setPhotoClick(topicImg0, 0, photoList);
            setPhotoClick(topicImg1, 1, photoList);
            setPhotoClick(topicImg2, 2, photoList);
        }
    }

    private void showInquiry(InquiryDetailInfo model) {
        bindInquiry(model);
        // Status "3" shows the closed banner, and any other value hides it.
        closedLayout.setVisibility("3".equals(model.status) ? View.VISIBLE : View.GONE);
        if (adapter == null) {
            // Sex and age are given only when the adapter is first built; later refreshes pass
            // just the new answer group.
            adapter = new InquiryDetailAdapter(this, model.group, model.sex, model.age);
            adapter.setOnAnswerClickListener(reaskListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(model.group);
        }
    }

    public void loadInquiry(int state) {
        // state is handed to ResponseCallback: 0 for the first load and for retries, 1 for
        // pull-to-refresh.
        new QuestionApi().loadQuestionDetail(inquiryId, new ResponseCallback<InquiryDetailInfo>(this, state) {
            @Override
            public void onSuccess(InquiryDetailInfo model) {
                super.onSuccess(model);
                if (model == null) {
                    // A null reply shows the empty state instead of binding the header and list.
                    showEmpty(true);
                } else {
                    showInquiry(model);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh animation in onFinish, after success and failure alike.
                pullRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadInquiry(0);
            }
        });
    }

    private InquiryDetailAdapter.OnAnswerClickListener reaskListener = new InquiryDetailAdapter.OnAnswerClickListener() {
        @Override
        public void onAnswerClick(InquiryDetailInfo.AnswerInfo answerInfo) {
            Intent intent = new Intent(InquiryDetailActivity.this, ReaskActivity.class);
            intent.putExtra("questionid", inquiryId);
            // answer_info is added only for a non-null answer.
            if (answerInfo != null) {
                intent.putExtra("answer_info", answerInfo);
            }
            startActivity(intent);
        }
    };

    @Override
    protected boolean requiresLogin() {
        // Viewing an inquiry always requires a logged-in user.
        return true;
    }

    public void onEvent(PumpSuccessEvent event) {
        // Guarded so that a screen already closing is not finished a second time.
        if (!isFinishing()) {
            finish();
        }
    }
}
