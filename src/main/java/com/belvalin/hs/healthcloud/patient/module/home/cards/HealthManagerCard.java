/*
 * Builds the health-manager card: rows for the user and family members, anomaly items with
 * high/low flags, medication reminders and a step count. Callers add rows into the person, family
 * and reminder layouts of the holder, then fill anomaly slots with bindAnomalyRow. clearItems
 * empties the person and family layouts but not the reminder layout. The card is click listener
 * for the person, family and step areas. onClick routes each by view id, and the first two also
 * switch to the family tab. Each method that casts holder needs it to exist.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyTabEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeCardItem;
import com.belvalin.hs.healthcloud.patient.module.home.pedometer.PedometerHomeActivity;
import com.belvalin.hs.healthcloud.patient.module.router.HomeRouter;

public class HealthManagerCard extends BaseHomeComponent implements View.OnClickListener, HomeCardItem.HealthCardView {
    private String uid;
    /**
     * Created from the context in the constructor and used by bindPersonItem to load avatars.
     */
    public ImageLoader imageLoader;

    HealthManagerCard(Context context) {
        super(context);
        this.imageLoader = new ImageLoader(this.context);
    }

    /**
     * Assumes the context is a MainActivity and selects its tab at index 1. The posted event
     * carries the current user's uid only when the clicked view is the person layout. For the
     * family layout it carries null.
     */
    private void openFamilyTab(View view) {
        ((MainActivity) context).homeTabLayout.selectTab(1);
        String uid = view.getId() == R.id.home_health_manager_person ? UserManager.getInstance().getCurrentUser().uid : null;
        de.greenrobot.event.EventBus.getDefault().post(new FamilyTabEvent(uid));
    }

    /**
     * Fills the left slot, the ids with _1_, of an anomaly row. A null or empty testPeriod adds no
     * prefix. Otherwise it is put before the name with no separator, so period "A" and name "B"
     * show "AB".
     */
    private void bindAnomalyItem(View view, HomeEntity.FamilyHealthEntity.ExceptionItemsEntity item) {
        TextView name = (TextView) view.findViewById(R.id.home_health_manager_anomaly_1_name);
        TextView value = (TextView) view.findViewById(R.id.home_health_manager_anomaly_1_value);
        ImageView flag = (ImageView) view.findViewById(R.id.home_health_manager_anomaly_1_flag);
        String stage = (TextUtils.isEmpty(item.testPeriod) ? "" : item.testPeriod);
        name.setText(stage + item.name);
        value.setText(item.data);
        setAnomalyFlag(value, flag, item.hightAndLow);
    }

    /**
     * Title and avatar views are looked up in the new row and skipped if that row lacks them. With
     * showIcon true, types 0 and 1 hide the avatar and other types load it. With showIcon false
     * the avatar always loads, falling back to ic_user_default. Each call also re-registers this
     * card as listener on the step, person and family areas, so those clicks are wired only after
     * some row has been added.
     */
    private void bindPersonItem(View view, String title, String imageUri, boolean showIcon, int type) {

        TextView mainTitle = (TextView) view.findViewById(R.id.home_health_manager_mainTitle);
        ImageView head = (ImageView) view.findViewById(R.id.iv_head);

        if (mainTitle != null)
            mainTitle.setText(title);

        if (head != null) {
            if (showIcon) {
                switch (type) {
                    case 0:
                    case 1:
                        head.setVisibility(View.GONE);
                        break;
                    default:
                        imageLoader.load(head, imageUri, R.mipmap.ic_user_default);
                        break;
                }
            } else {
                imageLoader.load(head, imageUri, R.mipmap.ic_user_default);
            }
        }
        ((HealthManagerViewHolder) holder).stepGain.setOnClickListener(this);
        ((HealthManagerViewHolder) holder).personLayout.setOnClickListener(this);
        ((HealthManagerViewHolder) holder).familyLayout.setOnClickListener(this);
    }

    /**
     * Type 1 shows the high icon and -1 the low icon, both keeping value color stc2. Any other
     * type hides the flag and uses tc5.
     */
    private void setAnomalyFlag(TextView value, ImageView flag, int type) {
        int valueColor = R.color.stc2;
        switch (type) {
            case 1:
                flag.setVisibility(View.VISIBLE);
                flag.setImageResource(R.mipmap.icon_value_high);
                break;
            case -1:
                flag.setVisibility(View.VISIBLE);
                flag.setImageResource(R.mipmap.icon_value_low);
                break;
            default:
                flag.setVisibility(View.GONE);
                valueColor = R.color.tc5;
                break;
        }
        value.setTextColor(context.getResources().getColor(valueColor));
    }

    @Override
    public View getView() {
        return super.getView();
    }


    /**
     * The row is inflated unattached and then added to remindLayout, so findViewById searches
     * only the new row, which is returned. An
     * empty reminder id shows the prompt to add a reminder instead of a time.
     */
    public View addDrugRemind(final HomeEntity.FamilyHealthEntity.TakeDrugsRemind remind) {
        View view = getInflater().inflate(R.layout.home_health_manager_remind_item, ((HealthManagerViewHolder) holder).remindLayout, false);
        ((HealthManagerViewHolder) holder).remindLayout.addView(view);
        // remindTitle is shared by the whole card, so the last reminder added decides which title
        // shows.
        if (TextUtils.isEmpty(remind.id)) {
            view.findViewById(R.id.txt_redmind_normal).setVisibility(View.VISIBLE);
            ((HealthManagerViewHolder) holder).remindTitle.setText("请添加用药提醒");
            view.findViewById(R.id.ll_remind_anomaly).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.txt_redmind_normal).setVisibility(View.GONE);
            view.findViewById(R.id.ll_remind_anomaly).setVisibility(View.VISIBLE);
            ((HealthManagerViewHolder) holder).remindTitle.setText("用药提醒");
            TextView remindTxt = (TextView) view.findViewById(R.id.txt_redmind_anomaly);
            TextView firstHour = (TextView) view.findViewById(R.id.txt_first_hour);
            TextView secondHour = (TextView) view.findViewById(R.id.txt_last_hour);
            TextView firstMin = (TextView) view.findViewById(R.id.txt_first_minute);
            TextView secondMin = (TextView) view.findViewById(R.id.txt_last_minute);
            remindTxt.setText(remind.name);
            // remindTime is read as "HH:mm", one digit per view
            firstHour.setText(String.valueOf(remind.remindTime.charAt(0)));
            // For "08:30" the four views show 0, 8, 3 and 0, with index 2 skipped. A null value,
            // or one shorter than five characters, throws.
            secondHour.setText(String.valueOf(remind.remindTime.charAt(1)));
            firstMin.setText(String.valueOf(remind.remindTime.charAt(3)));
            secondMin.setText(String.valueOf(remind.remindTime.charAt(4)));
        }
        ((HealthManagerViewHolder) holder).remindLayout.setOnClickListener(new View.OnClickListener() {
            // The listener sits on the whole remindLayout and is replaced by each call, so a click
            // opens the tarGetUrl of the last reminder added. The router is told before the URL
            // opens.
            @Override
            public void onClick(View v) {
                HomeRouter.openAppointmentReminder();
                IntentUtils.openUrl(context, remind.tarGetUrl);
            }
        });
        return view;
    }

    /**
     * Adds the row to personLayout. Like addDrugRemind, it returns the
     * inflated row.
     */
    public View addPersonAnomaly(String title, String imageUri, boolean showIcon, int type) {
        // The row's anomaly slots are not filled here. bindAnomalyRow fills them by looking up ids
        // in the view it is given.
        View view = getInflater().inflate(R.layout.home_health_manager_person_anomaly_item, ((HealthManagerViewHolder) holder).personLayout, false);
        ((HealthManagerViewHolder) holder).personLayout.addView(view);
        bindPersonItem(view, title, imageUri, showIcon, type);
        return view;
    }


    @Override
    public void setStepCount(String stepCount) {
        // Input that isNumeric rejects shows 0. "4520" shows 4520, and "123456" shows 99999.
        if (IdCardUtils.isNumeric(stepCount)) {
            int steps = Integer.parseInt(stepCount);
            // the step count display is capped at five digits
            if (steps > 99999) {
                steps = 99999;
            }
            ((HealthManagerViewHolder) holder).stepCountView.setText(String.valueOf(steps));
        } else {
            ((HealthManagerViewHolder) holder).stepCountView.setText(String.valueOf(0));
        }
    }

    /**
     * When size is 2, i picks the left (0) or right (1) slot, and any other i binds nothing. For
     * any other size, only the left slot is filled, the right slot is hidden and the left slot is
     * centered. The background uses bc11 for "family" with status 3 or "self" with status 2, and
     * bc10 otherwise. Any other type leaves the background unchanged.
     */
    public void bindAnomalyRow(String type, int healthStatus, View view, HomeEntity.FamilyHealthEntity.ExceptionItemsEntity item, int i, int size) {
        if (size == 2) {
            switch (i) {
                case 0:
                    bindAnomalyItem(view, item);
                    break;
                case 1:
                    // The right slot is filled inline through the _2_ ids, with the same steps
                    // bindAnomalyItem applies to the _1_ ids.
                    TextView name = (TextView) view.findViewById(R.id.home_health_manager_anomaly_2_name);
                    TextView value = (TextView) view.findViewById(R.id.home_health_manager_anomaly_2_value);
                    ImageView flag = (ImageView) view.findViewById(R.id.home_health_manager_anomaly_2_flag);
                    String stage = (TextUtils.isEmpty(item.testPeriod) ? "" : item.testPeriod);
                    name.setText(stage + item.name);
                    value.setText(item.data);
                    setAnomalyFlag(value, flag, item.hightAndLow);
                    break;
            }
        } else {
            bindAnomalyItem(view, item);
            view.findViewById(R.id.home_health_manager_anomaly_right_view).setVisibility(View.GONE);
            ((LinearLayout) view.findViewById(R.id.home_health_manager_anomaly_left_view)).setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The background applies to the whole family or person layout, so the last call for a type
        // sets it for all rows in that layout.
        if ("family".equals(type)) {
            if (3 == healthStatus) {
                ((HealthManagerViewHolder) holder).familyLayout.setBackgroundResource(R.drawable.shape_round_corners_bc11);
            } else {
                ((HealthManagerViewHolder) holder).familyLayout.setBackgroundResource(R.drawable.shape_round_corners_bc10);
            }
        } else if ("self".equals(type)) {
            if (2 == healthStatus) {
                ((HealthManagerViewHolder) holder).personLayout.setBackgroundResource(R.drawable.shape_round_corners_bc11);
            } else {
                ((HealthManagerViewHolder) holder).personLayout.setBackgroundResource(R.drawable.shape_round_corners_bc10);
            }
        }
    }

    /**
     * Adds the row to familyLayout and returns the row.
     */
    public View addFamilyAnomaly(String title, String imageUri, boolean showIcon, int type) {
        View view = getInflater().inflate(R.layout.home_health_manager_person_anomaly_item, ((HealthManagerViewHolder) holder).familyLayout, false);
        ((HealthManagerViewHolder) holder).familyLayout.addView(view);
        bindPersonItem(view, title, imageUri, showIcon, type);
        return view;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public void setSelectedUid(String uid) {
        this.uid = uid;
    }

    /**
     * self true adds the row to familyLayout and self false to personLayout. self is also passed
     * as showIcon, so with self true types 0 and 1 hide the avatar.
     */
    public void addNormalItem(String title, String imageUri, boolean self, int type) {
        ViewGroup parent = self ? ((HealthManagerViewHolder) holder).familyLayout : ((HealthManagerViewHolder) holder).personLayout;
        View view = getInflater().inflate(R.layout.home_health_manager_normal_item, parent, false);
        parent.addView(view);
        bindPersonItem(view, title, imageUri, self, type);
    }

    /**
     * Removes rows from the person and family layouts only, so reminder rows in remindLayout stay.
     * Does nothing when the holder is null.
     */
    public void clearItems() {
        if (holder != null) {
            if (((HealthManagerViewHolder) holder).personLayout != null) {
                ((HealthManagerViewHolder) holder).personLayout.removeAllViews();
            }
            if (((HealthManagerViewHolder) holder).familyLayout != null) {
                ((HealthManagerViewHolder) holder).familyLayout.removeAllViews();
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.home_health_manager_item;
    }

    @Override
    TitleViewHolder createHolder() {
        // The casts of holder to HealthManagerViewHolder rely on this subtype being returned.
        return createHealthManagerHolder();
    }

    @Override
    public String getTitle() {
        // Reads the title from a string resource instead of the base component's title.
        return context.getString(R.string.health_manager_title);
    }

    HealthManagerViewHolder createHealthManagerHolder() {
        return new HealthManagerViewHolder(view);
    }

    /**
     * A person or family click notifies the router, switches tabs through openFamilyTab and logs
     * the same analytics event. A step-area click notifies the router and starts the pedometer
     * screen. Other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_health_manager_person:
                HomeRouter.openAnnualExam();
                openFamilyTab(v);
                StatService.trackCustomKVEvent(context, "JkyHomeFamily", null);
                break;
            case R.id.home_health_manager_family:
                HomeRouter.openOnlineCheck();
                openFamilyTab(v);
                StatService.trackCustomKVEvent(context, "JkyHomeFamily", null);
                break;
            case R.id.home_step_gain:
                HomeRouter.openDiseaseInfo();
                context.startActivity(new Intent(context, PedometerHomeActivity.class));
                break;

        }
    }

    /**
     * The person, family and reminder layouts are containers that rows are added to at runtime.
     * stepGain is the clickable step area.
     */
    static class HealthManagerViewHolder extends TitleViewHolder {
        LinearLayout personLayout;
        LinearLayout familyLayout;
        LinearLayout stepGain;
        LinearLayout remindLayout;
        TextView stepCountView;
        TextView remindTitle;

        private HealthManagerViewHolder(View view) {
            super(view);
            stepGain = (LinearLayout) view.findViewById(R.id.home_step_gain);
            stepCountView = (TextView) view.findViewById(R.id.tv_step);
            remindTitle = (TextView) view.findViewById(R.id.txt_drugsremind_title);
            personLayout = (LinearLayout) view.findViewById(R.id.home_health_manager_person);
            familyLayout = (LinearLayout) view.findViewById(R.id.home_health_manager_family);
            remindLayout = (LinearLayout) view.findViewById(R.id.home_health_manager_remind);
        }
    }
}
