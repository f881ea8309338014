/*
 * Tests the customer service entry points against a fake backend whose telephoneAd answer decides
 * between online chat (isOpen 1) and the hotline. The setup turns chat on. main() waits for the
 * app config, launches MainActivity, drains its start intents and waits for the telephoneAd
 * request, so the switch is known before the call icon is tapped. The expected chat url is the
 * stubbed hoplink with the signed-in uid appended, for example "…chat?uid=" plus "10001". The
 * guest test signs out first and expects two dialogs and then the login screen.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Customer service, from Settings and from the call icon of the main screen. */
public class CustomerServiceTest extends AppTest {
    /**
     * Full path with the service prefix for stubbing; awaitRequest() is given only the tail of the
     * same path.
     */
    private static final String AD = "/neohealthcloud-user/api/spec/common/telephoneAd";

    @Before
    public void chatIsOn() {
        // answers set by a test stay for the next ones
        backend.ok(AD, "{\"isOpen\":1,\"hoplink\":\"http://help.localhost/chat?uid=\"}");
    }

    private static MainActivity main() {
        MineTabTest.configLoaded();
        MainActivity main = launch(MainActivity.class);
        while (nextIntent() != null) {
        }
        // Waiting for this request means the chat switch has been answered before any test taps
        // the call icon.
        awaitRequest("/api/spec/common/telephoneAd");
        settle();
        return main;
    }

    @Test
    public void settingsOffersHotlineAndOnlineChat() {
        login();
        MineTabTest.configLoaded();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.rl_customer_service);
        CustomerServiceActivity screen = follow();
        awaitRequest("/api/spec/common/telephoneAd");
        settle();
        assertEquals("4008001234", ((TextView) screen.findViewById(R.id.tv_phone)).getText().toString());
        click(screen, R.id.rl_hotline);
        // The hotline must be confirmed in a dialog before the dial intent is started.
        confirm();
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        click(screen, R.id.rl_online);
        // confirm() accepts the dialog and returns its message, so the offer text itself is
        // asserted.
        assertEquals("客服电话正忙，要不先跟健康云在线客服聊几句？", confirm());
        assertEquals("http://help.localhost/chat?uid=10001", nextIntent().getStringExtra("url"));
    }

    @Test
    public void callIconOpensOnlineChatWhenItIsOn() {
        login();
        MainActivity main = main();
        click(main, R.id.call_iv);
        assertEquals("客服电话正忙，要不先跟健康云在线客服聊几句？", confirm());
        assertEquals("http://help.localhost/chat?uid=10001", nextIntent().getStringExtra("url"));
    }

    @Test
    public void callIconDialsHotlineWhenChatIsOff() {
        login();
        // Overrides the setup's stub before main() makes the request, so this app start sees chat
        // switched off.
        backend.ok(AD, "{\"isOpen\":0,\"hoplink\":\"http://help.localhost/chat?uid=\"}");
        MainActivity main = main();
        click(main, R.id.call_iv);
        // With chat off the call icon opens a dialog whose call button starts the dial intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_btn).performClick();
        assertEquals("tel:4008001234", nextIntent().getDataString());
    }

    @Test
    public void guestIsAskedToLogInBeforeChat() {
        // the app start of this test still saw the previous test's user (singletons are reset after
        // it) and stores it again if /user/info answers: let it, then sign out
        settle();
        // Clears both the stored user and the in-memory one so the screen starts as a guest.
        new UserStore().clearUser();
        UserManager.getInstance().resetCurrentUser();
        MainActivity main = main();
        click(main, R.id.call_iv);
        // The first confirm() accepts the chat offer, and the second returns the login prompt that
        // follows it.
        confirm();
        assertEquals("您还未登录，登录后，方可发起客服聊天。", confirm());
        assertEquals(VerifyCodeLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
