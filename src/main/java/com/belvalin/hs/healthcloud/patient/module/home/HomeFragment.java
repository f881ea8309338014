/*
 * Runs the home tab: it wires the title bar's message, barcode and location controls, builds a
 * HomePresenter over the root layout, and serves as that presenter's HomeHeaderView. As that view,
 * it hands over the refresh view and two floating ad images and exposes setters for location and
 * unread state. initViews must come before initData, which shows the stored home area and asks the
 * presenter for its first load, and pull-down refreshes go to the same presenter. The presenter's
 * step listener is registered in onResume and removed in onPause, and the presenter is destroyed
 * with the fragment.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AreaManager;
import com.belvalin.hs.healthcloud.patient.api.CookieManager2;
import com.belvalin.hs.healthcloud.patient.module.home.message.MyMessageHomeActivity;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeContract;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeHeaderView;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomePresenter;
import com.belvalin.hs.healthcloud.patient.module.router.HomeRouter;

import java.util.Properties;

public class HomeFragment extends BaseFragment implements HomeHeaderView {

    /**
     * Created at the end of initViews; initData, onResume and onPause call it without a null
     * check, so they rely on initViews having run.
     */
    private HomeContract presenter;

    private ImageView msgImage;

    private ImageView barcodeImage;

    private PullToRefreshView refreshView;

    private TextView locationText;

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // When no home area is set, the location label keeps the text it already has.
        if (AreaManager.getInstance().getHomeArea() != null)
            locationText.setText(AreaManager.getInstance().getHomeArea().name);

        // 0: initial load
        presenter.refresh(0);
    }

    @Override
    public void setLocation(String location) {
        locationText.setText(location);
    }

    @Override
    public void setUnreadVisible(boolean isUnread) {
        msgImage.setImageResource(isUnread ? R.mipmap.ic_bar_message_red : R.mipmap.ic_bar_message);
    }

    @Override
    protected void initViews() {
        // With a translucent status bar the title bar would sit under it, so its top padding is
        // raised by the status bar height.
        if (ScreenUtils.isTranslucentStatus(activity)) {
            View title = findView(R.id.home_title_bar);
            title.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }
        CookieManager2.getInstance().init(activity);

        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        refreshView.setLoadMoreEnable(false);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // 1: pull-down refresh
                presenter.refresh(1);
            }
        });

        msgImage = (ImageView) findView(R.id.home_msg_img);
        barcodeImage = (ImageView) findView(R.id.home_barcode_img);
        locationText = (TextView) findView(R.id.home_local);

        msgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeRouter.openMessages();
                StatService.trackCustomKVEvent(activity, "JkyHomeMessage", null);

                Intent intent = new Intent(activity, MyMessageHomeActivity.class);
                startActivity(intent);
            }
        });
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AreaSelectActivity.class);
                startActivity(intent);
            }
        });
        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Falls back to "0" when there is no home area or its area_id is empty, so the
                // event's address property is always set.
                String area = AreaManager.getInstance().getHomeArea() != null && !TextUtils.isEmpty(AreaManager.getInstance().getHomeArea().area_id) ? AreaManager.getInstance().getHomeArea().area_id : "0";
                Properties pro = new Properties();
                pro.setProperty("address", area);

                StatService.trackCustomKVEvent(activity, "button_sys", pro);

                Intent intent = new Intent(activity, BarcodeActivity.class);
                startActivity(intent);
            }
        });

        // Built after every field view has been found, and handed this fragment as its
        // HomeHeaderView.
        presenter = new HomePresenter((LinearLayout) getContentView().findViewById(R.id.home_fragment_root), this);
    }

    @Override
    public PullToRefreshView getRefreshView() {
        return refreshView;
    }

    @Override
    public void finishRefresh() {

    }

    @Override
    public ImageView getFirstAdView() {
        // The ad views are looked up on every call rather than kept in fields.
        return (ImageView) findView(R.id.float_left_ad);
    }

    @Override
    public ImageView getSecondAdView() {
        return (ImageView) findView(R.id.float_right_ad);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeRouter.openHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the presenter exists only once initViews has run.
        if (presenter != null) presenter.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerStepListener in onResume, so the listener is active only while the
        // fragment is resumed.
        presenter.unregisterStepListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.registerStepListener();
    }
}
