/*
 * Collects the profile for the step feature on two fragment screens and uploads it. initData
 * creates one User, with gender preset to "1", and getEditedUser hands out that same object, which
 * saveUser then sends. initViews shows BasicInfoFragment; showDetailFragment replaces it with
 * BodyInfoFragment on the back stack, and popFragment returns. After a successful save, saveUser
 * marks the set-info step as shown and closes the activity.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.os.Bundle;

import com.belvalin.hs.healthcloud.common.net.ActionCallback;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.storage.PedometerStore;

public class SetUserInfoActivity extends BaseActivity {

    private User user;

    public User getEditedUser() {
        return user;
    }

    public void showDetailFragment() {
        // Adding to the back stack lets popFragment or the back key bring BasicInfoFragment back,
        // using the reverse animations.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out_fragment,
                        R.anim.push_right_in_fragment, R.anim.push_right_out)
                .replace(getRootView().getId(), new BodyInfoFragment(), BodyInfoFragment.class.getCanonicalName())
                .addToBackStack(BasicInfoFragment.class.getCanonicalName())
                .commit();
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void initData(Bundle savedInstanceData) {
        user = new User();
        user.gender = "1";
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("设置个人资料");
        getSupportFragmentManager().beginTransaction()
                .replace(getRootView().getId(), new BasicInfoFragment(), BasicInfoFragment.class.getCanonicalName())
                .commit();
    }

    public void saveUser() {
        UserManager.getInstance().updateUserInfo(user, new ActionCallback<User>(this) {
            @Override
            public void onSuccess(User data) {
                super.onSuccess(data);
                // The flag is set only after the server accepts the update, so a failed save
                // leaves the setup still pending.
                new PedometerStore().markStepSetInfoShown();
                finish();
            }
        });
    }
}
