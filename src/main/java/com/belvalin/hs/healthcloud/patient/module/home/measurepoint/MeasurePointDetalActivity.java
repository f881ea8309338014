/*
 * Shows the detail page for one measuring point, whose id arrives in the intent extra "key_id".
 * initView sets the layout, loads the two fade animations and calls bindViews, which finds the
 * title bars and builds a header view that sits above the device list. initData relies on those
 * views, sizes the banner, logs a page view and requests the detail through ExamStationApi.
 * bindData then fills the header, banner and device adapter from the result. A scroll listener
 * swaps a round back button for a full title bar once the header has scrolled past a small
 * threshold.
 */
package com.belvalin.hs.healthcloud.patient.module.home.measurepoint;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.ViewPagerWithIndicator;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoViewActivity;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ExamStationApi;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.MeasurePointEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasurePointDetalActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backButton,circleBackButton;
    private LinearLayout titleBar,circleBackLayout;
    private TextView titleText;
    private TextView centerName, groupUser, openTime, centerDesc, centerAddress;
    private ViewPagerWithIndicator banner;
    private BaseRecyclerView recyclerView;
    private ImageLoader imageLoader;
    /**
     * Kept as a field so the banner click listener opens the photo viewer on the same list the
     * banner shows.
     */
    private ArrayList<String> pictureUrls;

    private View headerView;
    /**
     * Created on the first load that has devices and reused after that, for example when the
     * detail is loaded again.
     */
    private DeviceAdapter devicesAdapter;
    private String id;

    /**
     * Loaded once in initView and shared by the title bar and the round back button.
     */
    private Animation showAnimation, goneAnimation;


    /**
     * Called only from loadDetail's success callback, and only with a non-null entity.
     */
    private void bindData(final MeasurePointEntity entity) {
        centerName.setText(entity.name);
        centerAddress.setText(entity.street);
        centerDesc.setText(entity.description);
        openTime.setText("开放时间：" + entity.openingTime);
        // Concatenating with an empty string turns grossUsage into text.
        groupUser.setText(entity.grossUsage + "");

        // An empty or null picture list is replaced by one empty URL so the banner still has one
        // page.
        pictureUrls = new ArrayList<>();
        if (entity.pictureUrls != null && entity.pictureUrls.size() > 0) {
            pictureUrls.addAll(entity.pictureUrls);
        }else {
            pictureUrls.add("");
        }

        banner.setData(imageLoader, pictureUrls, new ViewPagerWithIndicator.OnBannerClickListener() {
            @Override
            public void onBannerClick(View view, int position) {
                // position indexes pictureUrls, the same list that was given to the banner.
                PhotoViewActivity.start(MeasurePointDetalActivity.this,pictureUrls,position);
            }
        });
        banner.start();

        // When there are no devices, the adapter is neither created nor updated.
        if (entity.devices != null && entity.devices.size() > 0) {
            if (devicesAdapter == null) {
                devicesAdapter = new DeviceAdapter(this, entity.devices);
                recyclerView.setAdapter(devicesAdapter);
            } else {
                devicesAdapter.setData(entity.devices);
            }

        }
        centerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the coordinates as strings and this class's name as the last argument.
                FreeDeviceLocationActivity.start(MeasurePointDetalActivity.this,entity.name, String.valueOf(entity.latitude), String.valueOf(entity.longitude), entity.street, MeasurePointDetalActivity.class.toString());

            }
        });

    }

    /**
     * The title bar views come from the activity layout. The banner and text fields come from
     * headerView, which is inflated separately and given to the recycler view as its header, so
     * they must be looked up on headerView.
     */
    protected void bindViews() {

        backButton = (ImageView) findViewById(R.id.img_back);
        circleBackButton = (ImageView) findViewById(R.id.img_circle_back);
        backButton.setOnClickListener(this);
        circleBackButton.setOnClickListener(this);
        titleBar = (LinearLayout) findViewById(R.id.rl_title);
        titleBar.setOnClickListener(this);
        circleBackLayout = (LinearLayout) findViewById(R.id.ll_circle_back);
        titleText = (TextView) findViewById(R.id.txt_title);

        // Inflated without a parent; it is placed on screen through setHeaderView below.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_free_measure_point_head, null);

        banner = (ViewPagerWithIndicator) headerView.findViewById(R.id.top_banner);
        centerName = (TextView) headerView.findViewById(R.id.tv_center_name);
        groupUser = (TextView) headerView.findViewById(R.id.tv_group_user);
        openTime = (TextView) headerView.findViewById(R.id.tv_open_time);
        centerDesc = (TextView) headerView.findViewById(R.id.tv_center_desc);
        centerAddress = (TextView) headerView.findViewById(R.id.tv_center_address);

        recyclerView = (BaseRecyclerView) findViewById(R.id.brv_devices);

        recyclerView.setHeaderView(headerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            //显示状态
            private boolean canAnimate=true;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The action bar height in pixels; scrolling that far makes the title fully
                // opaque.
                int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
                // The header's top goes negative as it scrolls up, so negating it gives the
                // distance scrolled.
                float scrolled =  -headerView.getTop();
                float ratio = scrolled / actionBarHeight;
                if(ratio > 1)
                    ratio = 1;
                // titleAlpha runs from 10 at ratio 0 to 255 at ratio 1. With a 100 px action bar,
                // scrolling 10 px gives ratio 0.1 and alpha 24 + 10 = 34, already past 20; the
                // switch comes once int(ratio*245) reaches 11, about 4.5 px.
                titleAlpha = (int) (ratio*(245)) + 10;

                if(titleAlpha > 20){

                    if(canAnimate){
                        // Visibility is set first, then the round button fades out and the title
                        // bar fades in.
                        circleBackLayout.setVisibility(View.GONE);
                        titleBar.setVisibility(View.VISIBLE);
                        circleBackLayout.startAnimation(goneAnimation);
                        titleBar.startAnimation(showAnimation);
                        canAnimate  = false;
                    }
                }else {
                    if(!canAnimate){
                        circleBackLayout.setVisibility(View.VISIBLE);
                        titleBar.setVisibility(View.GONE);
                        circleBackLayout.startAnimation(showAnimation);
                        titleBar.startAnimation(goneAnimation);
                        canAnimate  = true;
                    }
                }
            }
        });

        // With a translucent status bar the content is drawn under it, so both bars are pushed
        // down by the status bar height.
        if(ScreenUtils.isTranslucentStatus(this)) {
            titleBar.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
            circleBackLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Written by the scroll listener and read only by its threshold test.
     */
    private int titleAlpha = 0;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * The layout supplies its own title bar and round back button.
     */
    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_free_measure_point_detal);
        goneAnimation = AnimationUtils.loadAnimation(this,R.anim.gradually_gone);
        showAnimation = AnimationUtils.loadAnimation(this,R.anim.gradually_show);
        bindViews();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);

        // Banner and its parent get a height of 38/75 of the screen width. For example, 1080 px
        // wide gives 1080*38/75 = 547 px. Multiplying first keeps 38/75 from truncating to 0.
        banner.getLayoutParams().height = ScreenUtils.getScreenWidth() * 38/75;
        ((View)banner.getParent()).getLayoutParams().height = ScreenUtils.getScreenWidth() * 38/75;

        id = getIntent().getStringExtra("key_id");

        // 埋点
        HashMap<String, String> params = new HashMap<>();
        // The page view is logged even when id is empty, before the activity finishes.
        params.put("id", id);
        ActionTracker.logPage("page_mfcld_mfcldxq", params);

        // Without an id there is nothing to load, so the screen closes.
        if(TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        loadDetail();
    }

    private void loadDetail() {
        // onReload calls loadDetail again, which sends a new request with the same id.
        new ExamStationApi().loadStationDetail(id, new ResponseCallback<MeasurePointEntity>(MeasurePointDetalActivity.this){
            @Override
            public void onSuccess(MeasurePointEntity measurePointEntity) {
                super.onSuccess(measurePointEntity);
                if (measurePointEntity != null) {
                    bindData(measurePointEntity);
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                loadDetail();
            }
        });
    }

    /**
     * Clicks on the title bar also arrive here but match no case, so they do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:  //返回
                finish();
                break;
            case R.id.img_circle_back:  //返回
                finish();
                break;

        }
    }
}
