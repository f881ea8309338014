package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;

/**
 * Shared moves of the home medical service tests: a signed-in user, list rows and texts to tap,
 * and a picker's result handed back to the screen that opened it.
 */
abstract class PensionScreens extends AppTest {
    /** ID number of a woman born 1955-03-12 (over 60), with a valid check character. */
    static final String ELDER_ID = "310107195503121230";
    static final String MS = "/neohealthcloud-user/api/medicalService/";

    @Before
    public void signedIn() throws Exception {
        // answers set by an earlier test of the class would outlive it: back to the stub files
        Field answers = Backend.class.getDeclaredField("answers");
        answers.setAccessible(true);
        ((Map<?, ?>) answers.get(backend)).clear();
        login();
    }

    /** The signed-in user has signed up for the services with ELDER_ID. */
    static void signedUp() {
        User user = UserManager.getInstance().getCurrentUser();
        user.bind_personcard = ELDER_ID;
        new UserStore().saveUser(user);
        UserManager.getInstance().resetCurrentUser();
    }

    /** Row `position` of the list, laid out tall enough for all rows to be on screen. */
    static View row(View root, int listId, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        assertNotNull("no list", list);
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 8000);
    }

    static void clickRow(Activity activity, int listId, int position) {
        row(activity.getWindow().getDecorView(), listId, position).performClick();
        settle();
    }

    /** Hands the result of a closed screen back to the screen that opened it, as Android does. */
    static void passBack(Activity closed, Activity opener, int requestCode) {
        assertTrue("the screen did not close", closed.isFinishing());
        shadowOf(opener).callOnActivityResult(requestCode, shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
        settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
