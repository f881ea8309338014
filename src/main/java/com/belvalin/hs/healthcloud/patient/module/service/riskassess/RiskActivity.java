/*
 * Runs a risk questionnaire as a ViewPager of 20 fragments. The page flow is driven by handler
 * messages whose obj is the current page index: each branch pushes the next page index onto
 * StepStack, and the pager then moves to the top of the stack. Answers collect in the static
 * assessment, so they outlive any one activity instance. Profile values from the "risk2Init" extra
 * or from getPreData let the flow skip pages that are already answered. The last page submits
 * through AssessmentApi and opens RiskResultActivity, and back navigation pops the stack.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import de.greenrobot.event.EventBus;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AssessmentApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Object;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyMemberUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.RiskResultEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RiskActivity extends BaseActivity {

    /**
     * Scratch field for getStepTitle; holds the last title it built.
     */
    public String title;

    /**
     * 风险评估结果对象
     */
    public Risk2Result result;

    /**
     * 风险评估提交对象
     */
    public static Risk2Object assessment = new Risk2Object();

    /**
     * Stack of visited page indexes; its top is the page the pager should show.
     */
    public StepStack stepper = new StepStack();

    private Risk2ViewPager pager;

    private AssessmentApi riskService;

    /**
     * Guards the final submit: cleared after submitAssessment is called and set true again in the
     * request's onFinish, so repeated step-19 messages do not send twice.
     */
    private boolean canSubmit = true;

    /**
     * Maps indexes 1–19 to title resources, then fills two format arguments with a pronoun. An
     * index outside 1–19 reuses the title left by the previous call.
     */
    public String getStepTitle(int index) {
        switch (index) {
            case 1:
                title = getResources().getString(R.string.risk_title_1);
                break;
            case 2:
                title = getResources().getString(R.string.risk_title_2);
                break;
            case 3:
                title = getResources().getString(R.string.risk_title_3);
                break;
            case 4:
                title = getResources().getString(R.string.risk_title_4);
                break;
            case 5:
                title = getResources().getString(R.string.risk_title_5);
                break;
            case 6:
                title = getResources().getString(R.string.risk_title_6);
                break;
            case 7:
                title = getResources().getString(R.string.risk_title_7);
                break;
            case 8:
                title = getResources().getString(R.string.risk_title_8);
                break;
            case 9:
                title = getResources().getString(R.string.risk_title_9);
                break;
            case 10:
                title = getResources().getString(R.string.risk_title_10);
                break;
            case 11:
                title = getResources().getString(R.string.risk_title_11);
                break;
            case 12:
                title = getResources().getString(R.string.risk_title_12);
                break;
            case 13:
                title = getResources().getString(R.string.risk_title_13);
                break;
            case 14:
                title = getResources().getString(R.string.risk_title_14);
                break;
            case 15:
                title = getResources().getString(R.string.risk_title_15);
                break;
            case 16:
                title = getResources().getString(R.string.risk_title_16);
                break;
            case 17:
                title = getResources().getString(R.string.risk_title_17);
                break;
            case 18:
                title = getResources().getString(R.string.risk_title_18);
                break;
            case 19:
                title = getResources().getString(R.string.risk_title_19);
                break;
        }
        // "您" is used when the assessment is for oneself and either no family uid was passed or it
        // equals the current user's uid; every other case uses "TA".
        if (assessment.isOneself.equals("1")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("MEASURE_FAMILY_UID"))) {
                if (getIntent().getStringExtra("MEASURE_FAMILY_UID").equals(UserManager.getInstance().getCurrentUser().uid)) {
                    title = String.format(title, "您", "您");
                } else title = String.format(title, "TA", "TA");
            } else title = String.format(title, "您", "您");
        } else title = String.format(title, "TA", "TA");
        return title;
    }


    /**
     * msg.obj must be an Integer page index; the cast and unboxing fail for any other object.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = (Integer) msg.obj;

            // For oneself with a prefilled result, a gender that is empty or "0" still leads to
            // page 1; otherwise the flow jumps to the first empty profile field. E.g. gender "1",
            // age "40" and empty height push 3.
            if (index == 0) {
                if (assessment.isOneself.equals("1") && null != result) {
                    if (!TextUtils.isEmpty(result.gender) && !"0".equals(result.gender)) {
                        //有性别数据，则显示下一页
                        if (TextUtils.isEmpty(result.age)) {
                            stepper.push(2);
                        } else if (TextUtils.isEmpty(result.height)) {
                            stepper.push(3);
                        } else if (TextUtils.isEmpty(result.weight)) {
                            stepper.push(4);
                        } else if (TextUtils.isEmpty(result.waist)) {
                            stepper.push(5);
                        } else
                            stepper.push(6);
                    } else {
                        stepper.push(1);
                    }
                } else {
                    stepper.push(1);
                }

            } else if (1 == index) {
                if (assessment.isOneself.equals("1") && null != result) {
                    // From index 1 on, null or an empty string counts as missing, as with the
                    // isEmpty checks at index 0.
                    if (TextUtils.isEmpty(result.age)) {
                        stepper.push(2);
                    } else if (TextUtils.isEmpty(result.height)) {
                        stepper.push(3);
                    } else if (TextUtils.isEmpty(result.weight)) {
                        stepper.push(4);
                    } else if (TextUtils.isEmpty(result.waist)) {
                        stepper.push(5);
                    } else stepper.push(6);
                } else {
                    stepper.push(2);
                }
            } else if (2 == index) {
                // Indexes 2–4 repeat the same chain starting from the next field; with height,
                // weight and waist all present, page 2 leads straight to page 6.
                if (assessment.isOneself.equals("1") && null != result) {
                    if (TextUtils.isEmpty(result.height)) {
                        stepper.push(3);
                    } else if (TextUtils.isEmpty(result.weight)) {
                        stepper.push(4);
                    } else if (TextUtils.isEmpty(result.waist)) {
                        stepper.push(5);
                    } else stepper.push(6);
                } else {
                    stepper.push(3);
                }
            } else if (3 == index) {
                if (assessment.isOneself.equals("1") && null != result) {
                    if (TextUtils.isEmpty(result.weight)) {
                        stepper.push(4);
                    } else if (TextUtils.isEmpty(result.waist)) {
                        stepper.push(5);
                    } else stepper.push(6);
                } else {
                    stepper.push(4);
                }
            } else if (4 == index) {
                if (assessment.isOneself.equals("1") && null != result) {
                    if (TextUtils.isEmpty(result.waist)) {
                        stepper.push(5);
                    } else stepper.push(6);
                } else {
                    stepper.push(5);
                }
            } else if (index >= 5 && index <= 12) {
                stepper.push(index + 1);
            } else if (13 == index) {
                if (assessment.isOneself.equals("1") && null != result) {
                    // With no prefilled pressure, the flow goes to page 14 to ask for it.
                    if (TextUtils.isEmpty(result.pressure)) {
                        stepper.push(14);
                    } else {
                        // With no hypertension relatives ("0") and a pressure inside the range
                        // isNormalPressure accepts, page 15 is skipped and its answer is preset to
                        // "2".
                        if (assessment.hypertensionRelatives.equals("0") && isNormalPressure(result.pressure)) {
                            assessment.takeAntihypertensiveDrugs = "2";
                            stepper.push(16);
                        } else stepper.push(15);
                    }
                } else {
                    stepper.push(14);
                }
            } else if (14 == index) {
                // This check uses the pressure just entered into assessment, not the prefilled
                // result.
                if (assessment.hypertensionRelatives.equals("0") && isNormalPressure(assessment.pressure)) {
                    assessment.takeAntihypertensiveDrugs = "2";
                    stepper.push(16);
                } else stepper.push(15);
            } else if (15 == index) {
                stepper.push(16);
            } else if (16 == index) {
                stepper.push(17);
            } else if (17 == index) {
                // Gender "1" skips page 18 and presets femaleMedicalHistory to "4"; any other
                // value goes to page 18.
                if (assessment.gender.equals("1")) {
                    stepper.push(19);
                    assessment.femaleMedicalHistory = "4";
                } else stepper.push(18);
            } else if (18 == index) {
                stepper.push(19);
            } else if (19 == index) {
                if (canSubmit) {
                    riskService = new AssessmentApi();
                    final String familyUid = getIntent().getStringExtra("MEASURE_FAMILY_UID");
                    // A family uid forces isOneself to "1". The submit uid is that family uid when
                    // present, else the current user's uid.
                    if (!TextUtils.isEmpty(familyUid))
                        assessment.isOneself = "1";

                    riskService.submitAssessment(TextUtils.isEmpty(familyUid) ? UserManager.getInstance().getCurrentUser().uid : familyUid, assessment, new RequestCallback<Risk2Result>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            UiUtils.showLoadingDialog(RiskActivity.this);
                        }

                        @Override
                        public void onSuccess(Risk2Result data) {
                            super.onSuccess(data);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // Only for a guest who answered for oneself: the result gets a
                            // month/day label, where getMonth is zero-based and so needs +1, plus
                            // a yyyy-MM-dd date. It is saved locally, and the assessment is stored
                            // in preferences under "risk2Object".
                            if (!UserManager.getInstance().isLoggedIn()) {
                                if (assessment.isOneself.equals("1")) {
                                    Date date = new Date();
                                    data.assesstime = (date.getMonth() + 1) + "月" + date.getDate() + "日";
                                    data.assesstime_guest = sdf.format(new Date());
                                    AssessmentApi.getInstance().saveRisk2Result(data);
                                    PreferenceUtils.putObject(BaseApp.getInstance(),
                                            "risk2Object",
                                            assessment);
                                }
                            }

                            if(assessment.isOneself.equals("1")) {
                                EventBus.getDefault().post(new RiskResultEvent());
                            }

                            if (!TextUtils.isEmpty(familyUid)) {
                                EventBus.getDefault().post(new FamilyMemberUpdateEvent(familyUid));
                            }

                            Intent intent = new Intent(RiskActivity.this, RiskResultActivity.class);
                            Bundle bundle = new Bundle();
                            // Overwrites assesstime with the yyyy-MM-dd form before it is passed
                            // to the result page.
                            data.assesstime = sdf.format(new Date());
                            bundle.putSerializable("risk2Result", data);
                            bundle.putString("homeOrResultPage", "resultPage");
                            // key_isself is set true only when isOneself is not "1".
                            if (!"1".equals(assessment.isOneself)) {
                                bundle.putBoolean("key_isself", Boolean.TRUE);
                            }
                            bundle.putString("homeOrResultPage", "resultPage");
                            bundle.putBoolean("FROM_QUESTION", true);
                            bundle.putString("MEASURE_FAMILY_UID", familyUid);
                            bundle.putString("from", getIntent().getStringExtra("from"));
                            intent.putExtras(bundle);
                            openActivity(intent, !TextUtils.isEmpty(familyUid));
                            finish();

                        }

                        @Override
                        public void onFinish() {
                            // Reset here rather than only on success, so a failed request allows
                            // another submit.
                            canSubmit = true;
                            UiUtils.dismissLoadingDialog(RiskActivity.this);
                            super.onFinish();
                        }
                    });
                    canSubmit = false;
                }
            }

            // Runs after every branch; for index 19 nothing is pushed, so the pager stays on the
            // current top.
            pager.setCurrentItem(stepper.getCurrent());
            super.handleMessage(msg);
        }
    };

    // true for "0" and for a "systolic/diastolic" pair strictly inside 90-140 / 60-90
    public boolean isNormalPressure(String p) {
        try {
            if (!TextUtils.isEmpty(p)) {
                if (!"0".equals(p)) {
                    // "120/80" passes. "140/80" fails because both bounds are exclusive. "120" has
                    // no second part, so pArr[1] throws and the catch returns false, as it does
                    // for non-numeric parts.
                    String[] pArr = p.split("/");
                    int high = Integer.parseInt(pArr[0]);
                    int low = Integer.parseInt(pArr[1]);
                    if (high >= 140 || high <= 90) return false;
                    if (low >= 90 || low <= 60) return false;
                }
            } else return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        String uid = UserManager.getInstance().getCurrentUser().uid;
        // The profile is prefetched only when a "from" extra is present.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            AssessmentApi.getInstance().getPreData(loadCallback);
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionTracker.logClick("page_fxpg_fxpgdyt", "button_fh");
            // More than one recorded page means there is a step to return to; otherwise the
            // activity closes.
            if (stepper.size() > 1) {
                goBackStep();
            } else {
                finish();
            }
        }
    };

    /**
     * Copies the fetched profile into assessment, marks it as oneself, and jumps to the first
     * empty field. If all six are present, nothing is pushed and the pager stays where it was.
     */
    RequestCallback<Risk2Result> loadCallback = new RequestCallback<Risk2Result>() {

        @Override
        public void onStart() {
            super.onStart();
            UiUtils.showLoadingDialog(RiskActivity.this, "加载中");
        }

        @Override
        public void onSuccess(Risk2Result data) {
            super.onSuccess(data);
            if (data != null) {
                result = data;
                assessment.isOneself = "1";
                assessment.gender = data.gender;
                assessment.age = data.age;
                assessment.height = data.height;
                assessment.weight = data.weight;
                assessment.waist = data.waist;
                assessment.pressure = data.pressure;
                if (TextUtils.isEmpty(data.gender)) {
                    stepper.push(1);
                    pager.setCurrentItem(1);
                } else if (TextUtils.isEmpty(data.age)) {
                    stepper.push(2);
                    pager.setCurrentItem(2);
                } else if (TextUtils.isEmpty(data.height)) {
                    stepper.push(3);
                    pager.setCurrentItem(3);
                } else if (TextUtils.isEmpty(data.weight)) {
                    stepper.push(4);
                    pager.setCurrentItem(4);
                } else if (TextUtils.isEmpty(data.waist)) {
                    stepper.push(5);
                    pager.setCurrentItem(5);
                } else if (TextUtils.isEmpty(data.pressure)) {
                    stepper.push(6);
                    pager.setCurrentItem(6);
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            UiUtils.dismissLoadingDialog(RiskActivity.this);
        }
    };


    @Override
    public void initViews() {
        setContentView(R.layout.activity_risk2);
        titleBar.setTitle("风险评估");
        titleBar.setLeftClickListener(backClickListener);
        titleBar.addAction(new TitleBar.TitleBarAction2("放弃") {
            @Override
            public void onClick(View view) {
                ActionTracker.logClick("page_fxpg_fxpgdyt", "button_fq");
                finish();
            }
        });
        // The "risk2Init" extra seeds the profile fields; when it is absent or null they are set
        // to "". With no extras at all, the static object keeps whatever it already held.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("risk2Init")) {
                result = (Risk2Result) bundle.getSerializable("risk2Init");
                if (result != null) {
                    assessment.gender = result.gender;
                    assessment.age = result.age;
                    assessment.height = result.height;
                    assessment.weight = result.weight;
                    assessment.waist = result.waist;
                    assessment.pressure = result.pressure;
                } else {
                    assessment.gender = "";
                    assessment.age = "";
                    assessment.height = "";
                    assessment.weight = "";
                    assessment.waist = "";
                    assessment.pressure = "";
                }
            } else {
                assessment.gender = "";
                assessment.age = "";
                assessment.height = "";
                assessment.weight = "";
                assessment.waist = "";
                assessment.pressure = "";
            }

        }
        pager = (Risk2ViewPager) findViewById(R.id.viewPager);
        // List order defines the page indexes that the handler and stepper use: index 0 is
        // RiskQuestionFragment and index 19 is RiskQuestionPage20.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RiskQuestionFragment());
        fragments.add(new RiskGenderFragment());
        fragments.add(new RiskQuestionPage03());
        fragments.add(new RiskQuestionPage04());
        fragments.add(new RiskQuestionPage05());
        fragments.add(new RiskQuestionPage06());
        fragments.add(new DiabetesRelativeFragment());
        fragments.add(new HypertensionRelativeFragment());
        fragments.add(new StrokeRelativeFragment());
        fragments.add(new RiskQuestion9Fragment());
        fragments.add(new RiskSmokingFragment());
        fragments.add(new RiskEatHabitsFragment());
        fragments.add(new RiskTasteFragment());
        fragments.add(new RiskSportFragment());
        fragments.add(new BloodPressureFragment());
        fragments.add(new AntihypertensiveFragment());
        fragments.add(new DyslipidemiaFragment());
        fragments.add(new MedicalHistoryFragment());
        fragments.add(new FemaleMedicalHistoryFragment());
        fragments.add(new RiskQuestionPage20());

        pager.setOffscreenPageLimit(1);

        pager.setAdapter(new RiskPagerAdapter(getSupportFragmentManager(), fragments));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page that implements RiskStepCallback gets onComplete.
                if (fragments.get(position) instanceof RiskStepCallback) {
                    ((RiskStepCallback) fragments.get(position)).onComplete();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With a family uid the flow starts on page 1 and skips page 0. Page 0 is never pushed, so
        // the stack size counts only later pages.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("MEASURE_FAMILY_UID"))) {
            stepper.push(1);
            pager.setCurrentItem(1);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages whose what is 0, so no step runs against a destroyed activity.
        handler.removeMessages(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stepper.size() > 1) {
                goBackStep();
                // super is not called here, so the activity stays open while there are steps to
                // pop.
                return false;
            } else return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBackStep() {
        // Callers pop only when more than one entry exists, so the stack never empties here. E.g.
        // [1, 2, 3] becomes [1, 2] with current 2.
        stepper.pop();
        pager.setCurrentItem(stepper.getCurrent());
    }

    class StepStack {

        /**
         * Page indexes in push order; separate from the outer activity's fields.
         */
        private ArrayList<Integer> history = new ArrayList<>();

        private int current;

        public int getCurrent() {
            return current;
        }

        public void push(int i) {
            history.add(i);
            current = i;
        }

        public void pop() {
            history.remove(history.size() - 1);
            // If the list became empty, current would keep the popped value.
            if (history.size() > 0)
                current = history.get(history.size() - 1);
        }

        public int size() {
            return history.size();
        }
    }

}
