/*
 * Shows a list of consultation questions. Each row has the question text, its date, a capped
 * answer count and, when a doctor has replied, a reply notice. The answer count sits on a
 * PillDividerDrawable, a pill-shaped background drawn from two end circles and a middle rectangle,
 * which also pads the text by half its height on each side. Each holder gets its own drawable
 * because the drawable keeps the size of the view it last drew.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MyCosultEntity;

import java.util.List;

public class MyConsultAdapter extends BaseRecyclerAdapter {

    public MyConsultAdapter(Context context, List data) {
        super(context, data);
    }

    public ConsultViewHolder createConsultViewHolder(ViewGroup parent, int viewType) {
        // v stays null when the parent has no context, and RecyclerView.ViewHolder rejects a null
        // item view with IllegalArgumentException. The layout is inflated without a parent, so its
        // root layout params are not taken from the RecyclerView.
        View v = null;
        if (parent.getContext() != null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consult, null);
        }
        return new ConsultViewHolder(v);
    }

    public void bindConsultViewHolder(ConsultViewHolder holder, int position) {
        MyCosultEntity.DataBean.ContentBean contentBean = (MyCosultEntity.DataBean.ContentBean) getItem(position);
        holder.questionText.setText(contentBean.getContent());
        holder.datetimeText.setText(contentBean.getDate());
        // Counts above 99 are capped: 42 shows "42回答", while 150 shows "99+回答".
        if(contentBean.getContentCount() <= 99) {
            holder.replyCountText.setText(contentBean.getContentCount() + "回答");
        } else {
            holder.replyCountText.setText("99+回答");
        }
        // Both branches set the visibility because holders are reused: a row with no doctor name
        // must hide a notice left over from an earlier row.
        if(contentBean.getDoctorName() == null || contentBean.getDoctorName().isEmpty()) {
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(contentBean.getDoctorName() + "回复了你的问题");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindConsultViewHolder((ConsultViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createConsultViewHolder(parent, viewType);
    }

    public static class ConsultViewHolder extends RecyclerView.ViewHolder {
        TextView questionText;
        TextView datetimeText;
        TextView replyCountText;
        TextView statusText;

        public ConsultViewHolder(View itemView) {
            super(itemView);
            questionText = (TextView) itemView.findViewById(R.id.question);
            datetimeText = (TextView) itemView.findViewById(R.id.datetime);
            replyCountText = (TextView) itemView.findViewById(R.id.reply_count);
            statusText = (TextView) itemView.findViewById(R.id.status);
            // A new drawable is made per holder, because each instance stores its own view size
            // for getPadding.
            replyCountText.setBackgroundDrawable(new PillDividerDrawable(itemView.getContext()));
        }
    }

    /**
     * viewHeight and viewWidth are written on each draw and read by getPadding, so the padding is
     * zero until the first draw. One Paint is shared by all four passes, so each pass sets both
     * colour and style before drawing.
     */
    private static class PillDividerDrawable extends Drawable {

        int viewHeight = 0;
        int viewWidth = 0;
        int dividerColor;
        int fillColor;
        Paint paint = new Paint();

        public PillDividerDrawable(Context context){
            dividerColor = ContextCompat.getColor(context, R.color.divider_color);
            fillColor = ContextCompat.getColor(context, R.color.bc1);
        }

        @Override
        public void draw(Canvas canvas) {
            Path path = new Path();

            int viewHeight = canvas.getHeight();
            this.viewHeight = viewHeight;

            int viewWidth = canvas.getWidth();
            this.viewWidth = viewWidth;

            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(viewHeight/2, viewHeight/2, viewHeight/2, paint);
            canvas.drawCircle(viewWidth - viewHeight/2, viewHeight/2, viewHeight/2, paint);

            paint.setColor(dividerColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(viewHeight/2, viewHeight/2, viewHeight/2, paint);
            canvas.drawCircle(viewWidth - viewHeight/2, viewHeight/2, viewHeight/2, paint);

            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(viewHeight/2, 0, viewWidth - viewHeight/2, viewHeight, paint);

            paint.setColor(dividerColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(viewHeight/2, 0, viewWidth - viewHeight/2, viewHeight, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public boolean getPadding(Rect padding) {
            padding.set(viewHeight/2, 0, viewHeight/2, 0);
            return true;
        }
    }

}
