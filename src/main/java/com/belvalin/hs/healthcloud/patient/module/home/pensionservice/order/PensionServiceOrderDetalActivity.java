/*
 * Shows one order, passed in as a serialized OrderEntity under ORDER_KEY. It displays the status,
 * service title, order number, contact, address, one row per work-order entry and a three-step
 * progress indicator. initView sets the layout, loads the order (finishing with a toast when it is
 * absent) and looks up the views. initData then inflates a row for each orderList entry and calls
 * updateStatus, which fills the header and picks the progress step from the status string. Tapping
 * the pictures row hands the order's photo paths to PensionBillActivity.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.PensionOrderResponse;

/**
 * 订单详情
 */
public class PensionServiceOrderDetalActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key under which callers pass the serialized order.
     */
    public static String ORDER_KEY = "order_entity";

    private TextView statusView;
    private LinearLayout orderListContainer;
    private TextView serverTitleView;
    private TextView orderNoView;
    private TextView picNumView;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private View picturesLayout;

    /**
     * Three progress steps, each with a matching tab label, checked together. line1 and line2 are
     * the connectors between step one and two, and between step two and three.
     */
    private RadioButton todoRadio;
    private RadioButton toServerRadio;
    private RadioButton finishRadio;
    private RadioButton todoTabRadio;
    private RadioButton toServerTabRadio;
    private RadioButton finishTabRadio;
    private TextView line1;
    private TextView line2;


    private PensionOrderResponse.OrderEntity order;

    /**
     * Fills one inflated work-order row. The finish-time and server-name sections are made visible
     * only when their text is non-empty; otherwise they keep their layout-defined visibility.
     * Cancelled orders draw the times in tc3.
     */
    private void bindOrderItem(View view, PensionOrderResponse.OrderEntity.OrderListBean bean) {
        TextView timeTextView = (TextView) view.findViewById(R.id.tv_time);
        TextView serverNameTextView = (TextView) view.findViewById(R.id.tv_server_name);
        TextView numTextView = (TextView) view.findViewById(R.id.tc_number);
        TextView finishTimeView = (TextView) view.findViewById(R.id.tv_finish_time);

        View finishTimeLayout = view.findViewById(R.id.ll_finish_time);
        View serverNameLayout = view.findViewById(R.id.ll_server_name);

        if(order.isCancel()) {
            timeTextView.setTextColor(getResources().getColor(R.color.tc3));
            finishTimeView.setTextColor(getResources().getColor(R.color.tc3));
        }

        if(!TextUtils.isEmpty(bean.endtime)){
            finishTimeLayout.setVisibility(View.VISIBLE);
            finishTimeView.setText(bean.endtime);
        }

        if(!TextUtils.isEmpty(bean.servername)){
            serverNameLayout.setVisibility(View.VISIBLE);
            serverNameTextView.setText(bean.servername);
        }

        timeTextView.setText(bean.yytime);
        numTextView.setText(bean.id);
    }

    /**
     * Must run after setContentView and after loadOrder. The pictures row sends its clicks to this
     * activity's onClick.
     */
    protected void bindViews() {
        statusView = (TextView) findViewById(R.id.tv_status);
        orderListContainer = (LinearLayout) findViewById(R.id.ll_work_order);
        serverTitleView = (TextView) findViewById(R.id.tv_server_title);
        orderNoView = (TextView) findViewById(R.id.tv_order_no);
        picNumView = (TextView) findViewById(R.id.tv_pic_num);
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        picturesLayout = findViewById(R.id.ll_pictures);
        picturesLayout.setOnClickListener(this);


        todoRadio = (RadioButton) findViewById(R.id.rb_todo);
        toServerRadio = (RadioButton) findViewById(R.id.rb_to_server);
        finishRadio = (RadioButton) findViewById(R.id.rb_finish);

        todoTabRadio = (RadioButton) findViewById(R.id.tv_todo);
        toServerTabRadio = (RadioButton) findViewById(R.id.tv_to_server);
        finishTabRadio = (RadioButton) findViewById(R.id.tv_finish);

        line1 = (TextView) findViewById(R.id.cb_line_1);
        line2 = (TextView) findViewById(R.id.cb_line_2);
    }

    private void loadOrder() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            bundle.containsKey(ORDER_KEY);
            order = (PensionOrderResponse.OrderEntity) bundle.getSerializable(ORDER_KEY);
            bundle.remove(ORDER_KEY);
        }

        // finish() does not return from initView, so bindViews still runs. initData then stops at
        // its own null check.
        if(order == null) {
            UiUtils.showToast(this, "参数错误");
            finish();
        }
    }

    private void updateStatus() {

        // Only cancelled orders change the status colour, to tc3; otherwise the layout's colour
        // stays.
        if(order.isCancel()) {
            statusView.setTextColor(getResources().getColor(R.color.tc3));
        }

        statusView.setText(order.getOrderStatusString());
        serverTitleView.setText(order.fwnrname);
        orderNoView.setText(order.id);
        nameView.setText(order.lxr);
        phoneView.setText(order.lxrlxdh);
        addressView.setText(order.address);
        // The pictures row is shown only when the order has at least one photo, with the photo
        // count as its text.
        if(order.photoList != null && order.photoList.size() > 0) {
            picturesLayout.setVisibility(View.VISIBLE);
            picNumView.setText(order.photoList.size() + "");
        }

        // The step is chosen by status string. "已取消" checks nothing. "等待接单" checks step one.
        // "等待服务" checks steps one and two, with line1 bc6 and line2 dc1. Any other string checks
        // all three and colours both lines bc6.
        if("已取消".equals(order.getOrderStatusString())) {
        } else if("等待接单".equals(order.getOrderStatusString())) {
            todoRadio.setChecked(true);
            todoTabRadio.setChecked(true);

        } else if("等待服务".equals(order.getOrderStatusString())) {
            todoRadio.setChecked(true);
            todoTabRadio.setChecked(true);

            toServerRadio.setChecked(true);
            toServerTabRadio.setChecked(true);
            line1.setBackgroundColor(getResources().getColor(R.color.bc6));
            line2.setBackgroundColor(getResources().getColor(R.color.dc1));
        } else {
            todoRadio.setChecked(true);
            todoTabRadio.setChecked(true);

            toServerRadio.setChecked(true);
            toServerTabRadio.setChecked(true);

            finishRadio.setChecked(true);
            finishTabRadio.setChecked(true);

            line1.setBackgroundColor(getResources().getColor(R.color.bc6));
            line2.setBackgroundColor(getResources().getColor(R.color.bc6));
        }
    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        // Guards against a missing order, for which loadOrder has already called finish().
        if (order == null) {
            return;
        }
        if(order.orderList != null && !order.orderList.isEmpty()){
            LayoutInflater inflater = getLayoutInflater();
            for(PensionOrderResponse.OrderEntity.OrderListBean bean : order.orderList){
                // One row per entry, appended to the container in list order.
                View view = inflater.inflate(R.layout.item_order_detal, null);
                //绑定数据
                bindOrderItem(view, bean);

                //添加的到父容器
                orderListContainer.addView(view);
            }
        }


        // Run after the rows are added. It reads the same order and fills the header and progress
        // views.
        updateStatus();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pension_order_detal);
        titleBar.setTitle("订单详情");
        // The order is loaded before views are looked up; both run inside initView, before
        // initData uses them.
        loadOrder();
        bindViews();
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_pictures:

                // The photo list is checked again here, and the paths are passed under
                // PensionBillActivity.PIC_KEY, the key that screen reads.
                if(order.photoList != null && order.photoList.size() > 0){
                    Intent intent = new Intent(this, PensionBillActivity.class);
                    intent.putStringArrayListExtra(PensionBillActivity.PIC_KEY, order.photoList);
                    startActivity(intent);
                }
                break;
        }
    }
}
