/*
 * Sends push SDK broadcasts to the app's own receiver and checks what follows. A client-id
 * broadcast (action 10002) makes the app post an alias request for the signed-in user. A message
 * broadcast (action 10001) turns its JSON payload into a system notification and one
 * NewMessageEvent. Tapping the notification either views the message's url, which resolves to
 * WeatherActivity, or opens the launcher when there is no url. A payload that is not JSON shows
 * nothing.
 */
package com.belvalin.hs.healthcloud.patient.component.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.belvalin.hs.healthcloud.patient.entity.event.NewMessageEvent;
import com.belvalin.hs.healthcloud.patient.module.home.WeatherActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import de.greenrobot.event.EventBus;
import java.nio.charset.StandardCharsets;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A push message arrives through the push SDK's broadcast, shows a notification and opens its link. */
public class PushReceiverTest extends AppTest {
    /**
     * Counts each NewMessageEvent posted on the default EventBus while registered.
     */
    public static class Listener {
        int count;

        public void onEvent(NewMessageEvent event) {
            count++;
        }
    }

    /** Sends the broadcast the push SDK sends to the app's receiver. */
    private static void broadcast(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery of the broadcast to this app's receivers.
        app.sendBroadcast(extras.setAction("com.igexin.sdk.action.YOUR_GETUI_APP_ID").setPackage(app.getPackageName()));
        // Idling the main looper runs the receiver before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> push(String payload) {
        // Action code 10001 with a task id, a message id and the payload as UTF-8 bytes is the
        // shape of a message broadcast.
        broadcast(new Intent().putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        Application app = RuntimeEnvironment.getApplication();
        // Returns every notification posted so far, so each test relies on this being its only
        // push.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void clientIdBindsTheUsersAlias() {
        login();
        // Action 10002 carries the client id the app receives from the push service.
        broadcast(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
        RecordedRequest request = awaitRequest("/api/utils/push/alias");
        assertEquals("POST", request.getMethod());
        // The body carries the signed-in user's uid, the 10001 that the other tests' requests also
        // send.
        assertTrue(request.getBody().readUtf8().contains("10001"));
    }

    @Test
    public void messageIsNotifiedAndOpensItsLink() {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        List<Notification> shown = push("{\"id\":\"88\",\"title\":\"天气提醒\",\"content\":\"明天降温\",\"url\":\"healthcloud://app/weather\",\"params\":\"act-3,2024\"}");
        assertEquals(1, shown.size());
        assertEquals("天气提醒", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals(1, listener.count);

        // getSavedIntent gives the intent that the notification's PendingIntent would fire.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("healthcloud://app/weather", open.getDataString());
        // Resolving the healthcloud link through the package manager shows which activity's intent
        // filter it reaches.
        assertEquals(WeatherActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void messageWithoutALinkOpensTheApp() {
        List<Notification> shown = push("{\"title\":\"通知\",\"content\":\"欢迎使用\"}");
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Without a url, the tap intent carries the launcher category.
        assertEquals(Intent.CATEGORY_LAUNCHER, open.getCategories().iterator().next());
    }

    @Test
    public void unparsablePayloadIsDropped() {
        // Plain text instead of JSON: no notification is posted.
        assertTrue(push("天气提醒").isEmpty());
    }
}
