/*
 * Persists the current User object in preferences under user_info. clearUser overwrites that key
 * with an empty string rather than removing it, and updateUser does the same as saveUser.
 */
package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.entity.User;

public class UserStore {

    public User getUser() {
        return PreferenceUtils.getObject(BaseApp.getInstance(), "user_info", User.class);
    }

    public void saveUser(User user) {
        PreferenceUtils.putObject(BaseApp.getInstance(), "user_info", user);
    }


    public void clearUser(){
        PreferenceUtils.putString(BaseApp.getInstance(), "user_info", "");
    }

    public void updateUser(User user) {
        saveUser(user);
    }

}
