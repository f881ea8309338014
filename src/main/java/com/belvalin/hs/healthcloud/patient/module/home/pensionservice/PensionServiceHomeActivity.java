/*
 * Shows the home-visit medical service catalogue for the logged-in user and routes them toward
 * signing up with a community health centre when they have not. initView builds the list with a
 * header banner, a floating sign-up bar and a dismissable notice, and initData then fetches the
 * service list from MedicalServiceApi into the shared services list that the adapter displays.
 * Whether the user has signed is read from an empty or non-empty bind_personcard on the current
 * user, and that check decides item taps, the floating bar, the header and the guide page.
 * One-time prompts are remembered in preferences under keys suffixed with the user's uid.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MedicalServiceApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order.PensionGuideActivity;

import java.util.ArrayList;
import java.util.List;

public class PensionServiceHomeActivity extends BaseActivity {


    /**
     * The list shows the header view above the service rows.
     */
    private BaseRecyclerView recyclerView;
    /**
     * Floating sign-up bar that appears only after the header has scrolled mostly out of view.
     */
    private RelativeLayout suspendIconsLayout;
    //头布局
    private View headerView;
    private ImageView headerImage;

    private ImageLoader imageLoader;

    /**
     * Notice bar shown once to signed users, until they close it.
     */
    private RelativeLayout signNoticeLayout;
    private ImageView noticeCloseView;


    private PensionServiceAdapter adapter;


    /**
     * Shared with the adapter, which is given this same list in initView, and also read by the
     * item click handler to find the tapped service.
     */
    private List<PensionServiceEntity.PensionService> services = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on signNoticeLayout and recyclerView, so initView must already have run.
        checkSignNotice();
        loadServiceList();
    }

    private void loadServiceList() {
        new MedicalServiceApi().queryService(new ResponseCallback<PensionServiceEntity>(this) {
            @Override
            public void onSuccess(PensionServiceEntity entity) {
                super.onSuccess(entity);

                if (entity != null) {
                    // A banner URL in the response's extra data replaces the header image; without
                    // one the header keeps its layout image.
                    PensionServiceEntity.TopBannerExtras extras = entity.getExtraData(PensionServiceEntity.TopBannerExtras.class);
                    if (extras != null && !TextUtils.isEmpty(extras.top_banner)) {
                        imageLoader.load(headerImage, extras.top_banner);
                    }

                    // Appends rather than replaces, so the list grows by each successful
                    // response's items.
                    services.addAll(entity.getList());
                }
                // Runs even when entity is null, so the adapter is refreshed with whatever
                // services already holds.
                adapter.setData(services);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onReload() {
                super.onReload();
                // Retrying repeats the same request with the same callback behaviour.
                loadServiceList();
            }
        });

    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_pension_service_home);
        // Runs before the views exist, so a first-time unsigned user is sent to the guide page
        // straight away.
        checkBindGuide();
        titleBar.setTitle("医疗服务");

        signNoticeLayout = (RelativeLayout) findViewById(R.id.rl_sign_notice);
        noticeCloseView = (ImageView) findViewById(R.id.img_notice_close);
        noticeCloseView.setOnClickListener(closeNoticeListener);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        suspendIconsLayout = (RelativeLayout) findViewById(R.id.ll_suspend_icons);
        ((Button) findViewById(R.id.btn_sign)).setOnClickListener(signClickListener);
        // The floating bar as a whole acts as a sign-up button, the same as both sign buttons.
        suspendIconsLayout.setOnClickListener(signClickListener);

        imageLoader = new ImageLoader(this);

        // Inflated without a parent, so the header gets its size only once the list has laid it
        // out.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_persion_service_home, null);
        //设置签约按钮
        ((Button) headerView.findViewById(R.id.btn_sign)).setOnClickListener(signClickListener);
        //设置头图
        headerImage = (ImageView) headerView.findViewById(R.id.img_header);
        recyclerView.setHeaderView(headerView);


        recyclerView.setLayoutManager(new PensionServiceLayoutManager(this));
        adapter = new PensionServiceAdapter(this, services);

        recyclerView.setAdapter(adapter);

        // Tracks the total vertical scroll, since RecyclerView reports only per-event deltas.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滚动偏移
            int scrollOffset;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                // With a 600px header and a 100px floating bar, the bar shows once the total
                // scroll reaches 500px, when the header's sign button is nearly out of view.
                if (scrollOffset >= headerView.getHeight() - suspendIconsLayout.getHeight()) {
                    // Only unsigned users ever see the bar, and it is shown only if it is not
                    // already visible.
                    if (suspendIconsLayout.getVisibility() != View.VISIBLE && TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().bind_personcard)) {
                        suspendIconsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Scrolling back above the threshold hides the bar again; INVISIBLE keeps its
                    // space in the layout.
                    if (suspendIconsLayout.getVisibility() != View.INVISIBLE) {
                        suspendIconsLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });


        //服务项点击
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {

                // Signed users open the detail page with the tapped service's fields passed one by
                // one as extras; unsigned users get a dialog offering the sign-up page instead.
                if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().bind_personcard)) {
                    Intent intent = new Intent(PensionServiceHomeActivity.this, PensionServiceDetailActivity.class);
                    // The click position indexes services directly.
                    PensionServiceEntity.PensionService service = services.get(position);
                    intent.putExtra("fwnrName", service.fwnrName);
                    intent.putExtra("bigimg", service.bigimg);
                    intent.putExtra("smallimg", service.smallimg);
                    intent.putExtra("grFee", service.grFee);
                    intent.putExtra("memo", service.memo);
                    intent.putExtra("id", service.id);
                    intent.putExtra("isneedphoto", service.isneedphoto);
                    startActivity(intent);
                } else {
                    UiUtils.showConfirmDialogWithCancel(PensionServiceHomeActivity.this, "尚未签约", "需要与社区卫生服务中心签约后方可享受上门医疗服务", "去签约", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtils.openUrl(PensionServiceHomeActivity.this, "https://www.clinic-app.example/app-h5/signStep/signStepTwo");
                        }
                    }, "关闭", null);
                }

            }
        });


    }


    private View.OnClickListener signClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentUtils.openUrl(PensionServiceHomeActivity.this, "https://www.clinic-app.example/app-h5/signStep/signStepTwo");
        }
    };


    private View.OnClickListener closeNoticeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores the dismissal per user, so checkSignNotice keeps the notice hidden for this
            // uid from then on.
            PreferenceUtils.putBoolean(PensionServiceHomeActivity.this, "first_sign_notice" + UserManager.getInstance().getCurrentUser().uid, true);
            signNoticeLayout.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-checks the notice when the activity is brought back with a new intent, such as after
        // returning from sign-up.
        checkSignNotice();
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    /**
     * Recreating the activity runs initView and initData again, so every sign-state check and the
     * service list reflect the updated user.
     */
    public void onEvent(UserUpdateEvent event) {
        recreate();
    }

    /**
     * 检验签约状态 用户进入页面弹出
     */
    public void checkSignNotice() {
        // Unsigned users never see the notice; signed users lose the header with its sign button,
        // and see the notice until they close it.
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().bind_personcard)) {
            signNoticeLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setHeaderView(null);
            boolean hasShown = PreferenceUtils.getBoolean(this, "first_sign_notice" + UserManager.getInstance().getCurrentUser().uid);
            if (!hasShown) {
                signNoticeLayout.setVisibility(View.VISIBLE);
            } else {
                signNoticeLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 未签约用户首次进入时打开引导页
     */
    public void checkBindGuide() {
        // The preference flag is written straight after launching the guide, so each unsigned uid
        // sees it at most once on this device.
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().bind_personcard)) {
            boolean hasShown = PreferenceUtils.getBoolean(this, "first_bind_personcard" + UserManager.getInstance().getCurrentUser().uid);
            if (!hasShown) {
                startActivity(new Intent(this, PensionGuideActivity.class).putExtra("url", "https://www.clinic-app.example/app-h5/signStep/signStepOne"));
                PreferenceUtils.putBoolean(this, "first_bind_personcard" + UserManager.getInstance().getCurrentUser().uid, true);
            }
        }
    }


}
