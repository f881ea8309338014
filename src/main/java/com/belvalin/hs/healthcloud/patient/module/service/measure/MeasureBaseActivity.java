/*
 * Provides the shared screen for entering one measurement: it builds the form from subclass hooks,
 * lets the user pick a date and submits the entry. initViews reads an optional history record from
 * the intent, fills a content area with measure groups or a header layout, then optionally adds a
 * threshold selector. Subclasses supply the presenter, the measure type and the request
 * parameters. submit validates, resolves which user the entry belongs to, sends the request and
 * posts update events on success. Editing an existing record keeps its date fixed, while a new
 * entry defaults to today.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.common.view.wheelview.DatePicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MeasureRequest;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyMemberUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.MeasureEvent;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureItemConfig;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasurePickerView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.timepoint.ThresholdSelector;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MeasureBaseActivity extends BaseActivity implements View.OnClickListener,
        DatePicker.DateSelectListener,
        MeasurePickerView.ThresholdListener {

    /**
     * Created in initData through createPresenter; this class only stores it.
     */
    protected MeasureAlgorithm presenter;
    protected TextView resultView;
    protected ViewGroup contentView;
    protected View extraView;

    protected TextView thresholdNameView;

    protected ScrollView scrollView;
    private DatePicker datePicker;
    protected LinearLayout customThresholdLayout;
    protected LinearLayout rootLayout;
    /**
     * Set from the "history" intent extra; it is non-null exactly when hasHistory is true.
     */
    protected MeasureHistoryEntity.History history;

    private TextView dateView;
    /**
     * Updated only by onDateChanged; submit reads the date from dateView, not from this field.
     */
    protected String dateText;
    private View submitView;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    protected String familyUid;

    /**
     * Read by the scroll view's touch listener on each touch and by addCustomView when sizing a
     * radio group, so it must be set before addCustomView runs.
     */
    private boolean touchLocked;

    /**
     * Keyed by the builder object that produced each group, so adding the same builder twice
     * replaces its earlier entry.
     */
    protected Map<Object, MeasureGroup> itemViews = new HashMap<Object, MeasureGroup>();

    protected boolean hasHistory = false;

    /**
     * Stays -1 unless hasTestPeriod returns true during initViews.
     */
    protected int testPeriod = -1;

    /**
     * Filled from the intent only after a successful submit, so it stays false until then.
     */
    protected boolean fromFamily = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = createPresenter();
    }

    @Override
    public void onThresholdSet(MeasureThresholdEntity result) {
    }

    @Override
    public void onDateChanged(Date date) {
        // A future pick is clamped to today: choosing any date after the current moment shows
        // today's date instead.
        if (date.after(new Date())) {
            dateText = dateFormat.format(new Date());
        } else {
            dateText = dateFormat.format(date);
        }
        dateView.setText(dateText);
    }

    @Override
    protected void initViews() {
        // With a history record the screen edits that record: its time is shown and the date row
        // gets no click listener, so the date cannot be changed.
        Serializable serializable = getIntent().getSerializableExtra("history");
        if (serializable != null) {
            history = (MeasureHistoryEntity.History) serializable;
            hasHistory = true;
        }
        setContentView(R.layout.measure);
        //提交表单
        submitView = titleBar.addAction(new TitleBar.TextAction(getString(R.string.submit)) {
            @Override
            public void performAction(View view) {
                submit();
            }
        });
        dateView = (TextView) findViewById(R.id.measure_date);
        if (hasHistory) {
            dateView.setText(history.time);
        } else {
            dateView.setText(dateFormat.format(new Date()));
        }
        //选择测量日期
        if (!hasHistory) {
            findViewById(R.id.measure_date_ll).setOnClickListener(this);
        }
        thresholdNameView = (TextView) findViewById(R.id.threshold_name);
        contentView = (ViewGroup) findViewById(R.id.measure_content_view);
        resultView = (TextView) findViewById(R.id.measure_result);
        scrollView = (ScrollView) findViewById(R.id.measure_scroll_view);
        rootLayout = (LinearLayout) findViewById(R.id.measure_root);
        datePicker = new com.belvalin.hs.healthcloud.common.view.wheelview
                .DatePicker(this,
                com.belvalin.hs.healthcloud.common.view.wheelview.DatePicker
                        .DatePickerType.YEAR_MONTH_DAY);
        datePicker.setOnDateSelectListener(this);
        if (!showResultView()) {
            resultView.setVisibility(View.GONE);
        }

        List<MeasureGroup.MeasureGroupBuilder> items = getItems();

        // A null or empty list falls back to getDefaultItem, and when that returns null,
        // addMeasureItem adds the header layout instead. Null entries in a non-empty list are
        // skipped.
        if (items == null || items.size() == 0) {
            addMeasureItem(getDefaultItem());
        } else {
            for (MeasureGroup.MeasureGroupBuilder item : items) {
                if (item != null) {
                    addMeasureItem(item);
                }
            }
        }

        if (hasTestPeriod()) {
            // For a history record an empty testPeriod counts as 0 and a non-numeric one throws
            // NumberFormatException; for a new entry the current period comes from IdCardUtils.
            testPeriod = hasHistory ? Integer.parseInt(TextUtils.isEmpty(history.testPeriod) ?
                    "0" :
                    history.testPeriod) : IdCardUtils.getCurrentTestPeriod().intValue();
        }

        View resultView = createResultView(getMeasureData());
        // The lock is set before addCustomView because that method reads touchLocked to decide how
        // to size a radio-group selector.
        setTouchLocked(shouldLockTouch());
        addCustomView(resultView);
    }

    private void setTouchLocked(boolean touchLocked) {
        this.touchLocked = touchLocked;
        // The listener reads the field at touch time, so a later change to touchLocked applies
        // without registering a new listener.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //返回true时拦截触摸 禁止滚动
                return !MeasureBaseActivity.this.touchLocked;
            }
        });
    }

    protected View createResultView(MeasureItemConfig measureItemConfig) {
        View resultView = null;
        // Without a config no selector is built and null is returned, which makes addCustomView do
        // nothing and leaves the threshold title unset.
        if (measureItemConfig != null) {
            thresholdNameView.setText(measureItemConfig.getTitle());
            MeasurePickerView selector = new ThresholdSelector(this);
            selector.setThresholdListener(this);
            resultView = selector.createView(measureItemConfig);
        }
        return resultView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.measure_date_ll: {//选择测量的日期
                datePicker.show();
                break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void addCustomView(View view) {
        if (view != null) {
            customThresholdLayout = (LinearLayout) findViewById(R.id.measure_custom_threshold);

            // Only a locked screen with a radio group gets a computed height, in rows of four: 10
            // buttons give 2 full rows plus 1 partial, so 3 rows times the first button's height
            // plus its top and bottom margins.
            if (touchLocked && view instanceof RadioGroup) {
                RadioGroup parent = (RadioGroup) view;
                int count = parent.getChildCount();
                // An empty radio group is not added, yet the plain result view is still hidden and
                // the custom layout shown below.
                if (count > 0) {
                    //每行4项 按行数计算高度
                    int div = count / 4;
                    if (count % 4 != 0) {
                        div += 1;
                    }
                    RadioGroup.LayoutParams child = (RadioGroup.LayoutParams) parent.getChildAt(0).getLayoutParams();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (child.height + child.topMargin + child.bottomMargin) * div);
                    customThresholdLayout.addView(view, params);
                }
            } else {
                customThresholdLayout.addView(view);
            }

            // Once a selector exists it replaces the plain result text.
            resultView.setVisibility(View.GONE);
            customThresholdLayout.setVisibility(View.VISIBLE);
        }
    }

    protected boolean showResultView() {
        return true;
    }

    protected boolean hasTestPeriod() {
        return false;
    }

    protected MeasureItemConfig getMeasureData() {
        return null;
    }

    //当无法自定义布局的时候 用于配置单个测量项
    protected MeasureGroup.MeasureGroupBuilder getDefaultItem() {
        return null;
    }

    //获取需要被自动测量的项
    protected MeasureGroup.MeasureGroupBuilder getNextItem() {
        return null;
    }

    //获取自定义配置的测量项 优先于自动处理
    protected List<MeasureGroup.MeasureGroupBuilder> getItems() {
        return null;
    }

    //添加测量项 为空时添加头部布局
    private void addMeasureItem(MeasureGroup.MeasureGroupBuilder item) {

        // Null signals the header: it is inflated only when getHeaderLayoutId returns a non-zero
        // id, and no group is recorded.
        if (item == null) {

            int measureHeader = getHeaderLayoutId();

            if (measureHeader != 0) {
                extraView = LayoutInflater.from(this).inflate(measureHeader, null);
                contentView.addView(extraView);
            }

        } else {
            MeasureGroup itemView = item.build();
            // The group is recorded even if its root view is null, but then it is not shown and no
            // follow-on item is requested.
            itemViews.put(item, itemView);
            View viewRoot = itemView.getRootView();
            if (viewRoot != null) {
                contentView.addView(viewRoot);
                //自动添加测量项
                if (item.isEnabled()) {
                    MeasureGroup.MeasureGroupBuilder nextItem = getNextItem();
                    if (nextItem != null) {
                        addMeasureItem(nextItem);
                    }
                }
            }
        }

    }

    //测量项头部
    protected int getHeaderLayoutId() {
        return 0;
    }


    //由子类负责创建presenter
    protected abstract MeasureAlgorithm createPresenter();

    protected boolean shouldLockTouch() {
        return false;
    }

    private void submit() {
        // The button stays disabled until onFinish or a failed validation re-enables it, so
        // repeated taps cannot start overlapping requests.
        submitView.setEnabled(false);
        StatService.trackCustomKVEvent(this, "JkyServiceSubmit", null);
        if (validateInput()) {
            // Must run before the request because familyUid is both sent with it and carried by
            // the event posted on success.
            resolveFamilyUid();
            new MeasureRequest(true).submitMeasure(familyUid, hasHistory, history, getMeasureType(), dateView
                    .getText()
                    .toString(), new RequestCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(MeasureBaseActivity.this);
                }

                @Override
                public void onSuccess(BaseResponse o) {
                    // onSubmitted runs only when success is set; onFinish re-enables the button
                    // either way.
                    if (success) {
                        onSubmitted(o);
                    }
                }

                @Override
                public void onFinish() {
                    submitView.setEnabled(true);
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(MeasureBaseActivity.this);
                }

                public void onSubmitted(BaseResponse response) {
                    readFromFamilyFlag();
                    // Two events follow a successful submit: a plain MeasureEvent and a
                    // FamilyMemberUpdateEvent carrying the uid resolved before the request.
                    de.greenrobot.event.EventBus.getDefault().post(new MeasureEvent());
                    de.greenrobot.event.EventBus.getDefault().post(new FamilyMemberUpdateEvent(familyUid));
                }

            }, getMeasureParams());
        } else {
            submitView.setEnabled(true);
        }
    }

    protected void readFromFamilyFlag() {
        fromFamily = getIntent().getBooleanExtra("FROME_FAMILY", false);
    }

    private void resolveFamilyUid() {
        String uid = getIntent().getStringExtra("MEASURE_FAMILY_UID");
        if (TextUtils.isEmpty(uid)) {
            // Without a family member uid in the intent, the entry belongs to the logged-in user.
            uid = UserManager.getInstance().getCurrentUser().uid;
        }
        familyUid = uid;
    }

    protected abstract MeasureType getMeasureType();

    protected abstract String[] getMeasureParams();

    protected boolean validateInput() {
        boolean result = false;
        // A logged-out user is sent to login and an empty date shows a toast; both cases return
        // false, and submit then re-enables the button.
        if (!UserManager.getInstance().isLoggedIn()) {
            goToLogin();
        } else if (TextUtils.isEmpty(dateView.getText())) {
            UiUtils.showToast(this, getString(R.string.measure_date_error));
        } else {
            result = true;
        }

        return result;
    }


}
