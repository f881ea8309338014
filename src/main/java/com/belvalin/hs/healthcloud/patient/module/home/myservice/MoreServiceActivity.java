/*
 * Shows the user's chosen services in a draggable four-column grid above a catalog grid of base
 * and special services, both filled by one call to SpecServiceApi. After the first successful
 * load, a title-bar action or a long press turns on edit mode. In edit mode, catalog items can be
 * added (up to 11) and chosen items can be removed or dragged into a new order. Leaving edit mode
 * with changes sends the chosen order to the server, then reloads both grids and posts
 * MyServiceEvent. The two adapters, the drag callback and the edit button exist only after a
 * successful load, and setEditMode needs all of them.
 */
package com.belvalin.hs.healthcloud.patient.module.home.myservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.SpecServiceApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.ServiceEntity;
import com.belvalin.hs.healthcloud.patient.entity.ServiceResponse;
import com.belvalin.hs.healthcloud.patient.entity.SortServiceRequestBody;
import com.belvalin.hs.healthcloud.patient.entity.event.MyServiceEvent;
import com.belvalin.hs.healthcloud.patient.module.family.ItemTouchCallback;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多界面
 */
public class MoreServiceActivity extends BaseActivity implements ServiceActionListener {

    /**
     * Hint view that is visible only while edit mode is on.
     */
    private View tipsView;
    /**
     * Title-bar action created on the first successful load; it stays null until then.
     */
    private TextView editButton;
    private BaseRecyclerView baseServiceRecycler;
    private RecyclerView myServiceRecycler;

    private ServiceGridAdapter baseServiceAdapter;
    private ServiceListAdapter myServiceAdapter;
    /**
     * Controls dragging in the my-service grid; dragging stays off except in edit mode.
     */
    private ItemTouchCallback dragCallback;

    /**
     * Edit mode changes what taps do: outside it they open a service, inside it they only show a
     * toast for special services.
     */
    private boolean editMode;

