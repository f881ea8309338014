/*
 * Shows one family member's profile and lets the user edit it: avatar, relationship, nickname,
 * sex, birth date, height, weight, phone, record access, verification, medical card binding and
 * unbinding. The profile is loaded into memberInfo by refreshMemberInfo and drawn by
 * showMemberInfo, which also decides which rows stay editable. Every edit copies memberInfo,
 * changes one field and sends the copy through saveMemberInfo and updateMemberSex; on success the
 * profile is reloaded and an EventBus event is posted. showMemberInfo relies on initViews having
 * bound every view and filled arrowViews first.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.PathConfig;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloud.common.view.wheelview.DatePicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.SinglePicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberInfo;
import com.belvalin.hs.healthcloud.patient.entity.FamilyRelation;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyInfoBindMediaCardEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyMemberUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.family.auth.FamilyAuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.MedicareCardBindActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.view.CircleImageWithWordView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 家庭成员信息
 */
public class FamilyMemberInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both to format picked birth dates and to parse the stored birthDate back into the
     * picker, so both sides use the same yyyy-MM-dd text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private SinglePicker sexPicker;
    private OptionPicker heightPicker, weightPicker;
    private DatePicker birthdayPicker;
    /**
     * Hold height 30 to 230 and weight 6 to 120 as strings; a picker position is an index into
     * these lists, and a stored value is found again with indexOf.
     */
    private ArrayList<String> heightList;
    private ArrayList<String> weightList;

    private ImageLoader imageLoader;

    private String memberId;
    /**
     * Last profile returned by the server. Edits work on copies made with the copy constructor, so
     * this object changes only when a refresh returns, apart from isAccess, which the toggle sets
     * directly.
     */
    private FamilyMemberInfo memberInfo;
    /**
     * Set once the relationship or avatar changes. From then on, every successful save posts
     * FamilyUpdateEvent instead of FamilyMemberUpdateEvent.
     */
    private boolean familyChanged = false;
    /**
     * Relation chosen on the role screen. It is kept so the avatar save that follows also carries
     * it, even if memberInfo still holds the old relation.
     */
    private String pendingRelation;

    private CircleImageWithWordView ivAvatar;
    private View ivStandalone;
    private TextView tvAuthStatus, tvRelationShip, tvNickname, tvSex, tvAge, tvAgeTitle, tvHeight, tvWeight, tvPhone, tvBindCard;
    private RelativeLayout rlAuth, rlRelationShip, rlNickname, rlSex, rlAge, rlHeight, rlWeight, rlPhone, rlBindCard;
    private Button btnUnbind;
    private ToggleButton btnReadable;
    /**
     * Holds the six row arrows plus the bind-card arrow, filled in initViews; a non-standalone
     * member gets all seven hidden in one loop.
     */
    private View[] arrowViews = new View[7];
    private View ivArrow1, ivArrow2, ivArrow3, ivArrow4, ivArrow5, ivArrow6, llReadable, divider, ivArrowBindCard;


    /**
     * Loads the profile for memberId. The retry count goes to ResponseCallback, and a reload
     * request from that callback calls this method again with the same count.
     */
    private void refreshMemberInfo(final int retry) {
        FamilyApi.getInstance().loadFamilyInfo(memberId, new ResponseCallback<FamilyMemberInfo>(this, retry) {
            @Override
            public void onSuccess(FamilyMemberInfo info) {
                super.onSuccess(info);
                if (info != null) {
                    memberInfo = info;
                    // The stored copy is stamped with memberId, so every copy made from it for an
                    // edit carries the id.
                    memberInfo.memberId = memberId;
                    showMemberInfo(info);
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                refreshMemberInfo(retry);
            }
        });
    }

    private void showMemberInfo(FamilyMemberInfo info) {

        // Falls back to the default user icon when the loader returns no drawable; isShowError
        // returning false keeps a failed avatar load silent.
        imageLoader.load(info.avatar, new RequestCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                super.onSuccess(drawable);
                if (drawable != null) {
                    ivAvatar.setImageDrawable(drawable);
                } else {
                    ivAvatar.setImageResource(R.mipmap.ic_user_default);
                }
            }

            @Override
            public boolean isShowError() {
                return false;
            }
        });

        // The standalone marker is shown only for members that are not standalone.
        ivStandalone.setVisibility(info.isStandalone ? View.GONE : View.VISIBLE);
        // The auth row shows the masked ID number only when the member is verified and has one;
        // otherwise it is blank.
        tvAuthStatus.setText(info.isVerification ? (TextUtils.isEmpty(info.idcard) ? "" : IdCardUtils.maskIdCard(info.idcard)) : "");
        ivArrow1.setVisibility(info.isVerification ? View.INVISIBLE : View.VISIBLE);

        // The medical card row exists only for verified members. A stored card number is masked
        // with the arguments 2 and 3.
        rlBindCard.setVisibility(info.isVerification ? View.VISIBLE : View.GONE);
        tvBindCard.setText(TextUtils.isEmpty(info.medicarecard) ? "" : IdCardUtils.mask(info.medicarecard,2,3));
        tvRelationShip.setText(info.relation_name);
        tvNickname.setText(info.nickname);
        tvSex.setText(info.sex);
        tvHeight.setText(TextUtils.isEmpty(info.height) ? "" : info.height + "cm");
        tvWeight.setText(TextUtils.isEmpty(info.weight) ? "" : info.weight + "kg");
        tvPhone.setText(info.mobile);

        // Sets the switch to match the server's isAccess without going through the toggle
        // listener's request path.
        if (info.isAccess) {
            btnReadable.toggleOn();
        } else {
            btnReadable.toggleOff();
        }

        // A standalone member's details are edited here, so the readable switch and its divider
        // are hidden and the birth date is shown instead of an age.
        if (info.isStandalone) {
            llReadable.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            tvAgeTitle.setText("出生年月");
            tvAge.setText(info.birthDate);

            // Card binding starts disabled and is re-enabled only for a verified member with no
            // card yet. For example, isVerification true with an empty medicarecard leaves the row
            // clickable; with a card it stays locked and its arrow is hidden.
            rlBindCard.setEnabled(false);

            // Verification fixes birth date, sex and the auth state, so those rows are locked and
            // their arrows hidden.
            if (info.isVerification) {
                rlAge.setEnabled(false);
                rlSex.setEnabled(false);
                rlAuth.setEnabled(false);

                ivArrow2.setVisibility(View.INVISIBLE);
                ivArrow3.setVisibility(View.INVISIBLE);

                if(TextUtils.isEmpty(info.medicarecard)){
                    rlBindCard.setEnabled(true);
                }else {
                    ivArrowBindCard.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            llReadable.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            // For a member who is not standalone, only the age is shown, with the 岁 suffix; it is
            // left unchanged when age is empty.
            tvAgeTitle.setText("年龄");
            if (!TextUtils.isEmpty(info.age)) {
                tvAge.setText(info.age + "岁");
            }

            // Every detail row except relationship and nickname is locked, and all seven arrows
            // are hidden.
            rlAge.setEnabled(false);
            rlPhone.setEnabled(false);
            rlWeight.setEnabled(false);
            rlHeight.setEnabled(false);

            rlSex.setEnabled(false);
            rlAuth.setEnabled(false);
            rlBindCard.setEnabled(false);

            for (View v : arrowViews) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 保存成员信息
     */
    private void saveMemberInfo(FamilyMemberInfo info) {
        // Every field edit goes through updateMemberSex, which sends the request, shows the
        // loading dialog, refreshes and posts events.
        updateMemberSex(info, "");
    }

    /**
     * Assigns sex on the given copy, then sends the whole copy to the server. The sex picker
     * passes the codes 1 and 2 here.
     */
    private void updateMemberSex(final FamilyMemberInfo info, String sex) {
        info.sex = sex;
        FamilyApi.getInstance().updateMemberInfo(info, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyMemberInfoActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FamilyMemberInfoActivity.this);
                // success is read from the callback. On success the profile is reloaded so
                // memberInfo and the screen match the server. Listeners are then told either that
                // the family list changed or that only this member did.
                if (success) {
                    refreshMemberInfo(1);
                    if (familyChanged) {
                        EventBus.getDefault().post(new FamilyUpdateEvent(true));
                    } else {
                        EventBus.getDefault().post(new FamilyMemberUpdateEvent(FamilyMemberInfoActivity.this.memberId));
                    }
                }
            }
        });
    }

    /**
     * Uploads the image at path and receives its URL. A non-null URL becomes the member's avatar
     * through the normal save path; a null one leaves the profile unchanged.
     */
    private void uploadAvatar(String path) {
        QiniuUploader qiniuUploader = new QiniuUploader(this);
        qiniuUploader.uploadImageAndGetUrl(path, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyMemberInfoActivity.this, "头像上传中");
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (s != null) {
                    familyChanged = true;
                    FamilyMemberInfo info = new FamilyMemberInfo(memberInfo);
                    // The relation save sent from onActivityResult may not be reflected in
                    // memberInfo yet, since memberInfo is replaced only when a refresh returns.
                    // Reapplying pendingRelation stops this save from sending the old relation
                    // back.
                    if (pendingRelation != null) {
                        info.relation = pendingRelation;
                    }
                    info.avatar = s;
                    saveMemberInfo(info);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FamilyMemberInfoActivity.this);
            }
        });

    }

    /**
     * Shows a confirm dialog whose button runs listener; used for the verification preconditions
     * in onClick.
     */
    private void showAuthTip(String title, String message, String strButton, View.OnClickListener listener) {
        UiUtils.showConfirmDialog(this, title, message, strButton, listener);
    }

    /**
     * Binds every view, registers this activity as the click handler for the rows and the unbind
     * button, and fills arrowViews. It must run before any profile is shown.
     */
    protected void initViews() {
        ivAvatar = (CircleImageWithWordView) findViewById(R.id.iv_avatar);
        ivStandalone = findViewById(R.id.iv_standalone);
        tvAuthStatus = (TextView) findViewById(R.id.tv_auth_status);
        rlAuth = (RelativeLayout) findViewById(R.id.rl_auth);
        tvRelationShip = (TextView) findViewById(R.id.tv_relation_ship);
        rlRelationShip = (RelativeLayout) findViewById(R.id.rl_relation_ship);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        rlNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
        tvAgeTitle = (TextView) findViewById(R.id.tv_age_title);
        tvAge = (TextView) findViewById(R.id.tv_age);
        rlAge = (RelativeLayout) findViewById(R.id.rl_age);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        rlHeight = (RelativeLayout) findViewById(R.id.rl_height);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        rlWeight = (RelativeLayout) findViewById(R.id.rl_weight);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        btnUnbind = (Button) findViewById(R.id.btn_unbind);
        btnReadable = (ToggleButton) findViewById(R.id.btn_readable);
        llReadable = findViewById(R.id.ll_readable);
        rlBindCard = (RelativeLayout)findViewById(R.id.rl_bind_card);
        tvBindCard = (TextView)findViewById(R.id.tv_bind_card);
        ivArrowBindCard = findViewById(R.id.iv_arrow_bind_card);
        divider = findViewById(R.id.dv);
        UiUtils.setPressFeedback(btnUnbind);
        ivArrow1 = findViewById(R.id.iv_arrow1);
        ivArrow2 = findViewById(R.id.iv_arrow2);
        ivArrow3 = findViewById(R.id.iv_arrow3);
        ivArrow4 = findViewById(R.id.iv_arrow4);
        ivArrow5 = findViewById(R.id.iv_arrow5);
        ivArrow6 = findViewById(R.id.iv_arrow6);

        arrowViews[0] = ivArrow1;
        arrowViews[1] = ivArrow2;
        arrowViews[2] = ivArrow3;
        arrowViews[3] = ivArrow4;
        arrowViews[4] = ivArrow5;
        arrowViews[5] = ivArrow6;
        arrowViews[6] = ivArrowBindCard;

        rlAuth.setOnClickListener(this);
        rlRelationShip.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlAge.setOnClickListener(this);
        rlHeight.setOnClickListener(this);
        rlWeight.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        btnUnbind.setOnClickListener(this);
        rlBindCard.setOnClickListener(this);

        btnReadable.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(final boolean checked) {
                // The switch is put back to its previous state right away. It moves to the
                // requested state only when setRecordAccess succeeds, so a failed request leaves
                // the old value showing.
                if (checked) {
                    btnReadable.setToggleOff(false);
                } else {
                    btnReadable.setToggleOn(false);
                }
                FamilyApi.getInstance().setRecordAccess(memberId, checked, new RequestCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UiUtils.showLoadingDialog(FamilyMemberInfoActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UiUtils.dismissLoadingDialog(FamilyMemberInfoActivity.this);
                        if (success) {
                            // The local flag is set directly so later copies of memberInfo carry
                            // the new access value without a refresh.
                            memberInfo.isAccess = checked;
                            if (checked) {
                                btnReadable.toggleOn();
                            } else {
                                btnReadable.toggleOff();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the member on the server. On success it tells listeners the family changed and
     * closes this screen.
     */
    private void unbindMember(){
        FamilyApi.getInstance().removeMember(memberId, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyMemberInfoActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FamilyMemberInfoActivity.this);
                if (success) {
                    EventBus.getDefault().post(new FamilyUpdateEvent(true));
                    FamilyMemberInfoActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        // Without a member_id extra, memberId stays null and is passed as is to the load request.
        if (bundle != null && bundle.containsKey("member_id")) {
            memberId = bundle.getString("member_id");
            bundle.remove("member_id");
        }
        heightList = new ArrayList<>();
        weightList = new ArrayList<>();
        imageLoader = new ImageLoader(this);

        /** 选择性别 */
        sexPicker = new SinglePicker(this);
        sexPicker.setTitle("请选择性别");
        sexPicker.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int position, int second, int third) {
                // Position 0 is male, sent as code 1; any other position is female, sent as code
                // 2. The label is set at once, before the save finishes.
                if (position == 0) {
                    tvSex.setText("男");
                    updateMemberSex(new FamilyMemberInfo(memberInfo), "1");
                } else {
                    tvSex.setText("女");
                    updateMemberSex(new FamilyMemberInfo(memberInfo), "2");
                }
            }
        });

        /** 选择年龄 */
        birthdayPicker = new DatePicker(this, DatePicker.DatePickerType.YEAR_MONTH_DAY);
        birthdayPicker.setTitle("请选择出生日期");
        // The range runs from 120 years before today to today, so no future date can be picked
        // from the wheel.
        Calendar calendarStart = Calendar.getInstance();
        Date start = new Date();
        start.setYear(start.getYear() - 120);
        calendarStart.setTime(start);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(new Date(System.currentTimeMillis()));
        birthdayPicker.setRange(calendarStart, calendarEnd);
        // Initial wheel position is 50 years ago. Opening the age row replaces it with the stored
        // birth date or today.
        Date defaultTime = new Date();
        defaultTime.setYear(defaultTime.getYear() - 50);
        birthdayPicker.setSelectedDate(defaultTime);
        birthdayPicker.setCyclic(false);
        birthdayPicker.setCyclic(false);
        birthdayPicker.setOnDateSelectListener(new DatePicker.DateSelectListener() {

            @Override
            public void onDateSelected(Date date) {
                String time;

                // A date after now is replaced by today, so a future birth date is never saved.
                // The chosen text, for example 1980-05-03, is shown and stored as birthDate.
                if (date.after(new Date())) {
                    time = dateFormat.format(new Date());
                } else {
                    time = dateFormat.format(date);
                }
                tvAge.setText(time);
                FamilyMemberInfo info = new FamilyMemberInfo(memberInfo);
                info.birthDate = time;
                saveMemberInfo(info);
            }
        });

        /** 选择身高 */
        for (int i = 30; i < 231; i++) {
            heightList.add(i + "");
        }
        heightPicker = new OptionPicker<String>(this);
        heightPicker.setItems(heightList);
        heightPicker.setTitle("请选择身高");
        heightPicker.setLabel("cm");
        heightPicker.setCyclic(false);
        heightPicker.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int position, int second, int third) {
                // The label updates at once. The saved value is the list string, for example
                // position 130 gives "160".
                tvHeight.setText(heightList.get(position) + "cm");
                FamilyMemberInfo info = new FamilyMemberInfo(memberInfo);
                info.height = heightList.get(position);
                saveMemberInfo(info);
            }
        });


        // Weights 6 to 120 make 115 entries, where index i holds 6 + i.
        for (int i = 6; i <= 120; i++) {
            weightList.add(i + "");
        }
        weightPicker = new OptionPicker<>(this);
        weightPicker.setItems(weightList);
        weightPicker.setTitle("请选择体重");
        weightPicker.setLabel("kg");
        weightPicker.setCyclic(false);
        weightPicker.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int position, int second, int third) {
                tvWeight.setText(weightList.get(position) + "kg");
                FamilyMemberInfo info = new FamilyMemberInfo(memberInfo);
                info.weight = weightList.get(position);
                saveMemberInfo(info);
            }
        });

        // First load passes 0 as the retry count; refreshes after a save pass 1.
        refreshMemberInfo(0);
    }

    @Override
    protected void initView() {
        // Sets the title, inflates the layout and binds its views; initViews must follow
        // setContentView or findViewById finds nothing.
        titleBar.setTitle("家人信息");
        setContentView(R.layout.activity_family_member_info);
        initViews();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. Request 3001 does nothing; request 110 is the relation
        // picker started from the relationship row.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3001:
                    break;
                case 110:
                    FamilyRelation relation = (FamilyRelation) data.getSerializableExtra("extra_relation");
                    if (relation != null) {
                        familyChanged = true;
                        FamilyMemberInfo info = new FamilyMemberInfo(memberInfo);
                        // The relation code is stored as a string, and the save runs at once.
                        // familyChanged makes its success post FamilyUpdateEvent.
                        info.relation = "" + relation.relation;
                        pendingRelation = info.relation;
                        saveMemberInfo(info);

                        // A standalone member also gets a new avatar built from the relation name.
                        // The view's drawing cache is captured, scaled to 125 by 125 before the
                        // cache is turned off, then saved as a JPEG under a random uppercase UUID
                        // name in the image folder. Only a successful save starts the upload.
                        if (memberInfo.isStandalone) {
                            ivAvatar.setText(relation.relation_name);
                            ivAvatar.setDrawingCacheEnabled(true);
                            Bitmap bitmap = ivAvatar.getDrawingCache();
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 125, 125, true);
                            ivAvatar.setDrawingCacheEnabled(false);
                            String savePath = PathConfig.IMAGE_DIR + "/" + UUID.randomUUID().toString().toUpperCase() + ".jpg";
                            if (BitmapUtils.saveBitmap(scaledBitmap, savePath)) {
                                uploadAvatar(savePath);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unbind:
                StatService.trackCustomKVEvent(this,"JkyFamilyRemoveBinding",null);
                // The prompt names the member by nickname, or by relation name when the nickname
                // is empty.
                UiUtils.showConfirmDialog(this, "是否解除与 "+(TextUtils.isEmpty(memberInfo.nickname) ? memberInfo.relation_name : memberInfo.nickname)+" 的家庭关系？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindMember();
                    }
                });

                break;

            case R.id.rl_auth:
                String strTip = "";
                // The tip text depends only on whether the member is a child; the checks below
                // decide whether it is shown.
                if (memberInfo.isChild) {
                    strTip = getResources().getString(R.string.auth_for_child_auth_tip);
                } else {
                    strTip = getResources().getString(R.string.auth_for_adult_auth_tip);
                }

                // Verifying a child needs the current user to have a mobile number and an
                // identifytype other than 0 or 2; verifying an adult needs the current user to be
                // verified. If a check fails, the dialog leads to binding or self-verification.
                // Otherwise the member auth screen opens with member_type 1 for a child or 2 for
                // an adult.
                if (memberInfo.isChild) {
                    if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().mobile)) {
                        showAuthTip("未绑定手机号", "对不起，您的账号还未绑定手机号，无法为家里的小朋友实名制哦", "去绑定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(FamilyMemberInfoActivity.this, BindMobileActivity.class));
                            }
                        });
                    } else if ("0".equals(UserManager.getInstance().getCurrentUser().identifytype) ||
                            "2".equals(UserManager.getInstance().getCurrentUser().identifytype)) {
                        showAuthTip("未实名认证",strTip,"去实名", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(FamilyMemberInfoActivity.this, AuthChooseActivity.class));
                            }
                        });
                    } else {
                        Intent intent = new Intent(FamilyMemberInfoActivity.this, FamilyAuthChooseActivity.class);
                        intent.putExtra("member_type", 1);
                        intent.putExtra("member_id", memberId);
                        startActivity(intent);
                    }
                } else {
                    if (!UserManager.getInstance().getCurrentUser().verified) {
                        showAuthTip("未实名认证",strTip,"去实名", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(FamilyMemberInfoActivity.this, AuthChooseActivity.class));
                            }
                        });
                    } else {
                        Intent intent = new Intent(FamilyMemberInfoActivity.this, FamilyAuthChooseActivity.class);
                        intent.putExtra("member_type", 2);
                        intent.putExtra("member_id", memberId);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rl_bind_card:
                // Passes the member's id, name and ID number to the binding screen; its result
                // arrives as FamilyInfoBindMediaCardEvent.
                startActivity(new Intent(this,MedicareCardBindActivity.class).putExtra("key_uid",memberId).putExtra("key_name",memberInfo.name).putExtra("key_idcard",memberInfo.idcard));
                break;
            case R.id.rl_relation_ship:
                // Request code 110 routes the chosen relation to onActivityResult.
                startActivityForResult(new Intent(FamilyMemberInfoActivity.this, FamilyRoleActivity.class).putExtra("key_from", true), 110);
                break;
            case R.id.rl_nickname:
                View layout = LayoutInflater.from(this).inflate(R.layout.layout_edit_confirm, null);
                final EditText editText = (EditText) layout.findViewById(R.id.et_content);
                editText.setHint("输入昵称");
                // Nicknames are capped at 8 characters. Blank or whitespace-only input is ignored,
                // but a non-blank entry is saved untrimmed.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                TextView title = (TextView) layout.findViewById(R.id.tv_confirm_title);
                Button btnCancel = (Button) layout.findViewById(R.id.btn_confirm_left);
                Button btnOk = (Button) layout.findViewById(R.id.btn_confirm_right);
                title.setText("修改昵称");
                btnOk.setText("保存");
                // Dialog width is the screen width minus 20 dp; the height argument is 0.
                final Dialog dialog = UiUtils.showSizedDialog(this,
                        layout,
                        ScreenUtils.getScreenWidth() - UiUtils.dpToPx(20),
                        0,
                        true, Gravity.CENTER);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                            FamilyMemberInfo info = new FamilyMemberInfo(memberInfo);
                            info.nickname = editText.getText().toString();
                            saveMemberInfo(info);
                        }
                    }
                });
                // The text is filled after the filter is set, so the 8-character cap applies to
                // the prefilled nickname too.
                editText.setText(memberInfo.nickname);
                editText.setSelection(editText.getText().length());
                break;
            case R.id.rl_sex:
                // The wheel starts on 男 when the stored sex is that label, on the second item for
                // any other non-null value, and stays where it was when sex is null.
                if (memberInfo.sex != null) {
                    if (memberInfo.sex.equals("男")) {
                        sexPicker.setSelectedIndex(0);
                    } else {
                        sexPicker.setSelectedIndex(1);
                    }
                }
                sexPicker.show();
                break;
            case R.id.rl_phone:
                View phoneLayout = LayoutInflater.from(this).inflate(R.layout.layout_edit_confirm, null);
                final EditText etPhone = (EditText) phoneLayout.findViewById(R.id.et_content);
                etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
                etPhone.setHint("输入电话");
                etPhone.setText(memberInfo.mobile);
                etPhone.setSelection(etPhone.getText().length());
                // Phone input is capped at 15 characters. Unlike the nickname dialog, an empty
                // entry is still sent to the server.
                etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                TextView titlePhone = (TextView) phoneLayout.findViewById(R.id.tv_confirm_title);
                Button btnCancelPhone = (Button) phoneLayout.findViewById(R.id.btn_confirm_left);
                Button btnOkPhone = (Button) phoneLayout.findViewById(R.id.btn_confirm_right);
                titlePhone.setText("修改电话");
                btnOkPhone.setText("保存");
                final Dialog phoneDialog = UiUtils.showSizedDialog(this,
                        phoneLayout,
                        ScreenUtils.getScreenWidth() - UiUtils.dpToPx(20),
                        0,
                        true, Gravity.CENTER);
                btnCancelPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneDialog.dismiss();
                    }
                });
                btnOkPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneDialog.dismiss();
                        FamilyMemberInfo info = new FamilyMemberInfo(memberInfo);
                        info.mobile = etPhone.getText().toString();
                        saveMemberInfo(info);
                    }
                });
                break;
            // The picker starts at the stored birth date when it parses. On a parse failure it
            // keeps its previous selection, and with no stored date it starts at today.
            case R.id.rl_age:
                String birthDate = memberInfo.birthDate;
                Date date = null;
                if (!TextUtils.isEmpty(birthDate)) {
                    try {
                        date = dateFormat.parse(birthDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        birthdayPicker.setSelectedDate(date);
                    }
                } else {
                    birthdayPicker.setSelectedDate(new Date());
                }
                birthdayPicker.show();
                break;
            case R.id.rl_height:
                // A stored height is looked up by its string, and indexOf gives -1 for a value
                // missing from the list. Without a height the default index is 128 ("158") for a
                // female member and 140 ("170") otherwise.
                if (!TextUtils.isEmpty(memberInfo.height)) {

                    heightPicker.setSelectedIndex(heightList.indexOf(memberInfo.height));
                } else if ("女".equals(memberInfo.sex)) {
                    heightPicker.setSelectedIndex(128);
                } else {
                    heightPicker.setSelectedIndex(140);
                }
                heightPicker.show();
                break;
            case R.id.rl_weight:
                // Weight follows the same rule: a stored value by indexOf, else index 52 ("58")
                // for a female member and 64 ("70") otherwise.
                if (!TextUtils.isEmpty(memberInfo.weight)) {

                    weightPicker.setSelectedIndex(weightList.indexOf(memberInfo.weight));
                } else if ("女".equals(memberInfo.sex)) {
                    weightPicker.setSelectedIndex(52);
                } else {
                    weightPicker.setSelectedIndex(64);
                }
                weightPicker.show();
                break;
        }
    }

    /**
     * 绑定社保卡事件
     */
    public void onEvent(FamilyInfoBindMediaCardEvent event){
        // Shows the card number as received from the event, then locks the row and hides its
        // arrow, since a card is now bound.
        tvBindCard.setText(event.medicareCard);
        rlBindCard.setEnabled(false);
        ivArrowBindCard.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新关系(要退出界面)
     */
    public void onEvent(FamilyUpdateEvent event) {
        // Only events with needFinish set close this screen; successful saves after a relation or
        // avatar change post such an event.
        if (event.needFinish) {
            finish();
        }
    }

}
