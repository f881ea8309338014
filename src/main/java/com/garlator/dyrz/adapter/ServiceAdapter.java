/*
 * Shows a list of service items, each an image and a text, in a RecyclerView. onCreateViewHolder
 * inflates one row layout and wraps it in a BodyViewHolder, which keeps the row's views and the
 * click listener set at that moment. onBindViewHolder then fills those views from the list entry
 * at the given position. Taps on a row go through the holder to the listener, along with the row's
 * layout position.
 */
package com.garlator.dyrz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlator.dyrz.R;
import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.listener.MyItemClickListener;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so the caller's later changes to the list show up once the
     * adapter is notified.
     */
    private List<ServiceItemBean> dataList;
    private MyItemClickListener mItemClickListener;

    public ServiceAdapter(List<ServiceItemBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BodyViewHolder) holder).getImageView().setImageResource(dataList.get(position).getPictureId());
        ((BodyViewHolder) holder).getTextView().setText(dataList.get(position).getText());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_service_item, parent, false);
        // Each holder captures the listener here, so setOnItemClickListener must run before rows
        // are created; holders made earlier keep the old value, which may be null.
        BodyViewHolder holder = new BodyViewHolder(view, mItemClickListener);
        return holder;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private ImageView imageView;
        private MyItemClickListener mListener;

        public BodyViewHolder(View view, MyItemClickListener mListener) {
            super(view);
            textView = (TextView) view.findViewById(R.id.id_tv_item);
            imageView = (ImageView) view.findViewById(R.id.id_iv_item);
            this.mListener = mListener;
            view.setOnClickListener(this);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public void setOnItemClickListener(MyItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }

}
