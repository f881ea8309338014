/*
 * Binds past assessments to list rows. Each row shows the record's assesstime and a population
 * label derived from its risk string.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;

import java.util.List;

public class RiskHistoryAdapter extends BaseRecyclerAdapter<Risk2Result, RiskHistoryAdapter.RiskHistoryViewHolder> {

    public RiskHistoryAdapter(Context context, List<Risk2Result> list) {
        super(context, list);
    }

    @Override
    public RiskHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_risk_assess_history, parent, false);
        return new RiskHistoryViewHolder(view);
    }


    /**
     * Maps the risk code to one of three labels. Null, empty or "0" gives the healthy-population
     * label. Any other value that contains "-3" gives the disease-population label, for example
     * "2,-3". Everything else gives the risk-population label, for example "2".
     */
    private String riskLevelLabel(String risk) {
        if (TextUtils.isEmpty(risk)) {
            return "健康人群";
        } else if ("0".equals(risk)) {
            return "健康人群";
        } else {
            if (risk.contains("-3")) {
                return "疾病人群";
            }
            return "风险人群";
        }
    }

    @Override
    public void onBindViewHolder(RiskHistoryViewHolder holder, int position) {
        // resultText shows the assessment time and remindText the derived label.
        String status = riskLevelLabel(getItem(position).risk);
        holder.resultText.setText(getItem(position).assesstime);
        holder.remindText.setText(status);
    }

    class RiskHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView resultText;
        private TextView remindText;

        public RiskHistoryViewHolder(View itemView) {
            super(itemView);

            resultText = (TextView) itemView.findViewById(R.id.tv_result);
            remindText = (TextView) itemView.findViewById(R.id.tv_remind);
        }
    }
}
