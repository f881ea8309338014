/*
 * Shows one family member's profile and their list of health service templates, and routes taps on
 * those templates to measurement, assessment, record or authorization screens. loadMember works
 * out whether the member is the current user, cancels any pending load and requests the member
 * data. bindMemberInfo then fills the header views and hands a reordered template list to
 * FamilyMemberServerAdapter. Adapter callbacks log a click, then go through openTemplate and
 * buildIntent, which either return an Intent or start a network lookup that opens a screen when it
 * succeeds. The handlers share isSelf, infoBean, memberUid and templateList, and infoBean is set
 * only after a load returns member info.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.error.RequestHandle;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AssessmentApi;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.api.PatientApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberServerBean;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.entity.RiskAssessListData;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsHistoryEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyMemberUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.family.auth.FamilyAuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.module.family.detail.MeasureFamilyActivity;
import com.belvalin.hs.healthcloud.patient.module.family.detail.ZytzbsFamilyHistoryActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.HealthRecordActivity;
import com.belvalin.hs.healthcloud.patient.module.home.inquiry.FamilyDoctorJudgeActivity;
import com.belvalin.hs.healthcloud.patient.module.home.pedometer.PedometerHomeActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bmi.BMIActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bp.BloodPressureActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bs.BloodSugarActivity;
import com.belvalin.hs.healthcloud.patient.module.service.riskassess.RiskActivity;
import com.belvalin.hs.healthcloud.patient.module.service.riskassess.RiskResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.zytzbs.ZytzbsActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the header buttons and as the adapter's item listener, so every
 * tap arrives at onClick, onItemClick, onStartClick or onInquiryClick.
 */
public class FamilyMemberDetailFragment extends BaseFragment implements View.OnClickListener, FamilyMemberServerAdapter.OnItemActionListener {

    private RelativeLayout rootLayout;
    private BaseRecyclerView serversView;
    private TextView myNameView;
    private TextView nameView;
    private TextView relationView;
    private TextView ageView;
    private ImageView authImage;
    private ImageView phoneView;
    private ImageView editView;

    private View notAccessView;
    private View startReadableButton;

    /**
     * Kept so loadMember can cancel the previous member request before it starts the next one.
     */
    private RequestHandle requestTask;
    private FamilyMemberServerAdapter adapter;
    /**
     * Uid of the member shown. It is read from the arguments, reassigned by every loadMember call
     * and compared against FamilyMemberUpdateEvent ids.
     */
    private String memberUid;
    /**
     * Created once in initArguments and refilled in place by sortTemplates. The adapter is built
     * on this same list instance.
     */
    private List<FamilyMemberServerBean.InfoTempletsBean> templateList;
    /**
     * True when the member uid equals the current user's uid. It decides the header layout, the
     * template ordering and which screens open.
     */
    private boolean isSelf;
    /**
     * Member info from the last load that returned info. It stays null until such a response
     * arrives, and the click handlers dereference it.
     */
    private FamilyMemberServerBean.InfoBean infoBean;
    /**
     * Holds the alert that loadMember shows for error code 1001 while the family tab is selected.
     */
    private Dialog dialog;


