/*
 * Shows and edits the signed-in user's profile: avatar, real-name status, medicare card, nickname,
 * sex, age, body measurements, address, mobile and password. initView binds the layout's views
 * first, then initData builds the pickers and click handlers and ends with refreshUserInfo, which
 * copies the current user from UserManager into the views. Sex, age, height, weight and waist are
 * edited in place through wheel pickers, whose chosen value goes into editedUser and is sent at
 * once by saveUserInfo; the other rows open their own screens. Events about user updates, account
 * changes and verification either redraw the screen or close it.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.SinglePicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.api.VerificationApi;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.CAfaceSuccessEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthComResultActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.userinfo.AddressActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.ArrayList;

public class UserInfoActivity extends BaseActivity {

    private RelativeLayout avatarLayout;
    private CircleImageView avatarView;

    private RelativeLayout authLayout;
    private TextView authStatusText;
    private AuthStatus authStatus;
    private ImageView authArrowIcon;
    private RelativeLayout medicareCardLayout;
    private TextView medicareCardText;
    private RelativeLayout nicknameLayout;
    private TextView nicknameText;
    private TextView userIdText;
    private RelativeLayout sexLayout;
    private TextView sexText;
    private ImageView ageSelectIcon;
    private OptionPicker ageWheel;
    /**
     * Age choices "1" through "130": a list position is the age minus one, and the wheel's
     * selection is found by indexOf on the string value.
     */
    private ArrayList<String> ageItems;
    private RelativeLayout ageLayout;
    private ImageView sexSelectIcon;
    private TextView ageText;
    private RelativeLayout heightLayout;
    private TextView heightText;
    private OptionPicker heightWheel;
    private ArrayList<String> heightItems;
    private RelativeLayout weightLayout;
    private TextView weightText;
    private OptionPicker weightWheel;
    private ArrayList<String> weightItems;
    private RelativeLayout waistLayout;
    private TextView waistText;
    private OptionPicker waistWheel;
    private ArrayList<String> waistItems;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private AvatarPicker avatarPicker;

    private TextView mobileText;
    private TextView changeMobileText;

    /**
     * Snapshot of the current user, read again from UserManager on each refreshUserInfo call; the
     * click listeners read this field, so they always see the latest snapshot.
     */
    private User user;
    /**
     * Holds only the picker-edited fields (gender, age, height, weight and waist), seeded from the
     * current user in initData. saveUserInfo sends this whole object, so any field not copied in
     * keeps the default of a new User.
     */
    private User editedUser;
    private ImageLoader imageLoader;
    private SinglePicker sexWheel;
    private RelativeLayout mobileLayout;
    private LinearLayout passwordLayout;
    private VerificationApi userService;

    private RelativeLayout cloudAuthLayout;
    private TextView cloudAuthText;

    /**
     * Reads the current user again and redraws every row from it. It also attaches the listeners
     * for the medicare, sex, age and address rows; setOnClickListener replaces the earlier ones,
     * so repeated calls do not stack them. It must run after initData has built the wheels and
     * item lists, because it sets their selected indices.
     */
    private void refreshUserInfo() {
        user = UserManager.getInstance().getCurrentUser();

        imageLoader.load(avatarView, user.avatar, R.mipmap.ic_user_default);
        //认证情况的正确展示
        if (user.identifytype.equals("1")) {
            authStatusText.setText(TextUtils.isEmpty(user.idcard) ? "市民云实名认证" : user.idcard);
            cloudAuthLayout.setVisibility(View.GONE);
            medicareCardLayout.setVisibility(View.VISIBLE);

        } else if (user.identifytype.equals("2")) {
            authStatusText.setText("健康云认证码认证");
            cloudAuthLayout.setVisibility(View.VISIBLE);
            cloudAuthText.setText("未实名");
            medicareCardLayout.setVisibility(View.VISIBLE);

        } else if (user.identifytype.equals("0")) {
            authStatusText.setText("未实名");
            cloudAuthLayout.setVisibility(View.GONE);
            medicareCardLayout.setVisibility(View.GONE);

        }
        // An empty card number shows the bind prompt; the click handler below makes the same test
        // to choose between the detail screen and the bind screen.
        if (TextUtils.isEmpty(user.medicarecard)) {
            medicareCardText.setText("去绑定");
        } else {
            medicareCardText.setText(user.medicarecard);
        }
        medicareCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyToBind", null);
                ActionTracker.logClick("page_grzl_grzl", "button_bdybk");
                if (!TextUtils.isEmpty(user.medicarecard)) {
                    startActivity(new Intent(UserInfoActivity.this, MedicareCardDetalActivity.class)
                            .putExtra("key_medicarecard", user.medicarecard));
                } else {
                    startActivity(new Intent(UserInfoActivity.this, MedicareCardBindActivity.class));
                }
            }
        });

        nicknameText.setText(user.nick_name);
        userIdText.setText(user.tagid);
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyGender", null);
                // Verified users get a toast instead of the picker, so sex cannot be changed here
                // once the user is verified.
                if (user.verified) {
                    UiUtils.showToast(UserInfoActivity.this, "实名用户不可修改性别");
                } else {
                    // Preselects from the pending value: "1" maps to index 0 and any other
                    // non-null value to index 1. A null gender keeps whatever index the wheel
                    // already had.
                    if (editedUser.gender != null) {
                        if (editedUser.gender.equals("1")) {
                            sexWheel.setSelectedIndex(0);
                        } else {
                            sexWheel.setSelectedIndex(1);
                        }
                    }
                    sexWheel.show();
                }

            }
        });
        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyAge", null);
                if (user.verified) {
                    UiUtils.showToast(UserInfoActivity.this, "实名用户不可修改年龄");
                } else {
                    // With no age set, index 49 is selected, which in ageItems ("1".."130") is
                    // "50".
                    if (!TextUtils.isEmpty(editedUser.age)) {
                        ageWheel.setSelectedIndex(ageItems.indexOf(editedUser.age));
                    } else {
                        ageWheel.setSelectedIndex(50 - 1);
                    }
                    ageWheel.show();
                }

            }
        });

        // Without a mobile number the password row is hidden and the action reads as bind;
        // mobileText itself is not cleared in that branch.
        if (TextUtils.isEmpty(user.mobile)) {
            passwordLayout.setVisibility(View.GONE);
            changeMobileText.setText("绑定");
        } else {
            mobileText.setText(IdCardUtils.maskMobile(user.mobile));
            changeMobileText.setText("修改");
            passwordLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(user.gender)) {
            if (user.gender.equals("1")) {
                sexText.setText("男");
                sexWheel.setSelectedIndex(0);
            } else {
                sexText.setText("女");
                sexWheel.setSelectedIndex(1);
            }
        }
        // The icons are only hidden here; nothing in this method shows them again if verified
        // later becomes false.
        if (user.verified) {
            sexSelectIcon.setVisibility(View.GONE);
            ageSelectIcon.setVisibility(View.GONE);
        }

        // The wheel position comes from indexOf on the stored string; for example, age "35" sits
        // at index 34.
        if (!TextUtils.isEmpty(user.age)) {
            ageText.setText(user.age);
            ageWheel.setSelectedIndex(ageItems.indexOf(user.age));
        }

        // Height items start at "100", so "175" maps to index 75. The text adds the unit, while
        // the stored value stays a bare number.
        if (!TextUtils.isEmpty(user.height)) {
            heightText.setText(user.height + "cm");
            heightWheel.setSelectedIndex(heightItems.indexOf(user.height));
        }

        if (!TextUtils.isEmpty(user.weight)) {
            weightText.setText(user.weight + "kg");
            weightWheel.setSelectedIndex(weightItems.indexOf(user.weight));
        }

        if (!TextUtils.isEmpty(user.waist)) {
            waistText.setText(user.waist + "cm");
            waistWheel.setSelectedIndex(waistItems.indexOf(user.waist));
        }

        addressText.setText(user.display);
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyAddress", null);
                if (user != null) {
                    ActionTracker.logClick("page_grzl_grzl", "button_dz");
                    Intent intent = new Intent(UserInfoActivity.this, AddressActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends editedUser through UserManager with a plain RequestCallback. Each picker calls this
     * right after its own change, so every confirmed selection becomes one update request.
     */
    private void saveUserInfo() {
        UserManager.getInstance().updateUserInfo(editedUser, new RequestCallback<User>());
    }


    private void startAuthResult() {
        Intent intent = new Intent(UserInfoActivity.this, AuthComResultActivity.class);
        startActivity(intent);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userService = new VerificationApi();
        authStatus = new AuthStatus();
        ageItems = new ArrayList<>();
        heightItems = new ArrayList<>();
        weightItems = new ArrayList<>();
        waistItems = new ArrayList<>();

        editedUser = new User();
        // This local variable shadows the field, which stays unset until refreshUserInfo assigns
        // it at the end of this method.
        User user = UserManager.getInstance().getCurrentUser();
        editedUser.gender = user.gender;
        editedUser.age = user.age;
        editedUser.height = user.height;
        editedUser.weight = user.weight;
        editedUser.waist = user.waist;

        imageLoader = new ImageLoader(this);
        // The picker receives the view reference now, so avatarView must already be bound by
        // initView at this point.
        avatarPicker = new AvatarPicker(this, avatarView);

        if (user.verified) {
            ageSelectIcon.setVisibility(View.GONE);
            sexSelectIcon.setVisibility(View.GONE);
        }

        sexWheel = new SinglePicker(this);
        sexWheel.setTitle("请选择性别");
        sexWheel.setTitleStyle(true, 16);
        sexWheel.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, int index2, int index3) {
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMySexCompleteButton", null);
                // Index 0 is male and is stored as "1"; every other index is stored as "2". The
                // text is set before the save, so the row updates without waiting for the request.
                if (index == 0) {  //男
                    sexText.setText("男");
                    editedUser.gender = "1";
                } else {   //女
                    sexText.setText("女");
                    editedUser.gender = "2";
                }

                saveUserInfo();
            }
        });

        // Produces "1".."130" (130 items), so index = age − 1.
        for (int i = 1; i < 131; i++) {
            ageItems.add(i + "");
        }
        ageWheel = new OptionPicker(this);
        ageWheel.setItems(ageItems);
        ageWheel.setTitle("请选择年龄");
        ageWheel.setLabel("岁");
        ageWheel.setCyclic(false);
        ageWheel.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, int index2, int index3) {
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyAgeCompleteButton", null);
                // The wheel index maps straight back into the same list; for example, index 29
                // gives "30".
                ageText.setText(ageItems.get(index));
                editedUser.age = ageItems.get(index);
                saveUserInfo();
            }
        });

        // Produces "100".."230" (131 items), so index = height − 100.
        for (int i = 100; i < 231; i++) {
            heightItems.add(i + "");
        }
        heightWheel = new OptionPicker(this);
        heightWheel.setItems(heightItems);
        heightWheel.setTitle("请选择身高");
        heightWheel.setLabel("cm");
        heightWheel.setCyclic(false);
        heightWheel.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, int index2, int index3) {
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyHeightCompleteButton", null);
                heightText.setText(heightItems.get(index) + "cm");
                editedUser.height = heightItems.get(index);
                saveUserInfo();
            }

        });

        // Produces "20".."150" (131 items), so index = weight − 20.
        for (int i = 20; i < 151; i++) {
            weightItems.add(i + "");
        }
        weightWheel = new OptionPicker(this);
        weightWheel.setItems(weightItems);
        weightWheel.setTitle("请选择体重");
        weightWheel.setLabel("kg");
        weightWheel.setCyclic(false);
        weightWheel.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, int index2, int index3) {
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyWeightSavingButton", null);
                weightText.setText(weightItems.get(index) + "kg");
                editedUser.weight = weightItems.get(index);
                saveUserInfo();
            }
        });

        // The bound is inclusive, so this produces "50".."150" (101 items), and index = waist −
        // 50.
        for (int i = 50; i <= 150; i++) {
            waistItems.add(i + "");
        }
        waistWheel = new OptionPicker(this);
        waistWheel.setItems(waistItems);
        waistWheel.setTitle("请选择腰围");
        waistWheel.setLabel("cm");
        waistWheel.setCyclic(false);
        waistWheel.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, int index2, int index3) {
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyWaistFinishButton", null);
                waistText.setText(waistItems.get(index) + "cm");
                editedUser.waist = waistItems.get(index);
                saveUserInfo();
            }
        });

        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarPicker.onClick();
            }
        });

        authLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.logClick("page_grzl_grzl", "button_smrz");
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyRealNameAuthentication", null);
                // Reads the live current user rather than the field, and "2".equals tolerates a
                // null identifytype. Type "2" goes to the auth result screen; anything else goes
                // to the method chooser.
                if ("2".equals(UserManager.getInstance().getCurrentUser().identifytype)) {
                    startAuthResult();
                } else {
                    Intent intent = new Intent(UserInfoActivity.this, AuthChooseActivity.class);
                    startActivity(intent);
                }
            }
        });

        // This row is made visible only for type "2" by refreshUserInfo, and it always opens the
        // chooser.
        cloudAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.logClick("page_grzl_grzl", "button_smrz");
                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyShiMingYunRealNameAuthentication", null);
                Intent intent = new Intent(UserInfoActivity.this, AuthChooseActivity.class);
                startActivity(intent);
            }
        });

        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyNickname", null);
                Intent intent = new Intent(UserInfoActivity.this, NickNameEditActivity.class);
                // Passes the text currently shown rather than user.nick_name; the two match after
                // any refresh.
                intent.putExtra("nickname", nicknameText.getText().toString());
                startActivity(intent);
            }
        });

        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyHeight", null);
                // Preselects from editedUser rather than user, so reopening the wheel shows the
                // last choice made on this screen.
                if (!TextUtils.isEmpty(editedUser.height)) {
                    heightWheel.setSelectedIndex(heightItems.indexOf(editedUser.height));
                } else {
                    // Default for an empty height: index 70 is "170".
                    heightWheel.setSelectedIndex(70);
                }
                heightWheel.show();
            }
        });

        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyWeight", null);
                if (!TextUtils.isEmpty(editedUser.weight)) {
                    weightWheel.setSelectedIndex(weightItems.indexOf(editedUser.weight));
                } else {
                    // Default for an empty weight: index 50 in weightItems is "70".
                    weightWheel.setSelectedIndex(50);
                }
                weightWheel.show();
            }
        });

        waistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyTheWaist", null);
                if (!TextUtils.isEmpty(editedUser.waist)) {
                    waistWheel.setSelectedIndex(waistItems.indexOf(editedUser.waist));
                } else {
                    // Default for an empty waist: index 25 in waistItems is "75".
                    waistWheel.setSelectedIndex(25);
                }
                waistWheel.show();
            }
        });

        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses bind or change from the live user. The "type" extra tells
                // GetVerifyCodeActivity which flow to run: 2 here for a mobile change, and 1 below
                // for a password change.
                if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().mobile)) {
                    startActivity(new Intent(UserInfoActivity.this, BindMobileActivity.class));
                } else {
                    StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyModifyPhoneNumber", null);
                    startActivity(new Intent(UserInfoActivity.this, GetVerifyCodeActivity.class).putExtra("type", 2));
                }
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.trackCustomKVEvent(UserInfoActivity.this, "JkyMyModifyPassword", null);
                startActivity(new Intent(UserInfoActivity.this, GetVerifyCodeActivity.class).putExtra("type", 1));
            }
        });

        // Runs last so that the wheels, item lists and editedUser all exist before the view values
        // and selections are applied.
        refreshUserInfo();

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("个人资料");
    }

    @Override
    protected void initView() {
        // Logs the page view before the layout is set; the same page key tags every click logged
        // on this screen.
        ActionTracker.logPage("page_grzl_grzl");
        setContentView(R.layout.activity_user_info);

        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);

        authLayout = (RelativeLayout) findViewById(R.id.rl_auth);
        authStatusText = (TextView) findViewById(R.id.tv_auth_status);
        authArrowIcon = (ImageView) findViewById(R.id.iv_auth_right_arrow);

        medicareCardLayout = (RelativeLayout) findViewById(R.id.rl_medicarecard);
        medicareCardText = (TextView) findViewById(R.id.tv_medicarecard);

        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        userIdText = (TextView) findViewById(R.id.tv_user_id);

        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);

        ageLayout = (RelativeLayout) findViewById(R.id.rl_age);
        ageText = (TextView) findViewById(R.id.tv_age);

        heightLayout = (RelativeLayout) findViewById(R.id.rl_height);
        heightText = (TextView) findViewById(R.id.tv_height);

        weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
        weightText = (TextView) findViewById(R.id.tv_weight);

        waistLayout = (RelativeLayout) findViewById(R.id.rl_waist);
        waistText = (TextView) findViewById(R.id.tv_waist);

        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        addressText = (TextView) findViewById(R.id.tv_address);

        mobileText = (TextView) findViewById(R.id.tv_mobile);
        changeMobileText = (TextView) findViewById(R.id.tv_change_mobile);

        cloudAuthText = (TextView) findViewById(R.id.tv_cloud_auth);

        // The casts must match the widget types declared in activity_user_info (a RelativeLayout
        // for the mobile row, a LinearLayout for the password row), or the lookup throws a
        // ClassCastException.
        mobileLayout = (RelativeLayout) findViewById(R.id.ll_mobile);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        cloudAuthLayout = (RelativeLayout) findViewById(R.id.rl_cloud_auth);

        sexSelectIcon = (ImageView) findViewById(R.id.iv_sex_select);
        ageSelectIcon = (ImageView) findViewById(R.id.iv_age_select);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 3001 reaches the avatar picker; other results
        // and cancellations get nothing beyond the superclass call.
        if (resultCode == Activity.RESULT_OK && requestCode == 3001) {
            avatarPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The back-button click is logged on every destroy, whatever ended the screen.
        ActionTracker.logClick("page_grzl_grzl", "button_fh");
    }

    /**
     * Requests the user from the server. On success it ignores the returned object and redraws
     * through refreshUserInfo, which reads UserManager's current user. isShowLoading returns false
     * for this background refresh.
     */
    private void fetchUserInfo() {
        UserManager.getInstance().fetchUserInfo(new RequestCallback<User>() {
            @Override
            public void onSuccess(User user) {
                refreshUserInfo();
            }

            @Override
            public boolean isShowLoading() {
                return false;
            }
        });
    }

    /**
     * Any user update redraws the whole screen.
     */
    public void onEvent(UserUpdateEvent event) {
        refreshUserInfo();
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // A login redraws the screen; a logout closes it, since every row depends on a current
        // user.
        if (event.isLogin) {
            refreshUserInfo();
        } else {
            finish();
        }
    }

    /**
     * A successful face-verification event closes the screen outright.
     */
    public void onEvent(CAfaceSuccessEvent event){
        finish();
    }

    public void onEvent(VerificationEvent event) {
        // Ignores a null or negative event. A positive result redraws from the cached user at
        // once, and again after the server fetch succeeds.
        if (event != null && event.isVerification) {
            refreshUserInfo();
            fetchUserInfo();
        }
    }
}
