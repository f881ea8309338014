/*
 * Binds a list of pension service orders into RecyclerView rows, one OrderViewHolder per row. The
 * RecyclerView callbacks delegate to createOrderViewHolder and bindOrderViewHolder, which cast
 * each list element to PensionOrderResponse.OrderEntity and pass it to OrderViewHolder.bind. bind
 * fills in the icon, name, number, price colour and a time line, then uses the order's state to
 * pick which of the three action buttons to show. A tap on the cancel button goes to the
 * OnCancelOrderListener set through setCancelListener. A tap on the call button dials the order's
 * lxrlxdh value directly.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.PensionOrderResponse;

import java.util.List;

public class PensionOrderAdapter extends BaseRecyclerAdapter {

    /**
     * Receives cancel taps; setCancelClick calls it directly, so set it before any row with a
     * visible cancel button is shown.
     */
    private OnCancelOrderListener cancelListener;

    /**
     * One loader, built from the constructor's context and shared by every row for the service
     * icon.
     */
    private ImageLoader imageLoader;

    public PensionOrderAdapter(Context context, List list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pension_order, null, false);
        return new OrderViewHolder(view);
    }

    public void bindOrderViewHolder(OrderViewHolder holder, int position) {
        // The list is raw and cast per element, so every entry must be an OrderEntity or binding
        // throws ClassCastException.
        PensionOrderResponse.OrderEntity order = (PensionOrderResponse.OrderEntity) list.get(position);
        holder.bind(order);
    }

    public void setCancelListener(OnCancelOrderListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever produces OrderViewHolder instances.
        bindOrderViewHolder((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    /**
     * Implemented by the hosting fragment, which asks the user to confirm before it sends the
     * cancel request.
     */
    interface OnCancelOrderListener {
        void onCancelOrder(PensionOrderResponse.OrderEntity order);
    }

    /**
     * Non-static inner class so it can reach the adapter's context, imageLoader and
     * cancelListener.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public ImageView serverIcon;

        public TextView serverName;

        public TextView titleText;

        public TextView contentText;

        public TextView numberText;

        public TextView priceText;

        public TextView priceTitle1;

        public TextView priceTitle2;

        public TextView cancelButton;

        public TextView callButton;

        //取消服务后显示的 取消订单
        public TextView cancelOrderButton;

        public OrderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * Looks up each child view once per holder, so bind can reuse them every time the row is
         * recycled.
         */
        private void bindViews(View itemView) {
            serverIcon = (ImageView) itemView.findViewById(R.id.iv_server_icon);
            serverName = (TextView) itemView.findViewById(R.id.tv_server_name);
            titleText = (TextView) itemView.findViewById(R.id.tv_title1);
            contentText = (TextView) itemView.findViewById(R.id.tv_content1);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);

            priceTitle1 = (TextView) itemView.findViewById(R.id.tv_price_title1);
            priceTitle2 = (TextView) itemView.findViewById(R.id.tv_price_title2);

            cancelButton = (TextView) itemView.findViewById(R.id.tv_cancel);
            callButton = (TextView) itemView.findViewById(R.id.btn_call);

            //取消服务后显示的 取消订单
            cancelOrderButton = (TextView) itemView.findViewById(R.id.tv_cancel_order);
        }

        private void setTextColorRes(TextView textView, int colorRes) {
            // Resolves the colour resource through the adapter's context on every call.
            textView.setTextColor(context.getResources().getColor(colorRes));
        }

        /**
         * Replaces any listener left by a previous bind, so a recycled row cancels the order it
         * currently shows, which is captured here as final.
         */
        private void setCancelClick(final PensionOrderResponse.OrderEntity order) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.onCancelOrder(order);
                }
            });
        }

        private void setCallClick(final PensionOrderResponse.OrderEntity order) {
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials the lxrlxdh value of the order captured at bind time.
                    IntentUtils.callPhone(context, order.lxrlxdh);
                }
            });
        }

        public void bind(final PensionOrderResponse.OrderEntity order) {
            imageLoader.load(serverIcon, order.smallimg);
            serverName.setText(order.fwnrname);
            numberText.setText(order.id);

            // Cancelled orders get tc3 for the price and both price labels, and all other orders
            // get tc5. Both branches set the colour because a recycled row keeps whatever colour
            // the previous order left.
            if (order.isCancel()) {
                setTextColorRes(priceText, R.color.tc3);
                setTextColorRes(priceTitle1, R.color.tc3);
                setTextColorRes(priceTitle2, R.color.tc3);
            } else {
                setTextColorRes(priceText, R.color.tc5);
                setTextColorRes(priceTitle1, R.color.tc5);
                setTextColorRes(priceTitle2, R.color.tc5);
            }
            // String.valueOf renders totalfee, then a currency unit is appended.
            priceText.setText(String.valueOf(order.totalfee) + "元");

            // Finished orders show the first orderList entry's endtime, and other orders show its
            // yytime. A null list, an empty list or an empty time falls back to an empty string,
            // so a recycled row does not keep the previous order's text.
            if (order.isFinish()) {
                titleText.setText("服务完成时间：");
                if (order.orderList != null && order.orderList.size() > 0 && !TextUtils.isEmpty(order.orderList.get(0).endtime))
                    contentText.setText(order.orderList.get(0).endtime);
                else contentText.setText("");
            } else {
                titleText.setText("预约时间：");
                if (order.orderList != null && order.orderList.size() > 0 && !TextUtils.isEmpty(order.orderList.get(0).yytime))
                    contentText.setText(order.orderList.get(0).yytime);
                else contentText.setText("");
            }

            // The checks run in this order, so an order whose canCancle is true shows the cancel
            // button even if isCancel or toServer also holds. Every branch sets all three buttons,
            // so at most one is visible.
            if (order.canCancle()) {
                cancelButton.setVisibility(View.VISIBLE);
                callButton.setVisibility(View.GONE);

                //取消服务后显示的 取消订单
                cancelOrderButton.setVisibility(View.GONE);
                setCancelClick(order);
            } else if (order.isCancel()) {
                cancelButton.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);

                //取消服务后显示的 取消订单
                cancelOrderButton.setVisibility(View.VISIBLE);
            } else if (order.toServer()) {
                cancelButton.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);

                //取消服务后显示的 取消订单
                cancelOrderButton.setVisibility(View.GONE);
                setCallClick(order);
            } else {
                cancelButton.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);

                //取消服务后显示的 取消订单
                cancelOrderButton.setVisibility(View.GONE);
            }
        }
    }
}
