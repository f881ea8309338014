/*
 * Renders the service rows for one family member. Each row shows an icon, a title and an optional
 * description, then either up to two health values or action buttons. bindItem picks the values
 * path when the item has values; otherwise bindActions decides the buttons from the item's type,
 * the editable flag and the member info. The adapter's memberInfo, editable flag and listener are
 * shared by all rows, and the click handlers read the adapter's memberInfo at click time. The
 * setters only store a value, so rows already on screen change only when they are rebound.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberServerBean;

import java.util.List;

public class FamilyMemberServerAdapter extends BaseRecyclerAdapter<FamilyMemberServerBean.InfoTempletsBean, RecyclerView.ViewHolder> {

    /**
     * May stay null; every click handler checks it before calling, so clicks then do nothing.
     */
    private OnItemActionListener listener;
    private BaseActivity context;
    private FamilyMemberServerBean.InfoBean memberInfo;
    /**
     * Passed to each row's bind. It affects button visibility and text only for rows without
     * values.
     */
    private boolean editable;

    public interface OnItemActionListener {
        void onItemClick(FamilyMemberServerBean.InfoTempletsBean bean);

        void onStartClick(FamilyMemberServerBean.InfoTempletsBean bean, FamilyMemberServerBean.InfoBean memberInfo);

        void onInquiryClick(FamilyMemberServerBean.InfoTempletsBean bean, FamilyMemberServerBean.InfoBean memberInfo);
    }

    public FamilyMemberServerAdapter(BaseActivity context,
                                     List<FamilyMemberServerBean.InfoTempletsBean> list,
                                     FamilyMemberServerBean.InfoBean memberInfo,
                                     boolean editable) {
        super(context, list);
        this.context = context;
        this.memberInfo = memberInfo;
        this.editable = editable;
    }

    public void setMemberInfo(FamilyMemberServerBean.InfoBean memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getItemViewType(int position) {
        // Divider rows get view type 0 and all others 1. SectionDividerDecoration draws the
        // thinner divider strip for type 0.
        return list.get(position).isdivider ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; this method does not use viewType.
        return new ServerViewHolder(inflater.inflate(R.layout.item_family_member_server, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Binds with the adapter's current memberInfo and editable values, so changes made through
        // the setters apply from the next rebind.
        final FamilyMemberServerBean.InfoTempletsBean item = list.get(i);
        ((ServerViewHolder) holder).bindItem(item, memberInfo, editable);
    }

    /**
     * Not static, so its click handlers can reach the adapter's listener and memberInfo.
     */
    public class ServerViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView descView;

        private LinearLayout valueLayout1;
        private LinearLayout valuesLayout;
        private TextView valueTitle1;
        private TextView valueDesc1;
        private ImageView valueFlag1;

        private LinearLayout valueLayout2;
        private TextView valueTitle2;
        private TextView valueDesc2;
        private ImageView valueFlag2;

        private TextView startButton;
        private TextView inquiryButton;


        public ServerViewHolder(View view) {
            super(view);

            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            descView = (TextView) view.findViewById(R.id.tv_desc);

            valuesLayout = (LinearLayout) view.findViewById(R.id.ll_message);

            valueLayout1 = (LinearLayout) view.findViewById(R.id.ll_message1);
            valueTitle1 = (TextView) view.findViewById(R.id.tv_message1_title);
            valueDesc1 = (TextView) view.findViewById(R.id.tv_message1_desc);
            valueFlag1 = (ImageView) view.findViewById(R.id.iv_message1_flag);

            valueLayout2 = (LinearLayout) view.findViewById(R.id.ll_message2);
            valueTitle2 = (TextView) view.findViewById(R.id.tv_message2_title);
            valueDesc2 = (TextView) view.findViewById(R.id.tv_message2_desc);
            valueFlag2 = (ImageView) view.findViewById(R.id.iv_message2_flag);

            startButton = (TextView) view.findViewById(R.id.btn_start);
            inquiryButton = (TextView) view.findViewById(R.id.btn_inquiry);
        }

        /**
         * Called only when values is non-null and non-empty. It makes the whole row clickable and
         * shows the values block in place of any buttons.
         */
        private void bindValues(final FamilyMemberServerBean.InfoTempletsBean bean) {
            itemView.setClickable(true);
            valuesLayout.setVisibility(View.VISIBLE);
            valueLayout1.setVisibility(View.GONE);
            valueLayout2.setVisibility(View.GONE);

            // A single value shows only the first row; the second stays GONE from the reset above.
            if (bean.values.size() > 0) {
                valueLayout1.setVisibility(View.VISIBLE);
                FamilyMemberServerBean.InfoHealthDescValue healthValue = bean.values.get(0);
                valueTitle1.setText(healthValue.name);
                valueDesc1.setText(healthValue.value);

                if (healthValue.getFlag() == 0) { // 表示不显示流向图标
                    valueFlag1.setVisibility(View.INVISIBLE);
                } else {
                    valueFlag1.setVisibility(View.VISIBLE);
                    // A non-zero getFlag() result is passed straight to setImageResource, so it is
                    // used as the drawable resource id.
                    valueFlag1.setImageResource(healthValue.getFlag());
                }
            }

            // Only indices 0 and 1 are shown; any further values are ignored.
            if (bean.values.size() > 1) {
                valueLayout2.setVisibility(View.VISIBLE);
                FamilyMemberServerBean.InfoHealthDescValue healthValue = bean.values.get(1);
                valueTitle2.setText(healthValue.name);
                valueDesc2.setText(healthValue.value);

                if (healthValue.getFlag() == 0) { // 表示不显示流向图标
                    valueFlag2.setVisibility(View.INVISIBLE);
                } else {
                    valueFlag2.setVisibility(View.VISIBLE);
                    valueFlag2.setImageResource(healthValue.getFlag());
                }
            }
        }

        /**
         * Starts with both buttons hidden and the row not clickable. Each type branch then turns
         * on what it needs, so a recycled row never keeps a previous row's button.
         */
        private void bindActions(final FamilyMemberServerBean.InfoTempletsBean bean,
                                 final FamilyMemberServerBean.InfoBean memberInfo,
                                 boolean editable) {
            inquiryButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            itemView.setClickable(false);

            // memberInfo may be null only when editable is true. Type 10 reads memberInfo.age
            // only when memberInfo is set, and type 2 and the default branch read it whenever
            // editable is false.
            if (bean.type == 2) {
                // For type 2, an editable list or a verified member gets a clickable row with no
                // button. Otherwise the start button shows "开启" for a standalone member and "提醒Ta"
                // for others.
                if (editable || memberInfo.isVerification) {
                    startButton.setVisibility(View.GONE);
                    itemView.setClickable(true);
                } else {
                    startButton.setVisibility(View.VISIBLE);
                    itemView.setClickable(false);
                    startButton.setText(editable ? "开启" : (memberInfo.isStandalone ? "开启" : "提醒Ta"));
                }
            } else if(bean.type == 3) {
                startButton.setVisibility(View.VISIBLE);
                itemView.setClickable(false);
                startButton.setText("咨询Ta");
            } else if(bean.type == 10) {
                // Only members younger than 8 get the inquiry button. For example, age 5 shows it,
                // while age 8, or a null memberInfo, leaves the row with no button and not
                // clickable.
                if (memberInfo != null && memberInfo.age < 8) {
                    itemView.setClickable(false);
                    inquiryButton.setVisibility(View.VISIBLE);
                    inquiryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the adapter's memberInfo at click time rather than the value
                            // passed to this bind.
                            if (listener != null) listener.onInquiryClick(bean, FamilyMemberServerAdapter.this.memberInfo);
                        }
                    });
                }
            } else {
                // Any other type shows the start button with the same text rule as type 2's
                // non-editable case.
                itemView.setClickable(false);
                startButton.setVisibility(View.VISIBLE);
                startButton.setText(editable ? "开启" : (memberInfo.isStandalone ? "开启" : "提醒Ta"));
            }

            // Set on every bind, even when the button is hidden, replacing the handler left by the
            // row this holder showed before.
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onStartClick(bean, FamilyMemberServerAdapter.this.memberInfo);
                }
            });
        }

        /**
         * Fills the common header, then takes exactly one of the values or actions paths. A zero
         * image resource leaves the icon view as it was.
         */
        public void bindItem(final FamilyMemberServerBean.InfoTempletsBean bean,
                             FamilyMemberServerBean.InfoBean memberInfo,
                             boolean editable) {
            if (bean.getImageResource() != 0) {
                iconView.setImageResource(bean.getImageResource());
            }
            titleView.setText(bean.title);
            // A null or empty description hides the view, so the title takes its place.
            descView.setVisibility(TextUtils.isEmpty(bean.desc) ? View.GONE : View.VISIBLE);
            descView.setText(bean.desc);

            // setOnClickListener makes the row clickable. bindValues and bindActions set
            // clickability afterwards, so this must run before them or their setClickable(false)
            // would be undone.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(bean);
                }
            });

            // Hides the buttons and the values block before choosing a path, because the holder
            // may come from a row of the other kind.
            startButton.setVisibility(View.GONE);
            valuesLayout.setVisibility(View.GONE);
            inquiryButton.setVisibility(View.GONE);

            if(bean.values != null && !bean.values.isEmpty()) {
                bindValues(bean);
            } else {
                bindActions(bean, memberInfo, editable);
            }
        }
    }
}
