/*
 * Binds food category entries to recycler rows, one row per entry, showing an icon, the food name,
 * its calorie text and a usage suggestion whose text colour depends on the suggestion label. The
 * base adapter supplies the inflater and getItem. Each view holder looks up its child views once
 * and keeps the suggestion view's original colours, so a reused row can get them back.
 */
package com.belvalin.hs.healthcloud.patient.module.service.foodlib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FoodCategoryData;

import java.util.List;

class FoodCategoryAdapter extends BaseRecyclerAdapter<FoodCategoryData.FoodCategoryInfo,
        FoodCategoryAdapter.FoodCategoryViewHolder> {
    /**
     * Created once per adapter from the context passed in, and shared by every row when loading
     * icons.
     */
    private ImageLoader imageLoader;

    public FoodCategoryAdapter(Context context, List<FoodCategoryData.FoodCategoryInfo> dataList) {
        super(context, dataList);

        imageLoader = new ImageLoader(context);
    }

    @Override
    public FoodCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies its layout parameters.
        View itemView = inflater.inflate(R.layout.item_foodcategory, parent, false);
        return new FoodCategoryViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(FoodCategoryViewHolder holder, int position) {
        FoodCategoryData.FoodCategoryInfo info = getItem(position);
        imageLoader.load(holder.icon, info.icon, ImageLoader.ImageSize.SMALL);
        holder.foodNameView.setText(info.food_name);
        holder.calorieView.setText(info.kcal);
        // Only these three suggestion labels set a colour. Any other value restores the text colour
        // the layout set.
        if ("适宜吃".equals(info.use_suggest)) {
            holder.suggestView.setTextColor(Color.parseColor("#07b98c"));
        } else if ("少量吃".equals(info.use_suggest)) {
            holder.suggestView.setTextColor(Color.parseColor("#ffa73b"));
        } else if ("谨慎吃".equals(info.use_suggest)) {
            holder.suggestView.setTextColor(Color.parseColor("#ff7768"));
        } else {
            holder.suggestView.setTextColor(holder.defaultSuggestColors);
        }
        holder.suggestView.setText(info.use_suggest);
    }


    class FoodCategoryViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView icon;
        private TextView calorieView;
        private TextView foodNameView;
        private TextView suggestView;
        private ColorStateList defaultSuggestColors;

        public FoodCategoryViewHolder(View itemView) {
            super(itemView);
            icon = (CircleImageView) itemView.findViewById(R.id.iv_foodlib_icon);
            calorieView = (TextView) itemView.findViewById(R.id.tv_foodlib_calorie);
            foodNameView = (TextView) itemView.findViewById(R.id.tv_foodlib_food);
            suggestView = (TextView) itemView.findViewById(R.id.tv_foodlib_fit);
            // Read here, before any bind call changes the colour, so it holds the layout's own
            // colours. Rows are reused, so without this copy a row tinted once would keep that
            // tint for a label with no colour of its own.
            defaultSuggestColors = suggestView.getTextColors();
        }
    }
}