    private SpecServiceApi serviceRepository;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_more_service);
        titleBar.setTitle("我的服务");
        initViews();
        ActionTracker.logPage("page_sy_wdfw");
    }

    protected void initViews() {
        tipsView = findViewById(R.id.tv_tips);
        myServiceRecycler = (RecyclerView) findViewById(R.id.brv_my_service);
        baseServiceRecycler = (BaseRecyclerView) findViewById(R.id.brv_base_service);
        myServiceRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        baseServiceRecycler.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position, long id) {
                ServiceEntity entity = baseServiceAdapter.getItem(position);
                // Divider rows are section headings, not services, so taps on them are ignored.
                if (!entity.isdivider) {
                    onServiceClick(entity);
                }
            }
        });
        baseServiceRecycler.setOnItemLongClickListener(new BaseRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View v, int position, long id) {
                ServiceEntity entity = baseServiceAdapter.getItem(position);
                // Returning false for a divider leaves the long press unconsumed.
                return !entity.isdivider && onServiceLongClick(entity);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        serviceRepository = new SpecServiceApi();
        loadServices(0);
    }

    /**
     * The same retryWhat is passed to the callback and reused when onReload retries; the first
     * load uses 0 and the reload after a save uses 1.
     */
    private void loadServices(final int retryWhat) {
        serviceRepository.getMoreServices(new ResponseCallback<ServiceResponse>(this, retryWhat) {
            @Override
            public void onSuccess(ServiceResponse serviceResponse) {
                super.onSuccess(serviceResponse);
                if (null != serviceResponse) {
                    // The edit action is added only once, and only after data has arrived, so edit
                    // mode cannot be entered before the adapters exist.
                    initEditButton();
                    showMyServices(serviceResponse.myService);
                    showBaseServices(serviceResponse.baseService, serviceResponse.specialService);
                } else {
                    showLoadError(true, "数据加载失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onReload() {
                super.onReload();
                loadServices(retryWhat);
            }
        });
    }

    private void initEditButton() {
        if (null == editButton) {
            editButton = (TextView) titleBar.addAction(new TitleBar.TitleBarAction2("编辑") {
                @Override
                public void performAction(View view) {
                    if (editMode) {
                        // Nothing is sent unless one of the adapters recorded an add, remove or
                        // move; otherwise the action just leaves edit mode.
                        if (baseServiceAdapter.hasChanges() || myServiceAdapter.hasChanges()) {
                            saveServiceOrder();
                        } else {
                            setEditMode(false);
                        }
                    } else {
                        ActionTracker.logClick("page_sy_wdfw", "button_bj");
                        setEditMode(true);
                    }
                }
            });
        }
    }

    private void saveServiceOrder() {
        SortServiceRequestBody body = buildSortRequest();
        serviceRepository.editMyServices(body, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(MoreServiceActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(MoreServiceActivity.this);
                // Runs on both success and failure, so the statistics record each attempt, while
                // the loading dialog is closed in either case.
                reportSaveState(success);
                if (success) {
                    setEditMode(false);
                    // On success, the grids reload from the server and an event tells other
                    // listeners that the user's services changed.
                    loadServices(1);
                    de.greenrobot.event.EventBus.getDefault().post(new MyServiceEvent());
                }
            }
        });
    }

    /**
     * Ids follow the adapter's current order, which includes drags. For example, dragging C to the
     * front of A, B, C sends ids C, A, B.
     */
    private SortServiceRequestBody buildSortRequest() {
        SortServiceRequestBody body = new SortServiceRequestBody();
        body.uid = UserManager.getInstance().getCurrentUser().uid;
        body.ids = new ArrayList<>();
        for (int i = 0; i < myServiceAdapter.getItemCount(); i++) {
            body.ids.add(new SortServiceRequestBody.SortId(((ServiceEntity) myServiceAdapter.getItem(i)).id));
        }

        return body;
    }

    private void showBaseServices(List<ServiceEntity> baseServiceList, List<ServiceEntity> specialServiceList) {
        //防止接口返回null
        if (null == baseServiceList || baseServiceList.size() <= 0) {
            baseServiceList = new ArrayList<>();
        }
        // The base heading is always inserted, even when the server sent no base services. The
        // special heading appears only when special services exist. The result is: base heading,
        // base services, special heading, special services. The list passed in is changed in
        // place.
        baseServiceList.add(0, new ServiceEntity("基础服务"));
        //如果特色服务有内容，就加到基础服务后面,合并成一个列表
        if (null != specialServiceList && specialServiceList.size() > 0) {
            baseServiceList.add(new ServiceEntity("特色服务"));
            baseServiceList.addAll(specialServiceList);
        }
        //加载基础服务
        if (null == baseServiceAdapter) {
            baseServiceAdapter = new ServiceGridAdapter(this, baseServiceList, this);
            baseServiceRecycler.setAdapter(baseServiceAdapter);
            final List<ServiceEntity> services = baseServiceList;
            //设置spanSize让分割线独占一行
            ((GridLayoutManager) baseServiceRecycler.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return services.get(position).isdivider ? 4 : 1;
                }
            });
        } else {
            baseServiceAdapter.setData(baseServiceList);
        }
    }

    private void showMyServices(List<ServiceEntity> myServiceList) {
        //防止接口返回null
        if (null == myServiceList || myServiceList.size() <= 0) {
            myServiceList = new ArrayList<>();
        }
        if (null == myServiceAdapter) {
            myServiceAdapter = new ServiceListAdapter(this, myServiceList, this);
            myServiceRecycler.setAdapter(myServiceAdapter);
            dragCallback = new ItemTouchCallback(myServiceAdapter);
            // Drag starts disabled; setEditMode turns it on and off together with edit mode.
            dragCallback.setDragEnabled(false);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
            itemTouchHelper.attachToRecyclerView(myServiceRecycler);
        } else {
            myServiceAdapter.setData(myServiceList);
        }
    }

    @Override
    public void addService(ServiceEntity entity) {
        // Entities already in the user's list are ignored, so a second tap on the add icon does
        // nothing.
        if (entity.isAddInMyService()) {
            return;
        }
        //最多添加11个服务
        if (myServiceAdapter.getItemCount() >= 11) {
            UiUtils.showToast(this, "最多设置11个服务");
            return;
        }
        // Marks the entity in the catalog first so its icon shows it as added, then appends it to
        // the chosen grid.
        baseServiceAdapter.markAdded(entity);
        myServiceAdapter.addItem(entity);
    }

    @Override
    public void removeService(ServiceEntity entity) {
        if (entity != null) {
            myServiceAdapter.removeItem(entity);
            // Clears the added mark in the catalog so the item can be added again.
            baseServiceAdapter.markRemoved(entity);
        }
    }

    @Override
    public void onServiceClick(final ServiceEntity entity) {
        if (!editMode) {
            //统计服务点击
            trackServiceClick(entity);

            if (1 == entity.needPhone && UserManager.getInstance().hasNoMobile()) {
                showBindMobileDialog();
            } else if (entity.needVerified() && !UserManager.getInstance().isVerified()) {
                UiUtils.showConfirmDialog(this, "未实名认证", "您好，查看" + entity.mainTitle + ",需要您先实名认证！",
                        "去实名", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(MoreServiceActivity.this, AuthChooseActivity.class));
                            }
                        });
            } else {
                IntentUtils.openUrl(this, entity.hoplink);
            }
        } else {
            if (entity.isSpecialService()) {
                UiUtils.showToast(this, "特色服务无法添加");
            }
        }
    }

    @Override
    public boolean onServiceLongClick(ServiceEntity entity) {
        if (!editMode) {
            setEditMode(true);
            return true;
        }
        return false;
    }

    /**
     * Pushes one flag to the hint, the button label (done or edit), both adapters and the drag
     * callback. This throws if it is called before the first successful load has created them.
     */
    private void setEditMode(boolean editEnabled) {
        editMode = editEnabled;
        tipsView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        editButton.setText(editMode ? "完成" : "编辑");
        myServiceAdapter.setEditMode(editMode);
        baseServiceAdapter.setEditMode(editMode);
        dragCallback.setDragEnabled(editMode);
    }

    private void showBindMobileDialog() {
        // Logs that the popup was shown; each button then logs its own click.
        AppointmentRouter.openBindPhonePopup();
        UiUtils.showConfirmDialogWithCancel(this, "温馨提示", "您好，欲享受本服务，请先绑定手机号！",
                "去绑定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppointmentRouter.clickBindPhoneQbd();
                        startActivity(new Intent(MoreServiceActivity.this, BindMobileActivity.class));
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppointmentRouter.clickBindPhoneQx();
                    }
                });
    }

    private void trackServiceClick(ServiceEntity entity) {
        // Services without a buttonKey are not tracked; the others are logged as button_ followed
        // by the key.
        if (!TextUtils.isEmpty(entity.buttonKey)) {
            ActionTracker.logClick("page_sy_wdfw", "button_" + entity.buttonKey);
        }
    }

    private void reportSaveState(boolean success) {
        Map<String, String> properties = new HashMap<>();
        // State "1" means the save succeeded and "2" means it failed.
        properties.put("state", success ? "1" : "2");

        StringBuffer add = new StringBuffer();
        for (int i = 0; i < myServiceAdapter.getItemCount(); i++) {
            add.append(((ServiceEntity) myServiceAdapter.getItem(i)).buttonKey).append("、");
        }
        // Drops the trailing separator. For example, keys a and b build "a、b、", which becomes
        // "a、b". An empty list leaves "" and lastIndexOf returns -1, so this step is skipped.
        int lastSeparator = add.lastIndexOf("、");
        if (lastSeparator >= 0) {
            add.deleteCharAt(lastSeparator);
        }
        properties.put("add", add.toString());
        ActionTracker.logClick("page_sy_wdfw", "button_wc", properties);
    }
}
