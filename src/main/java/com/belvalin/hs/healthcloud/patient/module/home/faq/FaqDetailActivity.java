/*
 * Shows one question and its doctor answers, looked up by the question_id extra. A header view
 * holds the question's time, text, answer count and the patient's gender and age, and it sits
 * above a list whose rows come from FaqDetailAdapter. loadDetail fetches the detail through
 * FaqApi. Its callback fills the header through showDetail and the rows through showAnswers, and
 * it ends any pull-to-refresh. Pulling down reloads with mode 1, and load more is turned off.
 */
package com.belvalin.hs.healthcloud.patient.module.home.faq;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FaqApi;
import com.belvalin.hs.healthcloud.patient.entity.FaqDetailInfo;

public class FaqDetailActivity extends BaseActivity {

    private PullToRefreshView pullToRefreshView;
    private BaseRecyclerView recyclerView;
    private FaqDetailAdapter adapter;

    private TextView askerTimeView;
    private TextView descView;
    private TextView commentCountView;
    private TextView genderView;
    private TextView ageView;
    private LinearLayout commentLayout;

    private String questionId;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The id is read once and reused by every later loadDetail call, including refresh and
        // reload. A missing extra leaves it null, and it is passed to loadFaqDetail unchanged.
        questionId = getIntent().getStringExtra("question_id");
        loadDetail(0);
    }

    @Override
    protected void initView() {
        titleBar.setTitle("问答详情");
        setContentView(R.layout.activity_faq_detail);
        // Inflated with no parent so it can be handed to the list as its header view.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_faq_detail_head, null);
        // Must run after setContentView, because it also looks up the pull view and the list in
        // the activity layout, not only in the header.
        bindViews(headView);
        recyclerView.setHeaderView(headView);

        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadDetail(1);
            }
        });
        // Only the header refresh is used here, and no footer listener is set.
        pullToRefreshView.setLoadMoreEnable(false);
    }

    private void bindViews(View headView) {
        askerTimeView = (TextView) headView.findViewById(R.id.tv_ago);
        descView = (TextView) headView.findViewById(R.id.tv_desc);
        commentCountView = (TextView) headView.findViewById(R.id.tv_comment_count);
        genderView = (TextView) headView.findViewById(R.id.tv_gender);
        ageView = (TextView) headView.findViewById(R.id.tv_age);
        commentLayout = (LinearLayout) headView.findViewById(R.id.ll_comment);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
    }

    private void showDetail(FaqDetailInfo response) {
        askerTimeView.setText(response.asker_time);
        descView.setText(response.ask_content);
        // Sets a default text such as "3回答" from comment_count. When doctor answers exist, the
        // else branch below replaces it; for example, two answers give "有2位医生回答问题".
        commentCountView.setText(String.format("%s回答", response.comment_count));
        // A null answer list is treated like an empty one, and both hide the answer section of the
        // header.
        if (response.doctor_answers == null || response.doctor_answers.isEmpty()) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            commentCountView.setText(String.format("有%d位医生回答问题", response.doctor_answers.size()));
        }
        if (TextUtils.isEmpty(response.gender)) {
            genderView.setVisibility(View.GONE);
        } else {
            genderView.setVisibility(View.VISIBLE);
            // Gender "1" shows 男, and any other non-empty value shows 女.
            genderView.setText("1".equals(response.gender) ? "男" : "女");
        }
        if (TextUtils.isEmpty(response.age)) {
            ageView.setVisibility(View.GONE);
        } else {
            ageView.setVisibility(View.VISIBLE);
            // An age of "30" is shown as "30岁".
            ageView.setText(String.format("%s岁", response.age));
        }
    }

    private void showAnswers(FaqDetailInfo response) {
        showDetail(response);
        // The adapter is built once with the first response's gender and age. Later refreshes pass
        // only the new answer list, so those two values stay as they were first loaded.
        if (adapter == null) {
            adapter = new FaqDetailAdapter(this, response.doctor_answers, response.gender, response.age);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setData(response.doctor_answers);
        }
    }

    // mode: 0 first load, 1 pull to refresh
    public void loadDetail(final int mode) {
        FaqApi api = new FaqApi();
        api.loadFaqDetail(questionId, new ResponseCallback<FaqDetailInfo>(this, mode) {

            @Override
            public void onSuccess(FaqDetailInfo response) {
                super.onSuccess(response);
                // A null body shows the empty state and leaves the header and list as they were.
                if (response == null) {
                    showEmpty(true);
                } else {
                    showAnswers(response);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the header indicator whatever the mode, because this screen never starts a
                // footer load.
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onReload() {
                super.onReload();
                // Reload retries as a first load with mode 0, not as a refresh.
                loadDetail(0);
            }
        });
    }

}
