package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;
import com.belvalin.hs.healthcloud.patient.storage.AppConfigStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared moves of the appointment tests: a signed-in user with the stored app config (as the
 * splash leaves it), taps on list rows, on texts and in the latest dialog.
 */
public abstract class RegisterScreens extends AppTest {

    @Before
    public void signedInWithConfig() throws Exception {
        // answers set by an earlier test of the class would outlive it: back to the stub files
        Field answers = Backend.class.getDeclaredField("answers");
        answers.setAccessible(true);
        ((Map<?, ?>) answers.get(backend)).clear();
        login();
        AppConfig config = new AppConfig();
        config.registration = new AppConfig.Registration();
        config.registration.registration_notice = "请按预约时间就诊";
        config.registration.registration_tel = "4008001234";
        new AppConfigStore().saveConfig(config);
    }

    /** The view of the activity's fragment of that class, null when it has none. */
    protected static View pageOf(FragmentActivity activity, Class<? extends Fragment> type) {
        View page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                page = f.getView();
            }
        }
        return page;
    }

    /** Number of rows of the list (a header counts), -1 before it has an adapter. */
    protected static int rows(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Lays the list out tall enough for all its rows to be on screen; returns it. */
    protected static RecyclerView showAllRows(View root, int listId) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        assertNotNull("no list " + listId, list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        return list;
    }

    /** Row `position` of the list (adapter position, a header counts as row 0), laid out. */
    protected static View row(View root, int listId, int position) {
        RecyclerView.ViewHolder holder = showAllRows(root, listId).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static void clickRow(Activity activity, int listId, int position) {
        row(activity.getWindow().getDecorView(), listId, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view childId inside row `position`. */
    protected static void clickInRow(Activity activity, int listId, int position, int childId) {
        row(activity.getWindow().getDecorView(), listId, position).findViewById(childId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }
}
