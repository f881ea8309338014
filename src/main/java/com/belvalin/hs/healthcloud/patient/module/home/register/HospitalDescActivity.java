/*
 * Shows a hospital detail page: a scrolling list whose header holds the picture, name, level,
 * address and a phone icon, followed by up to three text sections. initView builds the views and
 * the scroll listener, and initData needs it to have run first, because it attaches the adapter to
 * recyclerView and then requests the hospital by the id passed in the intent. The success callback
 * fills the header, stores the phone number, appends the non-blank sections to descList and hands
 * that list to the adapter. Scrolling the header up switches the title bar from transparent, with
 * a circular back button, to opaque with a light back icon. Tapping the phone icon asks for
 * confirmation before dialling.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.HospitalDescAdapter;

import java.util.ArrayList;

/**
 * 医院简介
 */

public class HospitalDescActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBar;          //标题栏
    private LinearLayout backCircle;        //返回按钮的圆圈背景
    private ImageView backButton;           //返回按钮
    private TextView titleText;             //标题
    private View headerView;                //医院名字、地址


    private BaseRecyclerView recyclerView;
    private ImageView hospitalImage;
    private TextView hospitalName;
    private TextView levelText;
    private TextView addressText;
    private View phoneDivider;
    private ImageView phoneIcon;

    /**
     * Last value computed from the scroll position; only the onScrolled comparison against 20
     * reads it.
     */
    private int alpha = 0;

    private HospitalDescAdapter descAdapter;
    private ArrayList<HospitalInfo.HospitalDesc> descList = new ArrayList<>();
    private SparseBooleanArray checkedStates;
    /**
     * Null until a load succeeds; both the confirm dialog and the dial action read it.
     */
    private String hospitalTel;


    @Override
    protected void initData(Bundle savedInstanceState) {
        checkedStates = new SparseBooleanArray();
        // The adapter is given the same descList that onSuccess later appends to and passes back
        // through setData.
        descAdapter = new HospitalDescAdapter(this, descList);
        recyclerView.setAdapter(descAdapter);
        // Whatever the extra holds, including null when it is absent, goes to the request
        // unchanged.
        String hospitalId = this.getIntent().getStringExtra("hospitalId");
        loadHospital(hospitalId);
    }

    /**
     * Requests the hospital detail; on retry it calls itself again with the same id, so each retry
     * is a fresh request.
     */
    private void loadHospital(final String hospitalId){
        ReservationApi.getInstance().getHospitalDetail(hospitalId, new ResponseCallback<HospitalInfo.Hospital>(this){

            @Override
            public void onSuccess(HospitalInfo.Hospital hospitalInfo) {
                super.onSuccess(hospitalInfo);
                ImageLoader imageLoader = new ImageLoader(HospitalDescActivity.this);
                imageLoader.load(hospitalImage, hospitalInfo.pic_big, R.mipmap.ic_default_hospital);
                // Kept in a field because the phone click handler runs later and reads it there,
                // not from the response.
                hospitalTel = hospitalInfo.hospital_tel;
                hospitalName.setText(hospitalInfo.name);
                levelText.setText(hospitalInfo.level);
                addressText.setText(hospitalInfo.address);
                // With no number, the divider and icon are removed, so the dial dialog cannot be
                // opened from this header.
                if (TextUtils.isEmpty(hospitalInfo.hospital_tel)){
                    phoneDivider.setVisibility(View.GONE);
                    phoneIcon.setVisibility(View.GONE);
                }else {
                    phoneDivider.setVisibility(View.VISIBLE);
                    phoneIcon.setVisibility(View.VISIBLE);
                }
                // A section is added only when its text is neither null, empty nor
                // whitespace-only. The order is fixed (introduction, booking rules, traffic
                // guide), so the list holds zero to three rows.
                if (!TextUtils.isEmpty(hospitalInfo.hospital_desc)&&!hospitalInfo.hospital_desc.trim().isEmpty()) {
                    descList.add(new HospitalInfo.HospitalDesc("医院简介", hospitalInfo.hospital_desc, R.mipmap.icon_introduction));
                }
                if (!TextUtils.isEmpty(hospitalInfo.hospital_rule)&&!hospitalInfo.hospital_rule.trim().isEmpty()) {
                    descList.add(new HospitalInfo.HospitalDesc("预约挂号须知", hospitalInfo.hospital_rule, R.mipmap.icon_rule));
                }
                if (!TextUtils.isEmpty(hospitalInfo.traffic_guide)&&!hospitalInfo.traffic_guide.trim().isEmpty()) {
                    descList.add(new HospitalInfo.HospitalDesc("交通指南", hospitalInfo.traffic_guide, R.mipmap.icon_guide));
                }
                descAdapter.setData(descList);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadHospital(hospitalId);
            }
        });
    }

    @Override
    protected boolean requiresLogin2() {
        return false;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.layout_hospital_desc);
        titleBar = (LinearLayout) findViewById(R.id.rl_title);
        backCircle = (LinearLayout) findViewById(R.id.ll_circle_back);
        backButton = (ImageView) findViewById(R.id.img_back);
        titleText = (TextView) findViewById(R.id.txt_title);
        backButton.setOnClickListener(this);

        recyclerView = (BaseRecyclerView) findViewById(R.id.recycle_view);

        // Inflated with no parent and set as the list header, so its top moves with the scroll and
        // drives the title bar style.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_hospital_desc_head, null);
        recyclerView.setHeaderView(headerView);

        hospitalImage = (ImageView) headerView.findViewById(R.id.img_hospital_img);
        hospitalName = (TextView) headerView.findViewById(R.id.txt_hospital_name);
        levelText = (TextView) headerView.findViewById(R.id.txt_hospital_level);
        addressText = (TextView) headerView.findViewById(R.id.txt_address);
        phoneDivider = headerView.findViewById(R.id.phone_divider);
        phoneIcon = (ImageView) headerView.findViewById(R.id.img_phone);

        phoneIcon.setOnClickListener(this);

        // 随头部滚动切换标题栏样式
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
                // Before layout the header height is 0 and the progress would mean nothing, so the
                // style is left unchanged.
                if (headerView.getHeight() == 0 || titleBar == null) {
                    return;
                }
                // Fraction of one action bar height the header has moved up. Only the upper end is
                // clamped at 1. For example, an actionbar_height of 100px with the header top at
                // -40 gives 0.4.
                float progress = -(float) headerView.getTop() / actionBarHeight;
                if (progress > 1f) {
                    progress = 1f;
                }
                // Maps progress 0..1 onto 10..255. A header top of -4 with a 100px bar gives 0.04
                // * 245 = 9.8, truncated to 9, so alpha is 19. A top of -5 gives 12 + 10 = 22.
                alpha = (int) (progress * 245) + 10;
                String hex = Integer.toHexString(alpha);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                // Past 20 (progress of about 0.045 or more), the bar becomes fully opaque with
                // white title text and the circle is hidden. Below it, the bar and title are fully
                // transparent and the circular back button shows.
                if (alpha > 20) {
                    backButton.setImageResource(R.mipmap.ic_back_light);
                    titleBar.setAlpha(1f);
                    backCircle.setVisibility(View.GONE);
                    titleText.setTextColor(Color.parseColor("#ffffffff"));
                } else {
                    backButton.setImageResource(R.mipmap.top_circle_back);
                    titleText.setTextColor(Color.parseColor("#00ffffff"));
                    titleBar.setAlpha(0f);
                    backCircle.setVisibility(View.VISIBLE);
                }

            }
        });

        //沉浸式状态栏
        if (ScreenUtils.isTranslucentStatus(this)) {
            // When the status bar is translucent, both the title bar and the back circle are
            // pushed down by its height so they are not drawn under it.
            titleBar.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
            backCircle.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:     //返回
                finish();
                break;
            case R.id.img_phone:    //拨号
                // Dialling happens only after the user presses the confirm button, using the
                // number stored by the last successful load.
                UiUtils.showConfirmDialog(HospitalDescActivity.this, "", hospitalTel, "拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.callPhone(HospitalDescActivity.this, hospitalTel);
                    }
                });
                break;
        }
    }
}
