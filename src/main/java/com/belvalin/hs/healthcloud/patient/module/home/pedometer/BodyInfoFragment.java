/*
 * Second page of the user-info editor, where height and weight are picked from two CoverFlow lists
 * and written straight into the edited user held by SetUserInfoActivity. initData builds both
 * lists and attaches their listeners before preselecting values, so it uses the CoverFlow fields
 * set in initViews. The previous button pops back to the first page and the submit button asks the
 * activity to save the user.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.view.CoverFlow;

import java.util.ArrayList;
import java.util.List;

public class BodyInfoFragment extends BaseFragment implements View.OnClickListener {

    private Button previousButton;
    private Button submitButton;

    private CoverFlow heightList;
    private CoverFlow weightList;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_user_info2, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This cast has no instanceof check, so the host must be SetUserInfoActivity or this
        // throws ClassCastException.
        final User user = ((SetUserInfoActivity) activity).getEditedUser();
        final List<String> heights = new ArrayList<>();
        // There are 131 heights from "100" to "230"; position p is p + 100, so position 65 is
        // "165".
        for (int i = 0; i <= 130; i++) {
            heights.add(i + 100 + "");
        }
        heightList.setData(heights);
        heightList.setOnSelectedListener(new CoverFlow.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                user.height = heights.get(position);
            }
        });

        final List<String> weights = new ArrayList<>();
        // Weights run from "20" to "150"; position p is p + 20, so position 40 is "60".
        for (int i = 0; i <= 130; i++) {
            weights.add(i + 20 + "");
        }
        weightList.setData(weights);
        weightList.setOnSelectedListener(new CoverFlow.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                if (activity instanceof SetUserInfoActivity) {
                    user.weight = weights.get(position);
                }
            }
        });
        User currentUser = UserManager.getInstance().getCurrentUser();
        // A value already in the edited user wins. Otherwise the stored user's value is used, and
        // if that is empty too, the default "60" applies (or "165" for height below).
        if (!TextUtils.isEmpty(user.weight)) {
            weightList.setSelectedItem(user.weight);
        } else {
            weightList.setSelectedItem(TextUtils.isEmpty(currentUser.weight) ? "60" : currentUser.weight);
        }

        if (!TextUtils.isEmpty(user.height)) {
            heightList.setSelectedItem(user.height);
        } else {
            heightList.setSelectedItem(TextUtils.isEmpty(currentUser.height) ? "165" : currentUser.height);
        }
    }

    @Override
    protected void initViews() {
        previousButton = (Button) findView(R.id.btn_pre);
        submitButton = (Button) findView(R.id.btn_submit);
        heightList = (CoverFlow) findView(R.id.list_height);
        weightList = (CoverFlow) findView(R.id.list_weight);
        previousButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by identity.
        if (view == previousButton) {
            if (activity instanceof SetUserInfoActivity) {
                ((SetUserInfoActivity) activity).popFragment();
            }
        } else if (view == submitButton) {
            if (activity instanceof SetUserInfoActivity) {
                ((SetUserInfoActivity) activity).saveUser();
            }
        }
    }
}
