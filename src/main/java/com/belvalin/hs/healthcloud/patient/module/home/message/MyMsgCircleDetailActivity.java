/*
 * Shows the details of one ban for the id passed in the ban_id extra. initLayout finds the avatar,
 * name, status, reason, time and admin-badge views, and loadDetail fetches the record through
 * MessageApi and fills them in from the response.
 */
package com.belvalin.hs.healthcloud.patient.module.home.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MessageApi;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;

public class MyMsgCircleDetailActivity extends BaseActivity {

    private TextView nickNameText;
    private TextView timeText;
    private TextView adminBadgeText;
    private TextView dealText;
    private TextView reasonText;
    private CircleImageView avatarView;
    private ImageLoader imageLoader;

    /**
     * Read from the intent and sent as is; a missing extra leaves it null.
     */
    private String banId;

    @Override
    protected void initData(Bundle savedInstanceState) {
        banId = getIntent().getStringExtra("ban_id");
        loadDetail();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.item_msg_circle_detail);
        imageLoader = new ImageLoader(this);
        avatarView = (CircleImageView) findViewById(R.id.civ_icon);
        dealText = (TextView) findViewById(R.id.txt_deal);
        reasonText = (TextView) findViewById(R.id.txt_reason);
        nickNameText = (TextView) findViewById(R.id.txt_nick_name);
        adminBadgeText = (TextView) findViewById(R.id.txt_is_admin);
        timeText = (TextView) findViewById(R.id.txt_time);
        titleBar.setTitle("禁言详情");
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    private void loadDetail(){
        MessageApi.getInstance().loadUserLocking(banId, new ResponseCallback<MessageData.MessageInfo>(this){

            @Override
            public void onSuccess(MessageData.MessageInfo data) {
                super.onSuccess(data);
                // The callback writes into views found in initLayout, so they must exist before
                // the response arrives; R.mipmap.ic_user_default is given to the loader as the
                // fallback image.
                imageLoader.load(avatarView, data.avatar, R.mipmap.ic_user_default);
                nickNameText.setText(data.nickname);
                dealText.setText(data.statusText);
                reasonText.setText(data.reason);
                // The admin badge is made visible for every record, whatever the data holds.
                adminBadgeText.setVisibility(View.VISIBLE);
                timeText.setText(data.msgTime);
            }
        });
    }
}
