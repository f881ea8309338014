/*
 * Drives the keyword search that starts from the hospital list. The search button opens the entry
 * screen, and a keyword submitted with Enter opens the result screen. The result screen queries
 * the search endpoint and lists matching doctors and hospitals, and its "more" link opens the full
 * doctor list, whose rows lead to a schedule. search() submits a keyword the same way on either
 * screen. searches() counts the recorded combined-search calls, so the blank-keyword test can
 * prove that nothing was added.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.home.search.RegistrationSearchActivity;
import com.belvalin.hs.healthcloud.patient.module.home.search.RegistrationSearchResultActivity;
import com.belvalin.hs.healthcloud.patient.module.home.search.RegistrationSearchResultAllActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Searching hospitals and doctors to book, from the hospital list's search bar. */
public class RegistrationSearchTest extends RegisterScreens {

    /** Types into the search box and presses the keyboard's search (Enter) key. */
    private static void search(Activity activity, String keyword) {
        EditText box = (EditText) activity.findViewById(R.id.title_edit);
        box.requestFocus();
        shadowOf(activity).setCurrentFocus(box); // Robolectric's activity does not follow the window's focus
        box.setText(keyword);
        // Both the down and the up event are sent, so the listener sees a complete key press
        // whichever action it reacts to. The looper is then idled so the work it posts has run.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int searches() {
        // The trailing '?' limits the count to the combined search, so /reservation/search/doctor
        // calls are left out.
        return (int) backend.requests.stream().filter(r -> r.getPath().contains("/reservation/search?")).count();
    }

    @Test
    public void doctorsAndHospitalsAreFound() {
        HospitalListActivity hospitals = launch(HospitalListActivity.class);
        click(hospitals, R.id.hos_list_search);
        RegistrationSearchActivity entry = follow();
        search(entry, "王");

        RegistrationSearchResultActivity results = follow();
        // %E7%8E%8B is the UTF-8 percent-encoding of the single typed character, so the keyword
        // must be sent URL-encoded.
        assertTrue(awaitRequest("/reservation/search").getPath().contains("keyword=%E7%8E%8B"));
        waitUntil("the results", () -> texts(results).containsAll(java.util.Arrays.asList(
                "相关医生", "王医生", "相关医院", "第一人民医院")));
        tap(results, "查看更多");

        RegistrationSearchResultAllActivity allDoctors = follow();
        // The full doctor list repeats the search with the same keyword on its own path.
        assertTrue(awaitRequest("/reservation/search/doctor").getPath().contains("keyword=%E7%8E%8B"));
        waitUntil("all the doctors", () -> rows(allDoctors, R.id.recycler_view) == 2);
        clickRow(allDoctors, R.id.recycler_view, 1);
        // The tapped row is index 1, the second of the two doctors. Its schedule intent must carry
        // that doctor's id and order_type 1; the default of 0 would fail the check.
        Intent schedule = nextIntent();
        assertEquals("doc3", schedule.getStringExtra("doctor_id_flag"));
        assertEquals(1, schedule.getIntExtra("order_type", 0));
    }

    @Test
    public void emptyKeywordIsNotSearched() {
        RegistrationSearchResultActivity results = launch(RegistrationSearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationSearchResultActivity.class).putExtra("text", "王"));
        // The screen searches its text extra on start. Waiting for that call and settling fixes
        // the count at 1 before the blank keyword is tried, so any extra call would make it 2.
        awaitRequest("/reservation/search");
        settle();
        search(results, "  ");
        settle();
        assertEquals(1, searches());
    }
}
