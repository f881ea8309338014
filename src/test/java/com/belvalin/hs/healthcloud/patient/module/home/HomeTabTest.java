/*
 * Checks the home tab after login. The index and navigation-bar calls must be made and the cards'
 * texts must appear, and tapping the weather entry must lead to the weather screen. Two services
 * must instead show a dialog, one asking for a missing phone number and one for real-name
 * verification, and confirming each dialog must start the right screen. Setup waits for the index
 * request and the '更多服务' text, then drains start-up intents so each test begins on a settled home.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** The home tab loads its cards and opens the services behind its icons. */
public class HomeTabTest extends AppTest {

    private MainActivity main;

    @Before
    public void openHome() {
        login();
        main = launch(MainActivity.class);
        awaitRequest("/api/spec/index");
        waitUntil("the home cards", () -> texts(main).contains("更多服务"));
        // The loop ends only when nextIntent() yields null, so the nextIntent() calls in the tests
        // see only what their own taps started.
        while (nextIntent() != null) {
            // screens the start itself asked for (address, tutorial) are not part of these jobs
        }
    }

    @Test
    public void homeShowsCardsAndOpensAServiceLink() {
        RecordedRequest request = backend.last("/api/spec/index");
        assertEquals("GET", request.getMethod());
        // The path is passed as the message, so a failure shows the actual query when uid=10001 is
        // missing.
        assertTrue(request.getPath(), request.getPath().contains("uid=10001"));
        assertTrue(backend.last("/api/spec/common/appNavigationBar") != null);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("天气", "资讯搜索", "在线问诊",
                "春季流感高发，这些预防要点请收好", "健康资讯", "高血压患者的饮食建议")));

        tap(main, "天气");
        // openNext takes the next started intent, resolves it through the manifest's intent
        // filters when it names no class, and builds that screen.
        Activity next = openNext();
        assertEquals(WeatherActivity.class, next.getClass());
    }

    @Test
    public void serviceNeedingAPhoneAsksToBindOne() {
        // With the current user's mobile set to empty, the consultation entry is expected to ask
        // for a phone number to be bound.
        UserManager.getInstance().getCurrentUser().mobile = "";
        tap(main, "在线问诊");
        assertEquals("您好，欲享受本服务，请先绑定手机号！", dialogMessage());
        confirm();
        assertEquals(BindMobileActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void serviceNeedingRealNameAsksForVerification() {
        tap(main, "健康档案");
        assertEquals("您好，查看健康档案,需要您先实名认证！", dialogMessage());
        confirm();
        assertEquals(AuthChooseActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
