/*
 * First page of the two-page user-info editor hosted by SetUserInfoActivity, where the user picks
 * gender from two radio buttons and age from a CoverFlow. initViews binds the views, fills the age
 * list and installs listeners that write each pick into the activity's edited user. initData then
 * reads the current user to preset the choices, so it depends on the fields set in initViews. The
 * next button asks the activity to show the detail page, and for verified users two cover views
 * are shown whose clicks only raise a toast.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.view.CoverFlow;

import java.util.ArrayList;
import java.util.List;

public class BasicInfoFragment extends BaseFragment {

    private Button nextButton;
    private RadioGroup genderGroup;
    private RadioButton manRadio;
    private RadioButton womanRadio;
    private View verifiedSexCover;
    private View verifiedAgeCover;
    private CoverFlow ageList;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_user_info1, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        User user = UserManager.getInstance().getCurrentUser();
        // A verified user gets both covers made visible; their click listeners, set in initViews,
        // show the same toast.
        if (user.verified) {
            verifiedAgeCover.setVisibility(View.VISIBLE);
            verifiedSexCover.setVisibility(View.VISIBLE);
        }

        // Only "2" selects the woman button; any other value, including null or empty, selects
        // man. If this changes the group's check, the group listener copies the gender into the
        // edited user.
        if ("2".equals(user.gender)) {
            womanRadio.setChecked(true);
        } else {
            manRadio.setChecked(true);
        }

        // An empty or null age falls back to "50".
        ageList.setSelectedItem(TextUtils.isEmpty(user.age) ? "50" : user.age);
    }

    @Override
    protected void initViews() {
        nextButton = (Button) findView(R.id.btn_next);
        ageList = (CoverFlow) findView(R.id.list_age);
        genderGroup = (RadioGroup) findView(R.id.rg_sex);
        manRadio = (RadioButton) findView(R.id.rd_man);
        womanRadio = (RadioButton) findView(R.id.rd_woman);
        verifiedSexCover = findView(R.id.view_cover_sex);
        verifiedAgeCover = findView(R.id.view_cover_age);
        // Ages run from "1" to "130", so position p holds age p + 1; for example, position 49 is
        // "50".
        final List<String> ages = new ArrayList<>();
        for (int i = 0; i < 130; i++) {
            ages.add(i + 1 + "");
        }
        ageList.setData(ages);
        ageList.setOnSelectedListener(new CoverFlow.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // The host is checked before the cast, so the fragment can be shown under another
                // activity without crashing; the pick is then just not stored.
                if (activity instanceof SetUserInfoActivity) {
                    ((SetUserInfoActivity) activity).getEditedUser().age = ages.get(position);
                }
            }
        });
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (activity instanceof SetUserInfoActivity) {
                    ((SetUserInfoActivity) activity).getEditedUser().gender = id == R.id.rd_man ? "1" : "2";
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof SetUserInfoActivity) {
                    ((SetUserInfoActivity) activity).showDetailFragment();
                }
            }
        });
        verifiedSexCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.showToast(activity, "您已实名，可直接点击下一步");
            }
        });
        verifiedAgeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.showToast(activity, "您已实名，可直接点击下一步");
            }
        });
    }
}