    /**
     * Maps a template type to the screen to open. flag is true for a start action and false for a
     * plain item tap. With flag true, types 5, 6 and 7 open their own measurement screen; with
     * flag false, MeasureFamilyActivity opens on a tab (5 → 0, 7 → 2, 6 → 3). The result is null
     * for types 8 and 9, for type 4 when the member is not the current user, and for any unlisted
     * type, so callers must null-check it. Example: type 6 with flag false, for another member
     * whose isStandalone is false, gives TABS_POSITION 3 and IS_REGISTER true.
     */
    private Intent buildIntent(int type, boolean flag) {
        Intent intent = null;
        switch (type) {
            case 3: //家庭医生
                StatService.trackCustomKVEvent(activity,"JkyFamilyOpenTheFamilyDoctor",null);
                intent = new Intent(activity, FamilyDoctorJudgeActivity.class);
                break;
            case 5: //BMI
                // The stat event fires only for another member who is standalone, and only on a
                // start action. Taps by the current user and plain item taps are not counted.
                if (!isSelf&&flag&&infoBean.isStandalone){
                    StatService.trackCustomKVEvent(activity,"JkyFamilyBMI",null);
                }
                if(flag) {
                    intent = new Intent(activity, BMIActivity.class)
                            .putExtra("MEASURE_FAMILY_UID", memberUid)
                            .putExtra("FROME_FAMILY", true);
                }else {
                    intent = new Intent(activity, MeasureFamilyActivity.class)
                            .putExtra("MEASURE_FAMILY_UID", memberUid)
                            .putExtra("TABS_POSITION", 0)
                            .putExtra("IS_REGISTER", !isSelf&&!infoBean.isStandalone);
                }

                break;
            case 6: //血糖
                if (!isSelf&&flag&&infoBean.isStandalone){
                    StatService.trackCustomKVEvent(activity,"JkyFamilyOpenBloodSugar",null);
                }
                if(flag) {
                    intent = new Intent(activity, BloodSugarActivity.class)
                            .putExtra("MEASURE_FAMILY_UID", memberUid)
                            .putExtra("FROME_FAMILY", true);
                }else {
                    intent = new Intent(activity, MeasureFamilyActivity.class)
                            .putExtra("MEASURE_FAMILY_UID", memberUid)
                            .putExtra("TABS_POSITION", 3)
                            .putExtra("IS_REGISTER", !isSelf&&!infoBean.isStandalone);
                }

                break;
            case 7: //血压
                if (!isSelf&&flag&&infoBean.isStandalone){
                    StatService.trackCustomKVEvent(activity,"JkyFamilyOpenBloodPressure",null);
                }
                if(flag) {
                    intent = new Intent(activity, BloodPressureActivity.class)
                            .putExtra("MEASURE_FAMILY_UID", memberUid)
                            .putExtra("FROME_FAMILY", true);
                }else {
                    intent = new Intent(activity, MeasureFamilyActivity.class)
                            .putExtra("MEASURE_FAMILY_UID", memberUid)
                            .putExtra("TABS_POSITION", 2)
                            .putExtra("IS_REGISTER", !isSelf&&!infoBean.isStandalone);
                }


                break;
            case 8: //风险评估
                if (!isSelf&&flag&&infoBean.isStandalone){
                    StatService.trackCustomKVEvent(activity,"JkyFamilyOpenRiskAssessment",null);
                }
                // Starts an async history lookup that picks the screen when it returns, so nothing
                // is assigned to intent here.
                openRiskAssessment();
                break;
            case 9: //中医体质辨识
                if (!isSelf&&flag&&infoBean.isStandalone){
                    StatService.trackCustomKVEvent(activity,"JkyFamilyOpenConstitutionIdentificationOfTraditionalChineseMedicine",null);
                }
                openZytzbs();
                break;

            case 1: //实名
                StatService.trackCustomKVEvent(activity,"JkyFamilyOpenRealNameSystem",null);
                intent = new Intent(activity, AuthChooseActivity.class);
                break;

            case 4: //健步走
                // The step screen opens only for the current user. For other members the method
                // returns null and the caller starts nothing.
                if (isSelf) {
                    intent = new Intent(activity, PedometerHomeActivity.class);
                }
                break;

            default:
                break;
        }

        return intent;
    }

