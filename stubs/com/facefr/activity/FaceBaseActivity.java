// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves): the base
// screen of the SDK's face steps. The back key is handed to the subclass's onBack().
package com.facefr.activity;

import android.app.Activity;

public abstract class FaceBaseActivity extends Activity {

    public abstract void onBack();

    @Override
    public void onBackPressed() {
        onBack();
    }
}
