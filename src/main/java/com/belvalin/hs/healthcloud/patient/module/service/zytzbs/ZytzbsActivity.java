/*
 * Runs a 33-question questionnaire one question at a time, using the question list from
 * PatientApi. Each pick in the radio group records the option number (1 to 5) and adds it to a
 * comma-separated answer string. It then advances the index and shows the next question. On
 * question 33 the counter row gives way to a finish button. Finish adds the last answer and opens
 * ZytzbsjgActivity with the answers and the family uid. initLayout binds the views. initData must
 * then show the first question before attaching listeners, so that the first clearCheck runs with
 * no listener attached.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PatientApi;
import com.belvalin.hs.healthcloud.patient.entity.Question;

import java.util.ArrayList;
import java.util.List;

public class ZytzbsActivity extends BaseActivity {
    private TextView questionNumText,questionText;
    RadioGroup optionGroup;
    RadioButton option1Radio,option2Radio,option3Radio,option4Radio,option5Radio;
    private Button finishButton;
    private List<Question> questions = new ArrayList<>();
    private LinearLayout countLayout;
    /**
     * 1-based number of the question on screen. It moves from 1 up to 33 and stops there.
     */
    private int questionIndex = 1;
    /**
     * One option digit per answered question, joined by commas, for example "3,1,5".
     */
    private String answers="";
    /**
     * Most recent pick. On question 33 it is only added to answers when finish is pressed.
     */
    private String currentAnswer="";
    @Override
    protected void initData(Bundle savedInstanceState) {

        questions = PatientApi.getInstance().getQuestions();
        showQuestion();
        bindListeners();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_zytzbs);
        titleBar.setTitle("中医体质辨识");
        bindViews();

    }

    protected void bindViews() {
        questionNumText = (TextView) findViewById(R.id.tv_timu_num);
        questionText = (TextView) findViewById(R.id.tv_timu);
        option1Radio=(RadioButton) findViewById(R.id.rg_rb1);
        option2Radio=(RadioButton) findViewById(R.id.rg_rb2);
        option3Radio=(RadioButton) findViewById(R.id.rg_rb3);
        option4Radio=(RadioButton) findViewById(R.id.rg_rb4);
        option5Radio=(RadioButton) findViewById(R.id.rg_rb5);
        optionGroup=(RadioGroup) findViewById(R.id.rg_zytzbs);
        countLayout=(LinearLayout) findViewById(R.id.ll_title_count);
        finishButton=(Button) findViewById(R.id.btn_finish);
    }
    private void bindListeners() {
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // showQuestion calls clearCheck from inside this listener, which calls the
                // listener again with no button checked. This guard skips that nested call.
                if(group.getCheckedRadioButtonId()!=-1) {
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.rg_rb1:
                            currentAnswer="1";
                            break;
                        case R.id.rg_rb2:
                            currentAnswer="2";
                            break;
                        case R.id.rg_rb3:
                            currentAnswer="3";
                            break;
                        case R.id.rg_rb4:
                            currentAnswer="4";
                            break;
                        case R.id.rg_rb5:
                            currentAnswer="5";
                            break;
                    }
                    // For questions 1 to 32 the pick is stored, and question 33's pick is held
                    // back. After question 32 the string has 32 values, and finish adds the 33rd.
                    if(questionIndex==1) {
                        answers=currentAnswer;
                    }else {
                        if(questionIndex<33) {
                            answers = answers + "," + currentAnswer;
                        }
                    }
                    if(questionIndex<33) {
                        questionIndex++;
                        showQuestion();
                        countLayout.setVisibility(View.VISIBLE);
                        finishButton.setVisibility(View.GONE);
                    }
                    // When the pick on question 32 moves to 33, showQuestion has just cleared the
                    // group, so this reads -1. The finish button therefore only appears after a
                    // pick on question 33 itself.
                    if(questionIndex==33&&group.getCheckedRadioButtonId()!=-1){
                        countLayout.setVisibility(View.GONE);
                        finishButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new pick on question 33 overwrites currentAnswer, so only the last one is
                // added here.
                answers=answers+","+currentAnswer;
                Intent intent=new Intent(ZytzbsActivity.this,ZytzbsjgActivity.class);
                // FROME_FAMILY is true exactly when the launching intent carried a non-empty
                // MEASURE_FAMILY_UID.
                intent.putExtra("FROME_FAMILY",!TextUtils.isEmpty(getIntent().getStringExtra("MEASURE_FAMILY_UID")));
                intent.putExtra("MEASURE_FAMILY_UID",getIntent().getStringExtra("MEASURE_FAMILY_UID"));
                intent.putExtra("answer",answers);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showQuestion() {
        Question question = new Question();
        // The list must hold at least questionIndex entries. An index outside 1 to 33 leaves an
        // empty Question.
        if (questionIndex > 0 && questionIndex < 34) {
            question = questions.get(questionIndex - 1);
        }

        // Clears the previous pick so it does not carry over to the new question.
        optionGroup.clearCheck();
        // Pads single digits, so 7 shows as "07/" and 12 as "12/".
        if(questionIndex<10) {
            questionNumText.setText("0"+questionIndex + "/");
        }else {
            questionNumText.setText(questionIndex + "/");
        }
        if (question != null && question.getTitle() != null) {
            String str = question.getTitle();
            // Colours from the first "(" through the first ")" inclusive, which is why end + 1 is
            // used. For "ab(cd)", start is 2 and end is 5, so characters 2 to 5 are coloured.
            int start = str.indexOf("(");
            int end = str.indexOf(")");
            // Highlight the parenthesised part of the title
            if (start != -1 && end != -1) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.tc4));
                ssb.setSpan(span2, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionText.setText(ssb);
            } else {
                questionText.setText(question.getTitle());
            }
            // Each question must carry at least five options, or get throws
            // IndexOutOfBoundsException.
            option1Radio.setText(question.getOptions().get(0));
            option2Radio.setText(question.getOptions().get(1));
            option3Radio.setText(question.getOptions().get(2));
            option4Radio.setText(question.getOptions().get(3));
            option5Radio.setText(question.getOptions().get(4));
        }

    }
}