    /**
     * Stores both values in the arguments bundle, but initArguments reads only memberId back.
     */
    public static FamilyMemberDetailFragment newInstance(int position, String memberId) {
        FamilyMemberDetailFragment fragment = new FamilyMemberDetailFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("memberId", memberId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs a tap with a state code and the member's relation, using "-1" when the relation is
     * empty. The state is "1" for an item tap or an inquiry and "2" for a start action. Types
     * missing from the switch, such as 3, leave type empty, so the button id is just "button_".
     * Example: a start tap on type 7 logs button_xy with state 2.
     */
    private void reportTemplateClick(FamilyMemberServerBean.InfoTempletsBean info, FamilyMemberServerBean.InfoBean infoBean, String state) {
        Map<String, String> param = new HashMap<>();
        param.put("state", state);
        param.put("relation", TextUtils.isEmpty(infoBean.relation) ? "-1" : infoBean.relation);
        String type = "";
        switch (info.type) {
            case 2:
                type = "jyjl";
                break;
            case 5:
                type = "bmi";
                break;
            case 7:
                type = "xy";
                break;
            case 6:
                type = "xt";
                break;
            case 8:
                type = "fxpg";
                break;
            case 9:
                type = "zytzbs";
                break;
            case 4:
                type = "jb";
                break;
            case 10:
                type = "yyjz";
                break;
        }
        ActionTracker.logClick("page_jt_jt", "button_" + type, param);
    }

    /**
     * Type 2 branches on who the member is. The current user goes straight to their health record,
     * a standalone member goes through the checks in checkDoctorAuth, and any other member is
     * handled by openRecordPage. Type 3 hands the built Intent straight to startActivity, since
     * buildIntent always assigns one for it. Any other type starts a screen only when buildIntent
     * returned an Intent.
     */
    private void openTemplate(FamilyMemberServerBean.InfoTempletsBean item, boolean flag) {
        if (item.type == 2) {
            //判断是否是自己
            if (isSelf) {
                openHealthRecord();
                return;
            }
            if (infoBean.isStandalone) {
                StatService.trackCustomKVEvent(activity,"JkyFamilyOpenMedicalRecords",null);
                checkDoctorAuth();
            } else {
                openRecordPage(item.type);
            }
        } else if (item.type == 3) {
            startActivity(buildIntent(item.type,flag));
        } else {
            // For types 8 and 9, this call already starts the request and returns null, so
            // startActivity is not reached.
            Intent intent = buildIntent(item.type,flag);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Fills the header from data.info and rebuilds the template list. The three name views are
     * hidden first and only the ones for the current case are shown again, so views from the
     * previous member do not stay visible when switching between self and another member. A null
     * info keeps the previous header and infoBean, and null or empty templates leave the list as
     * it was.
     */
    private void bindMemberInfo(FamilyMemberServerBean data) {
        if (data.info != null) {
            infoBean = data.info;
            myNameView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            relationView.setVisibility(View.GONE);
            if (isSelf) {
                myNameView.setText("我");
                myNameView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
            } else {
                phoneView.setVisibility(View.VISIBLE);
                editView.setVisibility(View.VISIBLE);
                relationView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                // Shows the nickname and falls back to the relation name when the nickname is
                // empty, so the relation text can appear in both views.
                nameView.setText(TextUtils.isEmpty(data.info.nikcName) ? data.info.relation_name : data.info.nikcName);
                relationView.setText(data.info.relation_name);
            }
            if (data.info.age != null) {
                // Age gets the unit appended, e.g. 35 becomes "35岁". A null age shows a single
                // space instead.
                ageView.setText(data.info.age + "岁");
            } else {
                ageView.setText(" ");
            }
            authImage.setImageResource(data.info.isVerification ? R.mipmap.ic_family_auth : R.mipmap.ic_family_not_auth);
            // The call button is enabled only when there is a mobile number. The number is also
            // kept in the tag, which onClick dials.
            phoneView.setEnabled(!TextUtils.isEmpty(data.info.mobile));
            phoneView.setTag(data.info.mobile);
            if (isSelf) {
                notAccessView.setVisibility(View.GONE);
            } else {
                // The no-access panel is never shown for the current user. For other members it
                // shows when the access flag is false.
                notAccessView.setVisibility(data.info.access ? View.GONE : View.VISIBLE);
            }
        }
        if (data.infoTemplets != null && !data.infoTemplets.isEmpty()) {
            // Must run after infoBean is assigned above, because sorting reads
            // infoBean.isVerification.
            sortTemplates(data.infoTemplets);
            // The adapter is created on the first bind only. Later binds push the new role, member
            // info and list into the existing adapter.
            if (adapter == null) {
                adapter = new FamilyMemberServerAdapter(activity, templateList, infoBean, isSelf);
                adapter.setListener(this);
                serversView.setAdapter(adapter);
            } else {
                adapter.setEditable(isSelf);
                adapter.setMemberInfo(infoBean);
                adapter.setData(templateList);
            }
        }
    }

    private void showTipDialog(String title, String message, String buttonText, View.OnClickListener listener) {
        UiUtils.showConfirmDialog(activity, title, message, buttonText, listener);
    }

    /**
     * Splits templates into a primary group and an extra group, keeping the input order within
     * each. Types 2 and 3 are primary for the current user or a verified member. Type 10 is always
     * primary. Any other type is primary only when it has values. The last primary entry is
     * flagged as a divider and the extras follow it. Example: for an unverified member, [2, 5 with
     * values, 6 without, 10] becomes [5, 10 (divider), 2, 6].
     */
    private void sortTemplates(List<FamilyMemberServerBean.InfoTempletsBean> infoTemplets) {
        // Cleared in place rather than replaced, because templateList is the instance that was
        // passed to the adapter.
        templateList.clear();
        List<FamilyMemberServerBean.InfoTempletsBean> extra = new ArrayList<>();
        for (FamilyMemberServerBean.InfoTempletsBean template : infoTemplets) {
            if (template.type == 2
                    || template.type == 3) {
                if (isSelf) {
                    templateList.add(template);
                } else if (infoBean.isVerification) {
                    templateList.add(template);
                } else {
                    extra.add(template);
                }

            } else if (template.type == 10) {
                templateList.add(template);
            } else {
                if (template.values != null && !template.values.isEmpty()) {
                    templateList.add(template);
                } else {
                    extra.add(template);
                }
            }

        }
        // With no primary entries, no divider is set and the list holds only the extras.
        if (templateList.size() != 0) {
            templateList.get(templateList.size() - 1).isdivider = true;
        }
        templateList.addAll(extra);
    }

    /**
     * For a verified member, opens the configured record page with the member uid appended; for
     * example, uid u1 gives record_url + "?uid=u1". Nothing opens when the config or its URL is
     * missing. For an unverified member, a message of the given type is sent for that member
     * instead, with a loading dialog shown while the request runs.
     */
    private void openRecordPage(int type) {
        if (infoBean.isVerification) {
            if (AppConfigManager.getInstance().getCommon() != null
                    && !TextUtils.isEmpty(AppConfigManager.getInstance().getCommon().record_url)) {
                IntentUtils.openUrl(activity, AppConfigManager.getInstance().getCommon().record_url + "?uid=" + memberUid);
            }

        } else {
            FamilyApi.getInstance().sendMemberMessage(type, memberUid, new RequestCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(activity);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(activity);
                }
            });
        }
    }

    /**
     * Fetches one assessment by id and opens its result screen with the member context. A null
     * result opens nothing, and onError only defers to the base callback.
     */
    private void openRiskResult(String id) {
        AssessmentApi.getInstance().getAssessment(id, new RequestCallback<Risk2Result>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(activity, "加载中");
            }

            @Override
            public void onSuccess(Risk2Result data) {
                super.onSuccess(data);
                if (data != null) {
                    startActivity(new Intent(activity, RiskResultActivity.class).
                            putExtra("risk2Result", data)
                            .putExtra("FROME_FAMILY", true)
                            .putExtra("MEASURE_FAMILY_UID", memberUid)
                            .putExtra("IS_REGISTER", !isSelf && !infoBean.isStandalone));
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(activity);
            }
        });
    }

    /**
     * Gate for opening a standalone member's records. The checks run in order and the first one
     * that fails returns early. For a child member (age under 18), the current user must have a
     * mobile. Then the current user must be verified. A verified member opens the record URL. For
     * an unverified member, a child needs the current user's identifytype to be neither "0" nor
     * "2" and then opens member authorization with member_type 1. An adult opens it with
     * member_type 2, and a null age opens nothing.
     */
    private void checkDoctorAuth() {
        String message = "";
        // The tip text is chosen by age up front and reused by both dialogs that prompt for
        // verification.
        if (infoBean.age != null && infoBean.age < 18) {
            message = getResources().getString(R.string.auth_for_child_doctor_tip);
        } else {
            message = getResources().getString(R.string.auth_for_adult_doctor_tip);
        }

        // Example: age 12 with an empty mobile stops here with the bind-mobile prompt, before
        // verification is checked.
        if (infoBean.age != null && infoBean.age < 18 && TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().mobile)) {
            showTipDialog("未绑定手机号", "对不起，您的账号还未绑定手机号，无法为家里的小朋友开启健康档案哦", "去绑定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, BindMobileActivity.class));
                }
            });
            return;
        }
        if (!UserManager.getInstance().getCurrentUser().verified) {

            showTipDialog("未实名认证", message, "去实名", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, AuthChooseActivity.class));
                }
            });
            return;
        }
        if (infoBean.isVerification) {
            if (AppConfigManager.getInstance().getCommon() != null
                    && !TextUtils.isEmpty(AppConfigManager.getInstance().getCommon().record_url)) {
                IntentUtils.openUrl(activity, AppConfigManager.getInstance().getCommon().record_url + "?uid=" + memberUid);
            }
        } else {
            if (infoBean.age != null) {
                if (infoBean.age < 18) {

                    if ("0".equals(UserManager.getInstance().getCurrentUser().identifytype) || "2".equals(UserManager.getInstance().getCurrentUser().identifytype)) {
                        showTipDialog("未实名认证", message, "去实名", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(activity, AuthChooseActivity.class));
                            }
                        });
                        return;
                    } else {
                        Intent intent = new Intent(activity, FamilyAuthChooseActivity.class);
                        intent.putExtra("member_type", 1);
                        intent.putExtra("member_id", memberUid);
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(activity, FamilyAuthChooseActivity.class);
                    intent.putExtra("member_type", 2);
                    intent.putExtra("member_id", memberUid);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Opens the current user's own record screen; no member uid is passed.
     */
    private void openHealthRecord() {
        startActivity(new Intent(activity, HealthRecordActivity.class));
    }

    /**
     * Looks up the member's constitution history. A non-empty history opens the history screen
     * with ZYTZBS_ID "0", and an empty one opens the questionnaire screen. Results are dropped
     * when activity is null.
     */
    private void openZytzbs() {
        PatientApi.getInstance().getZytzbsHistory(memberUid, new RequestCallback<ZytzbsHistoryEntity.Detail>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(activity);
            }

            @Override
            public void onSuccess(List<ZytzbsHistoryEntity.Detail> data) {
                super.onSuccess(data);
                if (!data.isEmpty()) {
                    startActivity(new Intent(activity, ZytzbsFamilyHistoryActivity.class)
                            .putExtra("IS_REGISTER", !isSelf && !infoBean.isStandalone)
                            .putExtra("ZYTZBS_ID", "0")
                            .putExtra("MEASURE_FAMILY_UID", memberUid));
                }else {
                    startActivity(new Intent(activity, ZytzbsActivity.class)
                            .putExtra("IS_REGISTER", !isSelf && !infoBean.isStandalone)
                            .putExtra("MEASURE_FAMILY_UID", memberUid));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(activity);
            }

            @Override
            public boolean shouldIgnoreResult() {
                return activity == null;
            }
        });
    }

    /**
     * Loads the member's assessment history. When it has entries, the first entry's result is
     * opened through a second request in openRiskResult. With no history, a new assessment opens.
     * Results are dropped when activity is null.
     */
    private void openRiskAssessment() {
        AssessmentApi.getInstance().getAssessmentHistory(memberUid, null, new RequestCallback<RiskAssessListData>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(activity);
            }

            @Override
            public void onSuccess(RiskAssessListData data) {
                super.onSuccess(data);
                if (!data.isListEmpty()) {
                    // Only the first list entry is used, so the order of the returned list decides
                    // which assessment is shown.
                    Risk2Result result = data.getList().get(0);
                    openRiskResult(result.id);
                } else {
                    startActivity(new Intent(activity, RiskActivity.class).putExtra("FROME_FAMILY", true)
                            .putExtra("MEASURE_FAMILY_UID", memberUid)
                            .putExtra("IS_REGISTER", !isSelf && !infoBean.isStandalone));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(activity);
            }

            @Override
            public boolean shouldIgnoreResult() {
                return activity == null;
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent, so the inflater does not apply layout params from the root
        // element of the layout.
        return inflater.inflate(R.layout.fragment_family_detal, null);
    }

    /**
     * Reads memberId and creates templateList before the first load. loadMember calls equals on
     * the id, so the argument must be present. The load sends a request only when rootView already
     * exists; otherwise it only records memberUid and isSelf.
     */
    @Override
    protected void initArguments(Bundle arguments) {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("memberId")) {
                memberUid = args.getString("memberId");
            }
        }
        // Must exist before any load response arrives, since sortTemplates clears this list.
        templateList = new ArrayList<>();
        loadMember(memberUid);

    }

    /**
     * A plain tap logs state "1" and opens the template with flag false, which for measurement
     * types leads to the member's measurement tabs.
     */
    @Override
    public void onItemClick(FamilyMemberServerBean.InfoTempletsBean item) {
        reportTemplateClick(item, infoBean, "1");
        openTemplate(item,false);

    }

    /**
     * A start tap logs state "2". The current user and standalone members open the template with
     * flag true. For any other member, a message of the template type is sent instead, addressed
     * by the field's infoBean.id rather than memberUid. The infoBean parameter shadows the field,
     * so the standalone check uses the adapter's value.
     */
    @Override
    public void onStartClick(FamilyMemberServerBean.InfoTempletsBean item, FamilyMemberServerBean.InfoBean infoBean) {
        reportTemplateClick(item, infoBean, "2");
        if (isSelf) {
            openTemplate(item,true);
        } else {
            if (!infoBean.isStandalone) {
                FamilyApi.getInstance().sendMemberMessage(item.type, this.infoBean.id, new RequestCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UiUtils.showLoadingDialog(activity);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UiUtils.dismissLoadingDialog(activity);
                    }
                });
            } else {
                openTemplate(item,true);
            }
        }


    }

    /**
     * Public so a host can switch this fragment to another member. Every call updates memberUid
     * and isSelf, but data is requested only when the view exists, and any pending request is
     * cancelled first. A null body shows the empty state. API code 1001 while the home tab at
     * position 1 is selected shows an alert that ignores outside touches, and its button posts
     * FamilyUpdateEvent(true). Other errors go to the base handler, and retry reloads the same
     * member id.
     */
    public void loadMember(final String memberId) {
        memberUid = memberId;
        isSelf = memberId.equals(UserManager.getInstance().getCurrentUser().uid);

        if (rootView != null) {
            if (requestTask != null) {
                requestTask.cancel();
            }
            requestTask = FamilyApi.getInstance().loadMemberInfo(memberId, new ResponseCallback<FamilyMemberServerBean>(rootLayout, 0) {
                @Override
                public void onSuccess(FamilyMemberServerBean data) {
                    super.onSuccess(data);
                    if (data != null) {
                        bindMemberInfo(data);
                    } else {
                        showEmpty(true);
                    }

                }

                @Override
                public void onError(Exception e) {
                    if(e instanceof ApiException){
                        String msg=e.getMessage();
                        // With code 1001 on any other tab, nothing is shown and the base handler
                        // is skipped as well.
                        if(((ApiException) e).getCode()==1001){
                            if(((MainActivity)activity).homeTabLayout.getCurrentPosition()==1){
                                dialog=UiUtils.showAlertDialog(activity, " 确定对方已与你解除绑定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        de.greenrobot.event.EventBus.getDefault().post(new FamilyUpdateEvent(true));
                                    }
                                });
                                dialog.setCanceledOnTouchOutside(false);
                            }

                        }else {
                            super.onError(e);
                        }
                    }else {
                        super.onError(e);
                    }

                }

                @Override
                public void onRetry() {
                    super.onRetry();
                    loadMember(memberId);
                }
            });
        }
    }

    /**
     * Binds the views and installs the section divider decoration, whose height and side margin
     * come from dimension resources.
     */
    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findView(R.id.rl_root);
        serversView = (BaseRecyclerView) findView(R.id.brv_servers);
        int dividerHeight = (int) activity.getResources().getDimension(R.dimen.divider_line_thickness);
        int dividerMargin = (int) activity.getResources().getDimension(R.dimen.M);
        serversView.addItemDecoration(new SectionDividerDecoration(ContextCompat.getColor(activity, R.color.dc1), ContextCompat.getColor(activity, R.color.transparent), dividerHeight, dividerMargin));
        myNameView = (TextView) findView(R.id.tv_my_name);
        nameView = (TextView) findView(R.id.tv_name);
        relationView = (TextView) findView(R.id.tv_relation_ship);
        ageView = (TextView) findView(R.id.tv_age);
        authImage = (ImageView) findView(R.id.iv_auth);
        phoneView = (ImageView) findView(R.id.iv_phone);
        // Stays disabled until bindMemberInfo finds a mobile number.
        phoneView.setEnabled(false);
        editView = (ImageView) findView(R.id.iv_edit);
        notAccessView = findView(R.id.not_access);
        startReadableButton = findView(R.id.btn_start_readable);
        startReadableButton.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        editView.setOnClickListener(this);
    }

    /**
     * Logs state "1" and a stat event, then opens the template's own URL. An empty URL opens
     * nothing.
     */
    @Override
    public void onInquiryClick(FamilyMemberServerBean.InfoTempletsBean item, FamilyMemberServerBean.InfoBean infoBean) {
        reportTemplateClick(item, infoBean, "1");
        StatService.trackCustomKVEvent(activity,"JkyFamilyVaccine",null);
        if (!TextUtils.isEmpty(item.url)) {
            IntentUtils.openUrl(activity, item.url);
        }
    }

    /**
     * Call dials the mobile stored in the tag by bindMemberInfo, edit opens the member info
     * screen, and the start-readable button sends message type 11 for the member while a loading
     * dialog is shown.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_phone: {
                IntentUtils.callPhone(activity, (String) v.getTag());
            }
            break;
            case R.id.iv_edit: {
                startActivity(new Intent(activity, FamilyMemberInfoActivity.class).putExtra("member_id", memberUid));
            }
            break;
            case R.id.btn_start_readable: {
                FamilyApi.getInstance().sendMemberMessage(11, memberUid, new RequestCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UiUtils.showLoadingDialog(activity);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UiUtils.dismissLoadingDialog(activity);
                    }
                });
            }
            break;
        }
    }



    /**
     * Registers with EventBus so onEvent is delivered. It is paired with unregister in onDestroy
     * so the bus does not keep holding the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus handler that reloads only when the update names the member shown. It relies on
     * memberUid having been set by initArguments.
     */
    public void onEvent(FamilyMemberUpdateEvent event) {
        if (memberUid.equals(event.memberId)) {
            loadMember(memberUid);
        }
    }
}
