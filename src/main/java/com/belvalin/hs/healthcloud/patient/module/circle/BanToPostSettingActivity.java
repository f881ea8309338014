/*
 * Screen that either bans a user from posting for a chosen duration with a reason, or lifts an
 * existing ban, depending on the boolean state passed in the launching Intent. start builds that
 * Intent. initData relies on initView having already assigned every view, then configures one of
 * the two modes and calls loadBanInfo, which also creates banService, the object cancelBan and
 * submitBan later use. Tapping one of four duration rows stores a duration code in selectedExpire
 * and toggles the radio buttons. Submit then either confirms and lifts the ban, or checks the
 * reason length and sends the ban. On success an IsBanEvent carrying the duration (0 when lifting)
 * goes to EventBus and the screen closes.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserLockingApi;
import com.belvalin.hs.healthcloud.patient.entity.BanToPost;
import com.belvalin.hs.healthcloud.patient.entity.event.IsBanEvent;
import com.belvalin.hs.healthcloud.patient.view.AnimRadioButton;

public class BanToPostSettingActivity extends BaseActivity {

    /**
     * Intent extra keys shared by start, which writes them, and initData, which reads them back;
     * both must use the same names.
     */
    public static String EXTRA_UID = "uid";
    public static String EXTRA_STATE = "state";
    public static String EXTRA_AVATAR = "avatar";
    public static String EXTRA_NICKNAME = "nickname";
    public static String EXTRA_AGE = "age";

    private String uid;
    /**
     * True means the user is already banned, so the screen works in lifting mode; false means a
     * new ban is being set.
     */
    private boolean banned;
    private String avatar;
    private String nickname;
    private String age;

    private CircleImageView avatarView;
    private TextView nameView;
    private LinearLayout radioGroup;
    private RelativeLayout choice1Layout;
    private RelativeLayout choice2Layout;
    private RelativeLayout choice3Layout;
    private RelativeLayout choice4Layout;
    private AnimRadioButton radioOne;
    private AnimRadioButton radioTwo;
    private AnimRadioButton radioThree;
    private AnimRadioButton radioFour;
    private TextView reasonTitleView;
    private TextView reasonView;
    private RelativeLayout reasonEditLayout;
    private EditText reasonEdit;
    private TextView lengthView;
    private Button submitButton;

    private ImageLoader imageLoader;
    private UserLockingApi banService;

    /**
     * Duration code sent to the server and parsed into IsBanEvent: "1", "12", "24" and "-1" for
     * rows one to four. It stays null until a row is tapped, which is why submit starts disabled
     * in ban mode.
     */
    private String selectedExpire;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ban_to_post_setting);
        avatarView = (CircleImageView) findViewById(R.id.civ_ban_to_post_avatar);
        nameView = (TextView) findViewById(R.id.tv_ban_to_post_name);
        radioGroup = (LinearLayout) findViewById(R.id.rg_ban_to_post);
        choice1Layout = (RelativeLayout) findViewById(R.id.rl_choose1);
        choice2Layout = (RelativeLayout) findViewById(R.id.rl_choose2);
        choice3Layout = (RelativeLayout) findViewById(R.id.rl_choose3);
        choice4Layout = (RelativeLayout) findViewById(R.id.rl_choose4);
        radioOne = (AnimRadioButton) findViewById(R.id.rb_ban_to_post_rb1);
        radioTwo = (AnimRadioButton) findViewById(R.id.rb_ban_to_post_rb2);
        radioThree = (AnimRadioButton) findViewById(R.id.rb_ban_to_post_rb3);
        radioFour = (AnimRadioButton) findViewById(R.id.rb_ban_to_post_rb4);
        reasonTitleView = (TextView) findViewById(R.id.tv_ban_to_post_reason_title);
        reasonView = (TextView) findViewById(R.id.tv_ban_to_post_reason);
        reasonEditLayout = (RelativeLayout) findViewById(R.id.rl_ban_to_post_edit);
        reasonEdit = (EditText) findViewById(R.id.et_ban_to_post_resson);
        lengthView = (TextView) findViewById(R.id.tv_ban_to_post_length);
        submitButton = (Button) findViewById(R.id.btn_ban_to_post_submit);
        // Listeners capture the fields assigned above, so this must come after every findViewById.
        bindListeners();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        uid = getIntent().getStringExtra(EXTRA_UID);
        banned = getIntent().getBooleanExtra(EXTRA_STATE,false);
        avatar = getIntent().getStringExtra(EXTRA_AVATAR);
        nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
        age = getIntent().getStringExtra(EXTRA_AGE);

        // Lifting needs no choice, so submit is usable at once, and the rows are disabled so a
        // click cannot change the shown duration.
        if(banned){
            titleBar.setTitle("解除禁言");
            submitButton.setEnabled(true);
            radioGroup.setEnabled(false);
            choice1Layout.setEnabled(false);
            choice2Layout.setEnabled(false);
            choice3Layout.setEnabled(false);
            choice4Layout.setEnabled(false);
            reasonTitleView.setText("禁言原因");
            reasonView.setVisibility(View.VISIBLE);
            reasonEditLayout.setVisibility(View.GONE);
            submitButton.setText("解除禁言");
        }else {
            titleBar.setTitle("设置禁言");
            // Submit stays disabled until a duration row is tapped, which guarantees
            // selectedExpire is set before submitBan runs.
            submitButton.setEnabled(false);
            radioGroup.setEnabled(true);
            reasonTitleView.setText("设置禁言原因（50字以内）");
            reasonView.setVisibility(View.GONE);
            reasonEditLayout.setVisibility(View.VISIBLE);
            submitButton.setText("确定");
        }

        imageLoader = new ImageLoader(this);
        imageLoader.load(avatarView, avatar, R.mipmap.ic_user_default);
        nameView.setText(nickname);

        // Besides fetching the current ban, this creates banService; the submit handlers depend on
        // it having run.
        loadBanInfo();
    }

    private void bindListeners() {
        // Each row handler does the same three things. For example, tapping row two enables
        // submit, lets selectExpire(2) show radioTwo checked and hide the other three, and stores
        // "12".
        choice1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setEnabled(true);
                selectExpire(1);
                selectedExpire = "1";
            }
        });

        choice2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setEnabled(true);
                selectExpire(2);
                selectedExpire = "12";
            }
        });

        choice3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setEnabled(true);
                selectExpire(3);
                selectedExpire = "24";
            }
        });

        choice4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setEnabled(true);
                selectExpire(4);
                selectedExpire = "-1";
            }
        });

        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the character count against 50, for example "7/50" for seven
                // characters. It does not limit typing; the limit is checked only on submit.
                if (!TextUtils.isEmpty(s)) {
                    lengthView.setText(s.toString().length() + "/50");
                } else {
                    lengthView.setText("0/50");
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifting asks for confirmation first; cancelBan runs only from the dialog's
                // confirm button.
                if(banned) {
                    UiUtils.showConfirmDialog(BanToPostSettingActivity.this, "确认解除该用户禁言吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelBan();
                        }
                    });
                } else {
                    String reason = reasonEdit.getText().toString();
                    // More than 50 characters only shows a toast and sends nothing; for example,
                    // 51 characters is rejected. An empty reason is allowed and is sent as an
                    // empty string.
                    if (!TextUtils.isEmpty(reason) && reason.length() > 50) {
                        UiUtils.showToastLong(BanToPostSettingActivity.this, "禁言原因不超过50字");
                    } else {
                        submitBan();
                    }
                }
            }
        });
    }

    /**
     * Lifts the ban for uid. A loading dialog is shown in onStart and dismissed in onFinish. On
     * success, IsBanEvent(0) is posted and the screen closes.
     */
    private void cancelBan(){
        banService.disableUserLocking(uid,new RequestCallback(){
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(BanToPostSettingActivity.this);
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                // The value 0 tells subscribers that no ban duration applies any more.
                de.greenrobot.event.EventBus.getDefault().post(new IsBanEvent(0));
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(BanToPostSettingActivity.this);
            }
        });
    }

    /**
     * Sends the ban with the stored duration code and the typed reason, using the same
     * loading-dialog handling as cancelBan.
     */
    private void submitBan(){
        banService.enableUserLocking(uid, selectedExpire, reasonEdit.getText().toString(), new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(BanToPostSettingActivity.this);
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                // The event carries the duration code as a number, for example "12" becomes 12 and
                // "-1" becomes -1.
                de.greenrobot.event.EventBus.getDefault().post(new IsBanEvent(Integer.parseInt(selectedExpire)));
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(BanToPostSettingActivity.this);
            }
        });
    }

    /**
     * banService is created here rather than in a field initializer, and each retry through
     * onReload creates a fresh instance.
     */
    private void loadBanInfo(){
        banService = new UserLockingApi();
        banService.searchUserLocking(uid, new ResponseCallback<BanToPost>(this, 0){
            @Override
            public void onSuccess(BanToPost banToPost) {
                super.onSuccess(banToPost);
                // A null result leaves the screen as initData set it, with no radio checked and
                // the reason text unset.
                if(banToPost != null){
                    showBanInfo(banToPost);
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                loadBanInfo();
            }
        });
    }

    /**
     * Maps the server's expire code onto its radio button, marks it checked with a grey circle,
     * and enables it only in ban mode. Codes other than the four known ones, and an empty code,
     * leave every radio untouched. In lifting mode it also fills the reason text.
     */
    private void showBanInfo(BanToPost banToPost){
        if(!TextUtils.isEmpty(banToPost.expire)){
            switch (banToPost.expire){
                case "1":
                    radioOne.setVisibility(View.VISIBLE);
                    // The colour and check are deferred through post, so they run on a later pass
                    // of the UI message queue, after the visibility change has been applied.
                    radioOne.post(new Runnable() {
                        @Override
                        public void run() {
                            radioOne.setCircleColor(Color.parseColor("#dddddd"));
                            radioOne.setChecked(true);
                        }
                    });
                    // Disabled in lifting mode so the existing ban's duration reads as fixed.
                    radioOne.setEnabled(banned?false:true);
                    break;
                case "12":
                    radioTwo.setVisibility(View.VISIBLE);
                    radioTwo.post(new Runnable() {
                        @Override
                        public void run() {
                            radioTwo.setCircleColor(Color.parseColor("#dddddd"));
                            radioTwo.setChecked(true);
                        }
                    });
                    radioTwo.setEnabled(banned ? false : true);
                    break;
                case "24":
                    radioThree.setVisibility(View.VISIBLE);
                    radioThree.post(new Runnable() {
                        @Override
                        public void run() {
                            radioThree.setCircleColor(Color.parseColor("#dddddd"));
                            radioThree.setChecked(true);
                        }
                    });
                    radioThree.setEnabled(banned?false:true);
                    break;
                case "-1":
                    radioFour.setVisibility(View.VISIBLE);
                    radioFour.post(new Runnable() {
                        @Override
                        public void run() {
                            radioFour.setCircleColor(Color.parseColor("#dddddd"));
                            radioFour.setChecked(true);
                        }
                    });
                    radioFour.setEnabled(banned?false:true);
                    break;
            }
        }
        // Only lifting mode shows the stored reason; an empty reason is shown as "无".
        if(banned){
            if (TextUtils.isEmpty(banToPost.reason)) {
                reasonView.setText("无");
            } else {
                reasonView.setText(banToPost.reason);
            }
        }
    }

    /**
     * Entry point for other screens: packs the user's id, ban state and profile fields into the
     * extras that initData reads.
     */
    public static void start(Context context, String uid, boolean banned, String avatar, String nickname, String age){
        Intent intent = new Intent(context, BanToPostSettingActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_STATE, banned);
        intent.putExtra(EXTRA_AVATAR, avatar);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        intent.putExtra(EXTRA_AGE, age);
        context.startActivity(intent);
    }

    /**
     * Shows and checks only the chosen radio (1 to 4) and makes the others INVISIBLE and
     * unchecked, so they keep their layout space. Any other value changes nothing.
     */
    public void selectExpire(int selected) {

        switch (selected) {
            case 1:
                radioOne.setVisibility(View.VISIBLE);
                radioOne.setChecked(true);
                radioTwo.setVisibility(View.INVISIBLE);
                radioTwo.setChecked(false);
                radioThree.setVisibility(View.INVISIBLE);
                radioThree.setChecked(false);
                radioFour.setVisibility(View.INVISIBLE);
                radioFour.setChecked(false);
                break;
            case 2:
                radioTwo.setVisibility(View.VISIBLE);
                radioTwo.setChecked(true);
                radioOne.setVisibility(View.INVISIBLE);
                radioOne.setChecked(false);
                radioThree.setVisibility(View.INVISIBLE);
                radioThree.setChecked(false);
                radioFour.setVisibility(View.INVISIBLE);
                radioFour.setChecked(false);
                break;
            case 3:
                radioThree.setVisibility(View.VISIBLE);
                radioThree.setChecked(true);
                radioTwo.setVisibility(View.INVISIBLE);
                radioTwo.setChecked(false);
                radioOne.setVisibility(View.INVISIBLE);
                radioOne.setChecked(false);
                radioFour.setVisibility(View.INVISIBLE);
                radioFour.setChecked(false);
                break;
            case 4:
                radioFour.setVisibility(View.VISIBLE);
                radioFour.setChecked(true);
                radioTwo.setVisibility(View.INVISIBLE);
                radioTwo.setChecked(false);
                radioThree.setVisibility(View.INVISIBLE);
                radioThree.setChecked(false);
                radioOne.setVisibility(View.INVISIBLE);
                radioOne.setChecked(false);
                break;
        }
    }
}
