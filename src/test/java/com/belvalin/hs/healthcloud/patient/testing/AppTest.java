package com.belvalin.hs.healthcloud.patient.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app's screens: the backend stand-in on loopback, a fresh app state
 * for each test, and the moves a user makes (start a screen, follow to the screen it opens, type,
 * press, wait for the answers).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    /** The app's singletons that keep state between tests in one sandbox. */
    private static final String[] SINGLETONS = {
            "com.belvalin.hs.healthcloud.patient.api.UserManager",
            "com.belvalin.hs.healthcloud.patient.api.AppConfigManager",
            "com.belvalin.hs.healthcloud.patient.api.LocationHelper",
            "com.garlator.dyrz.model.DYRZManager",
    };

    @BeforeClass
    public static void startBackend() {
        backend = new Backend().start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void freshState() throws Exception {
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.ACTIVITY_RECOGNITION);
        // binding the step service hands over the service's own binder, as Android does
        android.app.Application app = RuntimeEnvironment.getApplication();
        Class<? extends android.app.Service> stepService = com.belvalin.hs.healthcloud.patient.module.home.pedometer.StepService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, stepService),
                Robolectric.buildService(stepService).create().get().onBind(new Intent(app, stepService)));
        resetSingletons();
    }

    private static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Lets the requests still on their way finish and deliver inside this test, then gives the next
     * test a new event bus, so that nothing of this test reaches the next one.
     */
    @After
    public void drain() throws Exception {
        Field field = com.belvalin.hs.healthcloud.common.util.HttpClient.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) field.get(null)).dispatcher();
        long end = System.currentTimeMillis() + 5000;
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        resetSingletons();
        backend.reset();
    }

    /** Stores a signed-in user, as a past login leaves it. */
    protected static User login() {
        User user = new User();
        user.uid = "10001";
        user.token = "token-10001";
        user.key = "key-10001";
        user.mobile = "13812345678";
        user.nick_name = "小明";
        user.gender = "1";
        user.age = "35";
        user.identifytype = "0";
        new UserStore().saveUser(user);
        UserManager.getInstance().resetCurrentUser();
        return user;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the next screen the app asked to start, or null. */
    protected static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next screen the app asked for, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow() {
        Intent intent = nextIntent();
        assertNotNull("no screen was started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (moving the clock on) until the condition holds, for 10 s at most. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the backend received a request whose path ends with the suffix. */
    protected static okhttp3.mockwebserver.RecordedRequest awaitRequest(String pathSuffix) {
        waitUntil("a request to " + pathSuffix, () -> backend.last(pathSuffix) != null);
        return backend.last(pathSuffix);
    }

    /** Lets the answers already on their way arrive and run. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        ((EditText) view).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        assertTrue("view " + activity.getResources().getResourceEntryName(id) + " is disabled", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible text view under root (a screen's or a dialog's window) showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the visible text as a touch does: the nearest clickable view around it takes the tap. */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The message of the confirm dialog (layout_confirm) shown last, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_confirm_msg);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the confirming (right) button of the confirm dialog shown last and returns its message. */
    public static String confirm() {
        String message = dialogMessage();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the screen's visible text views, in layout order. */
    protected static List<String> texts(Activity activity) {
        return textsIn(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views under root (a screen's or a dialog's window), in layout order. */
    public static List<String> textsIn(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = view instanceof EditText && ((EditText) view).length() == 0
                    ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A 600x800 photo file in the app's cache, as the gallery hands one back. */
    public static Uri photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** What the gallery hands back when the user picks count photos. */
    public static Intent pickedPhotos(int count) throws IOException {
        ClipData clip = ClipData.newRawUri("photos", photo("photo0.png"));
        for (int i = 1; i < count; i++) {
            clip.addItem(new ClipData.Item(photo("photo" + i + ".png")));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        return picked;
    }

    /** Lays the screen out at 720x1280 and writes it to target/screens/NAME.png. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
