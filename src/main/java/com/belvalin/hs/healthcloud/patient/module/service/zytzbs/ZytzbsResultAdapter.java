/*
 * Feeds a ListView with ZytzbsEntity results, one row per entity, each showing the physical text
 * and, when the entity carries advice, five advice sections. getView reuses rows: a fresh row is
 * inflated, wrapped in a ResultItemHolder and stored as the view's tag, while a recycled row gets
 * its holder back from that tag. The constructor keeps the caller's list itself rather than a
 * copy, so the caller's changes to that list appear after notifyDataSetChanged; ZytzbsjgActivity
 * relies on this by refilling resultList in place.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsEntity;

import java.util.List;

public class ZytzbsResultAdapter extends BaseAdapter {
    private Context context;
    private List<ZytzbsEntity> entities;

    public ZytzbsResultAdapter(Context context,List<ZytzbsEntity> entityList){
        this.context=context;
        entities=entityList;
    }

    /**
     * Positions run from 0 to getCount() - 1; any other index makes the List throw
     * IndexOutOfBoundsException.
     */
    public ZytzbsEntity getEntity(int position){
        return entities.get(position);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int i) {
        return getEntity(i);
    }

    /**
     * The id is simply the position, so ids shift whenever entries are added, removed or
     * reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ResultItemHolder holder=null;
        if (view == null) {
            // Passing the parent with attachToRoot false lets the layout's own size params apply,
            // while the ListView still does the attaching.
            view = LayoutInflater.from(context).inflate(R.layout.item_zytzbsjg, viewGroup, false);
            holder=new ResultItemHolder(view);
            holder.physicalView = (TextView) view.findViewById(R.id.tv_tizhi);
            holder.dailyLifeView = (TextView) view.findViewById(R.id.tv_qiju);
            holder.dietView = (TextView) view.findViewById(R.id.tv_yinshi);
            holder. exerciseView = (TextView) view.findViewById(R.id.tv_duanlian);
            holder.emotionView = (TextView) view.findViewById(R.id.tv_qingzhi);
            holder.careView = (TextView) view.findViewById(R.id.tv_baojian);
            holder.adviceLayout = (LinearLayout) view.findViewById(R.id.ll_jianyi);
            holder.dailyLifeLayout=(FrameLayout)view.findViewById(R.id.rl_qiju);
            holder.dietLayout=(FrameLayout)view.findViewById(R.id.rl_yinshi);
            holder.exerciseLayout=(FrameLayout)view.findViewById(R.id.rl_duanlian);
            holder.emotionLayout=(FrameLayout)view.findViewById(R.id.rl_qingzhi);
            holder.careLayout=(FrameLayout)view.findViewById(R.id.rl_baojian);
            // The tag is the only link from a recycled view back to its holder; the getTag cast in
            // the else branch depends on it.
            view.setTag(holder);
        } else {
            holder = (ResultItemHolder) view.getTag();
        }
        if(entities!=null){
            ZytzbsEntity entity=entities.get(position);
            if(entity!=null){
                holder.physicalView.setText(entity.physical);
                // Visibility is set in both branches because rows are recycled: a row that hid the
                // advice for one entity must show it again when bound to an entity that has
                // advice. For example, an entity with a null advice shows only its physical text,
                // and every advice section is GONE.
                if(entity.advice==null){
                    holder.adviceLayout.setVisibility(View.GONE);
                    holder.dailyLifeLayout.setVisibility(View.GONE);
                    holder.dietLayout.setVisibility(View.GONE);
                    holder.exerciseLayout.setVisibility(View.GONE);
                    holder.emotionLayout.setVisibility(View.GONE);
                    holder.careLayout.setVisibility(View.GONE);
                }else{
                    holder.adviceLayout.setVisibility(View.VISIBLE);
                    holder.dailyLifeLayout.setVisibility(View.VISIBLE);
                    holder.dietLayout.setVisibility(View.VISIBLE);
                    holder.exerciseLayout.setVisibility(View.VISIBLE);
                    holder.emotionLayout.setVisibility(View.VISIBLE);
                    holder.careLayout.setVisibility(View.VISIBLE);
                    holder.dailyLifeView.setText(entity.advice.dailyLife);
                    holder.dietView.setText(entity.advice.diet);
                    holder.exerciseView.setText(entity.advice.exercise);
                    holder.emotionView.setText(entity.advice.emotion);
                    holder.careView.setText(entity.advice.care);
                }
            }
        }
        return view;
    }

    /**
     * Serves only as a container held in the row's tag, and its constructor resolves all twelve
     * views from the row once.
     */
    public class ResultItemHolder extends RecyclerView.ViewHolder {
        private TextView physicalView;
        private TextView dailyLifeView;
        private TextView dietView;
        private TextView exerciseView;
        private TextView emotionView;
        private TextView careView;
        private LinearLayout adviceLayout;
        /**
         * These five frames each wrap one advice section, and getView switches them together with
         * adviceLayout.
         */
        FrameLayout dailyLifeLayout;
        FrameLayout dietLayout;
        FrameLayout exerciseLayout;
        FrameLayout emotionLayout;
        FrameLayout careLayout;

        public ResultItemHolder(View itemView) {
            super(itemView);
            physicalView = (TextView) itemView.findViewById(R.id.tv_tizhi);
            dailyLifeView = (TextView) itemView.findViewById(R.id.tv_qiju);
            dietView = (TextView) itemView.findViewById(R.id.tv_yinshi);
            exerciseView = (TextView) itemView.findViewById(R.id.tv_duanlian);
            emotionView = (TextView) itemView.findViewById(R.id.tv_qingzhi);
            careView = (TextView) itemView.findViewById(R.id.tv_baojian);
            adviceLayout = (LinearLayout) itemView.findViewById(R.id.ll_jianyi);
            dailyLifeLayout=(FrameLayout)itemView.findViewById(R.id.rl_qiju);
            dietLayout=(FrameLayout)itemView.findViewById(R.id.rl_yinshi);
            exerciseLayout=(FrameLayout)itemView.findViewById(R.id.rl_duanlian);
            emotionLayout=(FrameLayout)itemView.findViewById(R.id.rl_qingzhi);
            careLayout=(FrameLayout)itemView.findViewById(R.id.rl_baojian);
        }
    }
}
