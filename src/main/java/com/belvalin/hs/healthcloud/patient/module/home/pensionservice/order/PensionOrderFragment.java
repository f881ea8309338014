/*
 * Shows one category of pension service orders in a pull-to-refresh list with paging, where the
 * category is 0, 1 or 2 and is kept in the arguments under "type". loadOrders handles the initial
 * load, header refresh and footer load-more. It keeps the accumulated result in orderResponse,
 * sends its more_params cursor to the API, then replaces or appends the page and updates
 * PensionOrderAdapter through updateAdapter. Cancelling runs from the row button to the
 * onCancelOrder confirm dialog to the cancelOrder request, which removes the row on success and
 * posts the order on EventBus. Each instance is registered on EventBus from onCreate to onDestroy,
 * and the all and finished lists reload when such an event arrives.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PensionServiceApi;
import com.belvalin.hs.healthcloud.patient.entity.PensionOrderResponse;

import java.io.Serializable;
import java.util.List;

public class PensionOrderFragment extends BaseFragment implements BaseRecyclerView.OnItemClickListener, PensionOrderAdapter.OnCancelOrderListener {

    /**
     * Values for orderType, which is passed as the type of the order list request.
     */
    public static int TYPE_ALL = 0;

    public static int TYPE_PENDING = 1;

    public static int TYPE_FINISHED = 2;

    private PullToRefreshView refreshView;

    private BaseRecyclerView recyclerView;

    /**
     * Holds the list accumulated across pages, plus the more_params cursor and the more flag; it
     * is null until the first loadOrders call.
     */
    private BaseListResponse orderResponse;

    private PensionOrderAdapter orderAdapter;

    /**
     * Read from the arguments in initData or set by setOrderType, and reused by every refresh and
     * load-more.
     */
    private int orderType;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pension_order, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without arguments, orderType keeps its default of 0, the same value as TYPE_ALL.
        if (getArguments() != null)
            orderType = getArguments().getInt("type");
        loadOrders(orderType, 0);
    }

    // loadType: 0 initial load, 1 pull-to-refresh, 2 load more
    private void loadOrders(final int type, final int loadType) {
        // The initial load and a refresh clear the cursor so the request starts from the first
        // page; load-more keeps the cursor from the last response.
        if (loadType != 2) {
            if (orderResponse == null)
                orderResponse = new PensionOrderResponse();
            orderResponse.more_params = null;
        }
        PensionServiceApi.getInstance().getCurrentOrderList(orderResponse.more_params, type, new ResponseCallback<PensionOrderResponse>(refreshView, loadType) {
            @Override
            public void onSuccess(PensionOrderResponse response) {
                super.onSuccess(response);
                if (response != null) {
                    int addCount = 0;
                    orderResponse.more_params = response.more_params;
                    orderResponse.more = response.more;
                    // Load-more appends the new page to the accumulated list and records its size
                    // for the insert notification. Otherwise the response replaces orderResponse
                    // entirely, cursor included.
                    if (loadType == 2) {
                        List<PensionOrderResponse.OrderEntity> list = response.getList();
                        addCount = list.size();
                        orderResponse.getList().addAll(list);
                    } else orderResponse = response;

                    // The empty state follows the accumulated list, not just the last page.
                    showEmpty(orderResponse.isListEmpty());
                    updateAdapter(loadType, addCount);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Load-more is enabled only when the last successful response set more, and stays
                // disabled if nothing has ever loaded.
                refreshView.setLoadMoreEnable(orderResponse==null?false:orderResponse.more);
                // The header indicator is reset only after loads other than load-more, while the
                // footer indicator is reset after every load.
                if (loadType != 2)
                    refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retries with the same type and loadType. A failed load-more retries the same
                // page because a failure does not reach onSuccess, so more_params is unchanged.
                loadOrders(type, loadType);
            }
        });
    }

    private void updateAdapter(int loadType, int addCount) {
        // The first successful load creates the adapter and registers this fragment as its cancel
        // listener.
        if (orderAdapter == null) {
            orderAdapter = new PensionOrderAdapter(activity, orderResponse.getList());
            orderAdapter.setCancelListener(this);
            recyclerView.setAdapter(orderAdapter);
        } else {
            // A refresh hands the new list to setData, while load-more announces only the inserted
            // range. For example, 10 old rows plus 5 new ones give a list of 15 and an insert of 5
            // starting at position 10.
            if (loadType != 2) {
                orderAdapter.setData(orderResponse.getList());
            } else {
                orderAdapter.notifyItemRangeInserted(orderResponse.getList().size() - addCount, addCount);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position, long id) {
        Intent intent = new Intent(activity, PensionServiceOrderDetalActivity.class);
        // The item is passed as a Serializable extra under ORDER_KEY, so OrderEntity must be
        // Serializable or this cast fails.
        intent.putExtra(PensionServiceOrderDetalActivity.ORDER_KEY, (Serializable) orderAdapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onCancelOrder(final PensionOrderResponse.OrderEntity order) {
        // The first button gets no listener; only the second one calls cancelOrder.
        UiUtils.showConfirmDialogWithCancel(activity, "温馨提示", "您确定要取消这个订单吗？",
                "我再想想", null, "马上", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(order);
                    }
                });
    }

    private void cancelOrder(final PensionOrderResponse.OrderEntity order) {
        // Cancels by order.id, with a loading dialog shown from onStart until onFinish.
        PensionServiceApi.getInstance().cancelOrder(order.id, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(activity);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(activity);
                // The row is removed from this list only when the request succeeded, but the event
                // below is posted after every finished request.
                if (success)
                    orderAdapter.remove(order);
                //取消订单后 发event 当自己所在的列表不走取消时
                EventBus.getDefault().post(order);
            }
        });
    }

    @Override
    protected void initViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        // Pulling the header triggers a refresh (loadType 1) and pulling the footer triggers a
        // load-more (loadType 2), both for the current orderType.
        refreshView.setRefreshEnable(true);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadOrders(orderType, 1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadOrders(orderType, 2);
            }
        });
        recyclerView.setOnItemClickListener(this);
    }

    /**
     * Writes the type into the arguments as well as the field, so initData, which reads the
     * arguments, sees the same value. Call it before initData runs if it should affect the first
     * load.
     */
    public void setOrderType(int orderType) {
        if (getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", orderType);
            setArguments(bundle);
        } else
            getArguments().putInt("type", orderType);
        this.orderType = orderType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime, even while its view is not on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //取消订单后 发event 当自己所在的列表不走取消时
    public void onEvent(PensionOrderResponse.OrderEntity order) {
        // The fragment that posted the event also receives it, so an all or finished list reloads
        // as a pull-to-refresh right after its own cancel. Pending lists ignore the event.
        if (TYPE_FINISHED == orderType || TYPE_ALL==orderType) {
            loadOrders(orderType, 1);
        }
    }

}
