package com.belvalin.hs.healthcloud.patient.module.service;


import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.family.FamilyFragment;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;

/** Base of the tests that start a service for a family member from the member's page (妈妈, uid 20001). */
public abstract class MemberServiceScreens extends AppTest {

    /** Signs in, opens the family tab and the mother's page, and presses the service's start button. */
    protected static MainActivity startMemberService(String service) {
        login();
        MainActivity main = launch(MainActivity.class);
        while (nextIntent() != null) {
            // screens the start itself asked for are not part of this job
        }
        main.pager.setCurrentItem(1);
        View family = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FamilyFragment) {
                family = f.getView();
            }
        }
        View tab = family;
        waitUntil("the member tabs", () -> findText(tab, "妈妈") != null);
        awaitRequest("/api/family/memberTop"); // the family's overview arrives before the user moves on
        settle();
        tap(family, "妈妈");
        RecyclerView services = family.findViewById(R.id.brv_servers);
        waitUntil("the member page", () -> findText(tab, "BMI") != null);
        services.scrollToPosition(services.getAdapter().getItemCount() - 1);
        waitUntil("the service " + service, () -> findText(tab, service) != null);
        View row = findText(family, service);
        while (row.findViewById(R.id.btn_start) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_start).performClick();
        return main;
    }
}
