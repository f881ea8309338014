/*
 * Tests the Mine tab and the lists its rows open, and holds helpers that other test classes use:
 * configLoaded(), rowOf() and clickRow(). The main test holds the family members' answer, moves to
 * the Mine tab so the family tab is detached, then releases the answer. It checks that the
 * detached fragment still receives the four members. It then checks the summary texts, steps
 * through ten rows against the activity each must start, and checks that the reply row opens the
 * topic list on its reply tab. The list tests check that requests carry uid 10001 and that tapping
 * a row opens its url or id.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.family.FamilyFragment;
import com.belvalin.hs.healthcloud.patient.module.home.inquiry.MyInquiryActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.attention.MyAttentionActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.attention.MyFansActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.collect.MyCollectActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.topic.MyTopicActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** The Mine tab, and the lists its rows open: appointments, payments, consultations. */
public class MineTabTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    /** Waits for the app config the app start asked for (the splash screen waits for it too). */
    static void configLoaded() {
        waitUntil("the app config", () -> AppConfigManager.getInstance().getCommon() != null);
    }

    /** The list row that shows the text. */
    static View rowOf(Activity screen, String text) {
        // The text must be inside a RecyclerView item: the climb below stops only at a
        // RecyclerView parent.
        View view = findText(screen.getWindow().getDecorView(), text);
        assertTrue("no row " + text + " in " + texts(screen), view != null);
        ViewParent parent = view.getParent();
        // Climbs until the parent is the RecyclerView, so the view returned is the whole item row,
        // whose click listener sits on the row rather than on the text.
        while (!(parent instanceof RecyclerView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    /** Taps the list row that shows the text. */
    static void clickRow(Activity screen, String text) {
        rowOf(screen, text).performClick();
        // Settles so the activity or request started by the click has been queued before the
        // caller checks it.
        settle();
    }

    @Test
    public void mineTabShowsSummaryAndOpensEachRow() {
        String members = "/neohealthcloud-user/api/family/memberOrder";
        // Holds the members' answer until release(), so it arrives only after the family tab has
        // been detached.
        backend.hold(members);
        MainActivity main = launch(MainActivity.class);
        while (nextIntent() != null) {
        }
        awaitRequest(members);
        FamilyFragment family = null;
        // Keeps the last FamilyFragment among the fragments; family stays null if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            family = f instanceof FamilyFragment ? (FamilyFragment) f : family;
        }
        click(main, R.id.tab_container_4);
        // the family tab, two tabs away, is detached before its members' answer comes back
        assertTrue(family.isDetached());
        backend.release(members);
        FamilyFragment detached = family;
        // Four is the member count of the stubbed answer; the detached fragment must still apply
        // it.
        waitUntil("the family members", () -> detached.familyMembers.size() == 4);
        RecordedRequest home = awaitRequest("/api/user/center/home");
        assertTrue(home.getPath().contains("uid=10001"));
        assertTrue(backend.last("/api/user/info").getPath().contains("uid=10001"));
        settle();
        List<String> shown = texts(main);
        // The summary numbers and the nickname come from the stubbed center/home and user info
        // answers.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("小明", "3", "12", "5", "8", "我的预约")));

        // Parallel to the screens array: the row at index i must start the activity at index i,
        // ten pairs in all.
        int[] rows = {R.id.rl_user, R.id.ll_mine_topic, R.id.ll_mine_follow, R.id.ll_mine_fans, R.id.rl_mine_order,
                R.id.rl_consult, R.id.rl_my_pay, R.id.rl_collection, R.id.rl_about, R.id.rl_setting};
        Class<?>[] screens = {UserInfoActivity.class, MyTopicActivity.class, MyAttentionActivity.class,
                MyFansActivity.class, MyAppointmentActivity.class, MyInquiryActivity.class, MyPayListActivity.class,
                MyCollectActivity.class, AboutJKYActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            // nextIntent() consumes the intent, so each iteration only sees the one its own click
            // started.
            assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
        }
        click(main, R.id.ll_mine_reply);
        assertEquals("select_reply_tab", nextIntent().getStringExtra("select_tab"));
    }

    @Test
    public void myAppointmentsListsEntriesAndOpensOne() {
        MyAppointmentActivity screen = launch(MyAppointmentActivity.class);
        awaitRequest("/api/reservation/appointmentAndVaccineSwith");
        settle();
        clickRow(screen, "疫苗预约");
        assertEquals("http://help.localhost/vaccine", nextIntent().getStringExtra("url"));
    }

    @Test
    public void myPaymentsAreGroupedByMonthAndOpenTheOrder() {
        MyPayListActivity screen = launch(MyPayListActivity.class);
        assertTrue(awaitRequest("/api/vaccine/pay/history").getPath().contains("uid=10001"));
        settle();
        // Payments are grouped under a month header, so the header, the hospital and the amount
        // must all appear.
        assertTrue(texts(screen).toString(), texts(screen).containsAll(
                java.util.Arrays.asList("2024年05月", "徐汇区中心医院", "25.00")));
        clickRow(screen, "徐汇区中心医院");
        assertEquals("http://help.localhost/pay/P20240512001", nextIntent().getStringExtra("url"));
    }

    @Test
    public void myConsultationsListQuestionsAndOpenOne() {
        MyInquiryActivity screen = launch(MyInquiryActivity.class);
        awaitRequest("/api/question/list");
        settle();
        clickRow(screen, "孩子咳嗽一周了，夜里咳得厉害，需要去医院吗");
        Intent detail = nextIntent();
        // The consultation detail is opened with the question id of the tapped row.
        assertEquals("q1002", detail.getStringExtra("id"));
    }

    @Test
    public void myQuestionsAreAskedForTheSignedInUser() {
        launch(MyConsultActivity.class);
        String path = awaitRequest("/api/question/list").getPath();
        assertTrue(path, path.contains("userId=10001"));
    }
}
