/*
 * Screen for reporting either a topic or a reply, received as the serializable extras "topic" and
 * "reply"; when both are present, the topic wins. initData reads titleView, so initView must have
 * run before it. The screen loads a map of report reasons from ForumApi and turns each entry into
 * a tappable row. Picking a row stores its key in reportType and enables submit. Submitting calls
 * reportTopic or reportComment and closes the screen on success. Every request is tagged with the
 * activity and cancelled in onDestroy.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.entity.Reply;
import com.belvalin.hs.healthcloud.patient.entity.TopicItem;
import com.belvalin.hs.healthcloud.patient.view.AnimRadioButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 圈子 举报
 */
public class ReportActivity extends BaseActivity {

    /**
     * titleView, contentLayout, reportLayout and submitButton are bound in initView and used by
     * initData, bindReportOptions and the click handlers.
     */
    private TextView titleView;
    private LinearLayout contentLayout;
    private LinearLayout reportLayout;
    private Button submitButton;

    /**
     * Rows' radio buttons, kept in display order so that index i matches the row tagged with
     * position i.
     */
    private List<AnimRadioButton> radioButtons = new ArrayList<>();

    private Reply reply;
    private TopicItem topic;
    /**
     * Key of the chosen reason; it stays null until a row with a non-empty key is tapped.
     */
    private String reportType;

