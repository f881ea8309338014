/*
 * Binds measurement history records into RecyclerView rows, with the adapter-wide measureType
 * choosing both the row layout and how a record becomes text. Types 0 to 2 use GlyViewHolder and
 * types 3 and 4 use BmiViewHolder. Each bind runs three steps in order: buildItemValues makes the
 * display strings, applyStatusStyle sets the high/low and source icons, and setClickToDetail
 * decides whether the row opens a detail screen. buildItemValues also stores the detail activity
 * class in targetActivity, which the click listener reads later. Binding and clicking both write
 * back into the History objects: decimals are cut from weight, waist and hip, and time is
 * overwritten.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.BloodSugarTiming;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bmi.BMIActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bo.BloodOxygenActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bp.BloodPressureActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bs.BloodSugarActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.whr.WHRActivity;

import java.util.HashMap;
import java.util.List;

public class HistoryAdapter2 extends BaseRecyclerAdapter<MeasureHistoryEntity.History, RecyclerView.ViewHolder> {
    private Context context;
    private List<MeasureHistoryEntity.History> histories;
    /**
     * Copied into each History's time field just before it is sent to the detail screen, so every
     * opened record carries this adapter's value rather than its own.
     */
    private String measureTime;
    /**
     * Fixed for the adapter's life and handled for values 0 to 4. It drives the layout choice in
     * onCreateViewHolder, the field mapping in buildItemValues and the holder cast in
     * onBindViewHolder.
     */
    private int measureType;
    /**
     * When true, applyStatusStyle hides the link arrow and setClickToDetail never attaches a click
     * listener. The high/low flag icons are still shown.
     */
    private boolean hideFlags;
    private boolean fromFamily = false;
    private String familyUid;
    /**
     * Set as a side effect of buildItemValues and read only when a row is clicked. Because
     * measureType does not change, every bind writes the same class.
     */
    private Class targetActivity;


    public HistoryAdapter2(Context context, List<MeasureHistoryEntity.History> histories, String measureTime, int measureType, boolean hideFlags,  boolean fromFamily,String familyUid) {
        super(context, histories);
        this.context = context;
        this.histories = histories;
        this.measureTime = measureTime;
        this.measureType = measureType;
        this.hideFlags = hideFlags;
        this.fromFamily = fromFamily;
        this.familyUid = familyUid;
    }

    /**
     * Returns display strings under the keys name, value and isEmpty; only blood pressure also
     * adds name_plus and value_plus. The isEmpty entry holds the text "true" when the fields the
     * reading needs are non-empty, and callers pass it to setClickToDetail as the enable flag.
     */
    public HashMap<String, String> buildItemValues(MeasureHistoryEntity.History h) {
        HashMap<String, String> values = new HashMap<>();
        switch (measureType) {
            case 0: {
                // A testPeriod that is missing or not an integer leaves timing at 0. For example,
                // "abc" makes the label come from BloodSugarTiming's entry for code 0.
                int timing = 0;
                try {
                    timing = Integer.parseInt(h.testPeriod);
                } catch (Exception ignored) {

                }
                values.put("name", "血糖(" + BloodSugarTiming.getLabelByCode(timing) + ")");
                values.put("value", h.fpgValue + "mmol/L");
                values.put("isEmpty", ((!TextUtils.isEmpty(h.fpgValue))) + "");
                targetActivity = BloodSugarActivity.class;
                break;
            }
            case 1: {
                values.put("name", "血压");
                values.put("value", h.systolic + "/" + h.diastolic + "mmHg");
                // Blood pressure needs both systolic and diastolic to count as present. Pulse only
                // feeds the secondary line and does not affect clickability.
                values.put("isEmpty", ((!TextUtils.isEmpty(h.systolic) && !TextUtils.isEmpty(h.diastolic))) + "");
                values.put("name_plus", "心率");
                values.put("value_plus", h.pulse + "次/分钟");
                targetActivity = BloodPressureActivity.class;
                break;
            }
            case 2: {
                values.put("name", "血氧");
                values.put("value", h.oxygen + "%");
                values.put("isEmpty", ((!TextUtils.isEmpty(h.oxygen))) + "");
                targetActivity = BloodOxygenActivity.class;
                break;
            }
            case 3: {
                values.put("name", "BMI");
                values.put("value", h.bmi);
                // Height is parsed as a number, so a height of zero counts as no reading and leaves
                // the row unclickable.
                values.put("isEmpty", ((!TextUtils.isEmpty(h.height) && Double.parseDouble(h.height) != 0 && !TextUtils.isEmpty(h.weight))) + "");
                targetActivity = BMIActivity.class;
                break;
            }
            case 4: {
                values.put("name", "腰臀比");
                values.put("value", h.value);
                // The displayed ratio comes from h.value, but presence is decided from waist and
                // hip alone. A record with both girths and no ratio is therefore still clickable.
                values.put("isEmpty", (!TextUtils.isEmpty(h.waist) && !TextUtils.isEmpty(h.hip)) + "");
                targetActivity = WHRActivity.class;
                break;
            }
        }
        return values;
    }


    /**
     * Only manually entered records (measureWay "1") whose reading is present open a detail
     * screen, and never when hideFlags is set. The else branch clears the listener because
     * RecyclerView reuses holders. Without it, a device-measured row bound into a holder that last
     * showed a manual row would keep that listener and open the earlier record.
     */
    public void setClickToDetail(RecyclerView.ViewHolder holder, final MeasureHistoryEntity.History history, boolean enable) {
        if (history.measureWay.equals("1") && enable && !this.hideFlags) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Runs at click time and replaces the list item's own time with the adapter's
                    // measureTime before the record is serialized into the Intent.
                    history.time = measureTime;
                    bundle.putSerializable("history", history);
                    bundle.putBoolean("FROME_FAMILY", fromFamily);
                    bundle.putString("MEASURE_FAMILY_UID",familyUid);
                    context.startActivity(new Intent(context, targetActivity).putExtras(bundle));
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Used for types 0, 1 and 2. The secondary line appears whenever pulse is non-empty, whatever
     * the measureType. It is styled with pulseFlag but shares the record's measureWay, and only
     * the primary reading's presence decides clickability.
     */
    public void bindGlyHolder(GlyViewHolder holder, MeasureHistoryEntity.History history) {
        if (history != null) {
            HashMap<String, String> values = buildItemValues(history);

            holder.nameText.setText(values.get("name"));
            holder.valueText.setText(values.get("value"));


            if (!TextUtils.isEmpty(history.pulse)) {
                holder.plusLayout.setVisibility(View.VISIBLE);
                holder.plusName.setText(values.get("name_plus"));
                holder.plusValue.setText(values.get("value_plus"));
                applyStatusStyle(history.pulseFlag, holder.plusValue, holder.plusFlagImage, history.measureWay, holder.plusSourceImage,holder.plusLinkRightImage);
            } else {
                holder.plusLayout.setVisibility(View.GONE);
            }


            applyStatusStyle(history.flag, holder.valueText, holder.flagImage, history.measureWay, holder.sourceImage,holder.linkRightImage);
            setClickToDetail(holder, history, Boolean.parseBoolean(values.get("isEmpty")));
        }
    }

    /**
     * Used for types 3 and 4. Type 3 fills the two sub-lines with height and weight; any other
     * type fills them with waist and hip.
     */
    public void bindBmiHolder(BmiViewHolder holder, MeasureHistoryEntity.History history) {
        if (history != null) {
            HashMap<String, String> values = buildItemValues(history);

            holder.nameText.setText(values.get("name"));
            holder.valueText.setText(values.get("value"));

            if (measureType == 3) {
                holder.subName1.setText("身高");
                holder.subValue1.setText(history.height + "cm");

                holder.subName2.setText("体重");
                // Weight is shown as whole kilograms by dropping everything after the first dot,
                // not by rounding, and the shortened string is written back into the record. For
                // example, "65.8" becomes "65" and shows as 65kg. Height keeps its decimals.
                String weight = history.weight + "";
                if (-1 != weight.indexOf(".")) {
                    history.weight = weight.split("\\.")[0];
                }
                holder.subValue2.setText(history.weight + "kg");
            } else {
                // Waist and hip are cut the same way, for example 80.5 to 80. The shortened values
                // stay in the record, so a later click sends them to the detail screen.
                String waist = history.waist + "";
                String hip = history.hip + "";
                if (-1 != waist.indexOf(".")) {
                    history.waist = waist.split("\\.")[0];
                }
                if (-1 != hip.indexOf(".")) {
                    history.hip = hip.split("\\.")[0];
                }
                holder.subName1.setText("腰围");
                holder.subValue1.setText(history.waist + "cm");

                holder.subName2.setText("臀围");
                holder.subValue2.setText(history.hip + "cm");
            }

            applyStatusStyle(history.flag, holder.valueText, holder.flagImage, history.measureWay, holder.sourceImage,holder.linkRightImage);
            setClickToDetail(holder, history, Boolean.parseBoolean(values.get("isEmpty")));
        }
    }

    /**
     * Sets the flag icon from flag: "0" hides it, "1" and "3" show the high icon, "2" shows the
     * low icon, and any other value clears it. Text colour is reset to tc2 only for "0" and
     * unknown flags; for "1" to "3" it keeps whatever colour it already had. measureWay "1" then
     * picks the manual-input icon with the arrow shown, "2" and "3" pick the device icon with the
     * arrow hidden, and other values change neither view.
     */
    public void applyStatusStyle(String flag, TextView valueText, ImageView flagImage, String measureWay, ImageView sourceImage,ImageView linkRightImage) {
        // Reset first because a recycled holder may have been hidden by an earlier "0" flag.
        flagImage.setVisibility(View.VISIBLE);
        switch (flag) {
            case "0":
                flagImage.setVisibility(View.INVISIBLE);
                valueText.setTextColor(context.getResources().getColor(R.color.tc2));
                break;
            case "1":
                flagImage.setBackgroundResource(R.mipmap.icon_value_high);
                break;
            case "2":
                flagImage.setBackgroundResource(R.mipmap.icon_value_low);
                break;
            case "3":
                flagImage.setBackgroundResource(R.mipmap.icon_value_high);
                break;
            default:
                flagImage.setBackgroundResource(0);
                valueText.setTextColor(context.getResources().getColor(R.color.tc2));
        }

        switch (measureWay) {
            case "1":
                sourceImage.setBackgroundResource(R.mipmap.ic_history_input);
                linkRightImage.setVisibility(View.VISIBLE);
                break;
            case "2":
                sourceImage.setBackgroundResource(R.mipmap.ic_history_device);
                linkRightImage.setVisibility(View.INVISIBLE);
                break;
            case "3":
                sourceImage.setBackgroundResource(R.mipmap.ic_history_device);
                linkRightImage.setVisibility(View.INVISIBLE);
                break;
        }
        // Comes after the measureWay switch so it overrides the arrow shown for manual entries.
        if(hideFlags) {
            linkRightImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When the item is null, both bind methods return without touching the holder, so it keeps
        // the previous row's content.
        MeasureHistoryEntity.History history = getItem(position);

        switch (measureType) {
            case 0:
            case 1:
            case 2:
                bindGlyHolder((GlyViewHolder) holder, history);
                break;
            case 3:
            case 4:
                bindBmiHolder((BmiViewHolder) holder, history);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The layout is chosen by measureType, not viewType, so every row in one adapter uses the
        // same holder class. The cast in onBindViewHolder relies on this switch grouping types the
        // same way.
        switch (measureType) {
            case 0:
            case 1:
            case 2:
                holder = new GlyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_gly, null));
                break;
            case 3:
            case 4:
                holder = new BmiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_bmi, null));
                break;
        }
        return holder;
    }

    /**
     * Holds the primary reading plus an optional secondary row (plusLayout) that has its own
     * value, flag, source and arrow views.
     */
    public class GlyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView valueText;
        ImageView sourceImage;
        ImageView flagImage;
        RelativeLayout plusLayout;
        TextView plusName;
        TextView plusValue;
        ImageView plusSourceImage;
        ImageView plusFlagImage;
        ImageView linkRightImage;
        ImageView plusLinkRightImage;

        public GlyViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            valueText = (TextView) itemView.findViewById(R.id.txt_value);
            sourceImage = (ImageView) itemView.findViewById(R.id.img_source);
            flagImage = (ImageView) itemView.findViewById(R.id.img_flag);
            plusLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_plus);
            plusName = (TextView) itemView.findViewById(R.id.txt_name_plus);
            plusValue = (TextView) itemView.findViewById(R.id.txt_value_plus);
            plusSourceImage = (ImageView) itemView.findViewById(R.id.img_source_plus);
            plusFlagImage = (ImageView) itemView.findViewById(R.id.img_flag_plus);
            linkRightImage = (ImageView) itemView.findViewById(R.id.img_link_right);
            plusLinkRightImage = (ImageView) itemView.findViewById(R.id.img_link_right_plus);
        }
    }

    /**
     * Holds the primary reading plus two fixed name/value sub-lines, filled with either
     * height/weight or waist/hip.
     */
    public class BmiViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView valueText;
        ImageView sourceImage;
        TextView subName1;
        TextView subName2;
        TextView subValue1;
        TextView subValue2;
        ImageView flagImage;
        ImageView linkRightImage;

        public BmiViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            valueText = (TextView) itemView.findViewById(R.id.txt_value);
            sourceImage = (ImageView) itemView.findViewById(R.id.img_source);
            subName1 = (TextView) itemView.findViewById(R.id.txt_sub_name1);
            subName2 = (TextView) itemView.findViewById(R.id.txt_sub_name2);
            subValue1 = (TextView) itemView.findViewById(R.id.txt_sub_value1);
            subValue2 = (TextView) itemView.findViewById(R.id.txt_sub_value2);
            flagImage = (ImageView) itemView.findViewById(R.id.img_flag);
            linkRightImage = (ImageView) itemView.findViewById(R.id.img_link_right);
        }
    }
}
