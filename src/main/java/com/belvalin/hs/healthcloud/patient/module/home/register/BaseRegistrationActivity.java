/*
 * Closes any registration activity that receives a RegistrationEvent not marked as cancelled;
 * subclasses inherit this handler.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationEvent;

public abstract class BaseRegistrationActivity extends BaseActivity {
    public void onEvent(RegistrationEvent event) {
        if (!event.isCancel) {
            finish();
        }
    }
}