    @Override
    protected void initData(Bundle state) {
        reply = (Reply) getIntent().getSerializableExtra("reply");
        topic = (TopicItem) getIntent().getSerializableExtra("topic");
        // With neither extra the screen closes at once and no reasons are requested.
        if (reply == null && topic == null) {
            finish();
        } else {
            String title;
            if (topic != null) {
                // Title for a topic report; the span below colours only the nickname part.
                title = "你举报的是楼主 " + topic.nickName + " 的话题";
            } else {
                title = "你举报的是 " + reply.floor + "楼 " + reply.nickName + " 的评论";
            }
            // The span offsets below are tied to the literal prefixes and suffixes above, so
            // changing the wording needs new offsets. Topic with nickName "Ann": title "你举报的是楼主
            // Ann 的话题" has length 15, and span 7..12 covers " Ann ". Reply with floor 3 and
            // nickName "Ann": length 16, and span 5..13 covers " 3楼 Ann ".
            SpannableString spanString = new SpannableString(title);
            if (topic != null) {
                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tc1)),
                        7, title.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tc1)),
                        5, title.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(spanString);
            // Reasons are requested only when there is something to report.
            loadReportOptions();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bbs_report);

        titleBar.setTitle("举报");

        titleView = (TextView) findViewById(R.id.tv_report_title);
        contentLayout = (LinearLayout) findViewById(R.id.ll_report_content);
        reportLayout = (LinearLayout) findViewById(R.id.rg_report);
        submitButton = (Button) findViewById(R.id.btn_report);
        // Submit stays disabled until a reason with a non-empty key has been chosen, so reportType
        // is set whenever submit can be pressed.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topic is checked first, the same precedence initData uses for the title.
                if (topic != null) {
                    submitTopicReport();
                } else if (reply != null) {
                    submitReplyReport();
                }
            }
        });
    }

    /**
     * Turns the map into [key, label] pairs sorted by key as strings, so the order is
     * lexicographic: for example "10" sorts before "2". Each pair becomes an inflated row whose
     * tag is its position and whose radio button's tag is the key.
     */
    private void bindReportOptions(final Map<String, String> reportOptions) {
        List<String[]> options = new ArrayList<>();
        for (String key : reportOptions.keySet()) {
            options.add(new String[]{key, reportOptions.get(key)});
        }
        Collections.sort(options, new Comparator<String[]>() {
            @Override
            public int compare(String[] lhs, String[] rhs) {
                return lhs[0].compareTo(rhs[0]);
            }
        });

        int position = 0;
        for (String[] option : options) {
            RelativeLayout optionLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_bbs_report, reportLayout, false);
            TextView text = (TextView) optionLayout.findViewById(R.id.tv_report);
            AnimRadioButton button = (AnimRadioButton) optionLayout.findViewById(R.id.arb_report);
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the radio button is the second child of the item_bbs_report root. If
                    // it is missing, the selection and reportType stay unchanged, but the tracking
                    // event below still fires.
                    AnimRadioButton currentButton = (AnimRadioButton) ((RelativeLayout) v).getChildAt(1);
                    if (currentButton != null) {
                        int size = radioButtons.size();
                        for (int i = 0; i < size; i++) {
                            AnimRadioButton button = radioButtons.get(i);
                            // The tapped row's position tag picks which button becomes visible and
                            // checked; all the others are hidden and unchecked.
                            if ((int) v.getTag() == i) {
                                button.setVisibility(View.VISIBLE);
                                button.setChecked(true);
                            } else {
                                button.setVisibility(View.INVISIBLE);
                                button.setChecked(false);
                            }
                        }

                        // An empty key leaves both reportType and the submit button as they were.
                        String type = (String) currentButton.getTag();
                        if (!TextUtils.isEmpty(type)) {
                            reportType = type;
                            submitButton.setEnabled(true);
                        }
                    }
                    //SDK埋点 用kv的格式，代表评论的类型，直接上传选中的type值
                    Properties prop = new Properties();
                    // Sends the current reportType, which can still be an earlier choice if the
                    // tapped row had no usable key.
                    prop.setProperty("type", reportType);
                    StatService.trackCustomKVEvent(ReportActivity.this, "JkyReportCommentType", prop);
                }
            });

            // Adds the row position to the layout's id, so each inflated radio button gets a
            // different id; for example, the third row gets base id + 2.
            button.setId( ( (button.getId())+position) );
            button.setTag(option[0]);
            optionLayout.setTag(position);

            radioButtons.add(button);

            text.setText(option[1]);
            reportLayout.addView(optionLayout);
            // Dividers go between rows only. The map size equals the number of pairs, so the last
            // row gets none.
            if(position != reportOptions.size()-1 ){
                View view = LayoutInflater.from(this).inflate(R.layout.common_divider, reportLayout, false);
                reportLayout.addView(view);
            }
            position++;
        }
    }

    private void loadReportOptions() {
        // The ResponseCallback is given contentLayout, and onReload repeats the whole request. The
        // request tag lets onDestroy cancel it.
        ForumApi.getInstance().getReportReasons(new ResponseCallback<Map<String, String>>(contentLayout) {
            @Override
            public void onSuccess(Map<String, String> result) {
                super.onSuccess(result);
                bindReportOptions(result);
            }

            @Override
            public void onReload() {
                super.onReload();
                loadReportOptions();
            }
        }).setTag(this);
    }

    private void submitReplyReport() {
        // reportType is non-null here, because submit is only enabled after a key has been stored.
        ForumApi.getInstance().reportComment(reply.commentId, reportType, new ReportSubmitCallback()).setTag(this);
    }

    private void submitTopicReport() {
        ForumApi.getInstance().reportTopic(topic.id, reportType, new ReportSubmitCallback()).setTag(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity before the base class tears down, so no
        // callback reaches a destroyed screen.
        ForumApi.getInstance().cancelRequest(this);
        super.onDestroy();
    }

    /**
     * Shared by both submit paths: a loading dialog covers the request, and the screen closes only
     * when the inherited success flag is set by the time onFinish runs.
     */
    class ReportSubmitCallback extends RequestCallback<String> {

        @Override
        public void onStart() {
            super.onStart();
            UiUtils.showLoadingDialog(ReportActivity.this, "举报中...");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            UiUtils.dismissLoadingDialog(ReportActivity.this);
            if (success) {
                finish();
            }
        }
    }

}
