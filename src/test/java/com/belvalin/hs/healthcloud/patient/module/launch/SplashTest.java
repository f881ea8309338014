/*
 * Exercises the splash screen's start-up paths: the config fetch, a cached ad with a skippable
 * countdown, a failed fetch that is retried, the settings prompt when offline, and sign-in from an
 * encrypted eshimin_info extra. storedVersion runs before each test. It clears any leftover user,
 * stores the current version code, reads the config fixture and serves it. It then waits until the
 * Application's own fetch has filled AppConfigManager, and removes the stored config and the
 * recorded requests. That way the splash behaves as on a first start, and each test sees only its
 * own calls. started() waits for the next started activity and returns its intent.
 */
package com.belvalin.hs.healthcloud.patient.module.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.FirstLoginActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Start with config and ad, login handed over by e-Shimin. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest extends AppTest {
    private static final String CONFIG = "/neohealthcloud-user/api/spec/common/appConfig";
    /**
     * The test writes a bitmap at the local path AppConfigManager.getImagePath maps this URL to.
     */
    private static final String AD = "http://ads.localhost/splash/spring.png";
    private final Application app = RuntimeEnvironment.getApplication();
    private String config;

    @Before
    public void storedVersion() throws Exception {
        leftoverUserCleared();
        // The stored code equals the current one, which the tutorial check treats as no upgrade.
        PreferenceUtils.putInt(app, "key_version_code", ScreenUtils.getVersionCode(app));
        config = new String(Files.readAllBytes(new File(Backend.ROOT, CONFIG + ".json").toPath()), "UTF-8");
        backend.answer(CONFIG, config);
        // as on a first start: the splash opens before the config fetched by the Application is stored
        waitUntil("the start-up config", () -> AppConfigManager.getInstance().getCommon() != null);
        PreferenceUtils.remove(app, "key_app_config");
        backend.requests.clear();
    }

    private Intent started() {
        // The splash moves on after its own delays, so the test polls rather than reading the
        // intent at once.
        waitUntil("the splash to move on", () -> shadowOf(app).peekNextStartedActivity() != null);
        return nextIntent();
    }

    @Test
    public void adShowsWithCountdownAndSkipGoesToLogin() throws Exception {
        // The regex replaces the first ads object of the fixture, which has no nested braces, with
        // one that shows a skippable ad for 3000 ms. The "3s" checked below is 3000 / 1000.
        backend.answer(CONFIG, config.replaceFirst("\"ads\":\\{[^}]*\\}",
                "\"ads\":{\"isShow\":true,\"isSkip\":true,\"duration\":3000,\"imgUrl\":\"" + AD + "\",\"hoplink\":\"\"}"));
        File image = new File(AppConfigManager.getImagePath(AD));
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a 36x64 PNG where the ad image is looked up. The class's NATIVE graphics mode
            // lets Bitmap encode real PNG bytes.
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashActivity splash = launch(SplashActivity.class);
        awaitRequest("/api/spec/common/appConfig");
        waitUntil("the ad", () -> splash.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_skip).getVisibility());
        assertTrue(texts(splash).contains("3s"));

        // No user is signed in after storedVersion, so skipping leads to FirstLoginActivity.
        click(splash, R.id.ll_skip);
        assertEquals(FirstLoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void configFailureIsRetriedUntilItLoads() {
        // A 500 answer must bring the retry toast. Once the fixture is served again the splash
        // must carry on, and at least two recorded requests show the failed call was repeated.
        backend.error(CONFIG, 500, "服务器繁忙");
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil("the retry notice", () -> "网络请求失败，正在重试...".equals(latestToast()));
        backend.answer(CONFIG, config);
        assertEquals(FirstLoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(backend.requests.size() >= 2);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkAsksToOpenSettings() {
        // With no active network the splash must ask with a dialog. The dialog's message is
        // checked, and confirming it must fire the system settings action.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals("网络连接异常，请检查网络配置", confirm());
        assertEquals(android.provider.Settings.ACTION_SETTINGS, nextIntent().getAction());
    }

    @Test
    public void eshiminHandOverSignsInAndOpensMain() throws Exception {
        // The token endpoint answers with uid 30001, which must end up as the current user.
        backend.ok("/neohealthcloud-user/api/token/thirdparty/smy",
                "{\"uid\":\"30001\",\"token\":\"tk\",\"key\":\"k\",\"info\":{\"mobile\":\"13600001111\"}}");
        // Builds the extra as the splash reads it. The JSON carries success, username and token;
        // it is DES/ECB/PKCS5Padding-encrypted under this key, then Base64-encoded.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("YOUR_CIPHER_KEY".getBytes("UTF-8"))));
        String info = Base64.getEncoder().encodeToString(
                cipher.doFinal("{\"success\":\"true\",\"username\":\"smy0001\",\"token\":\"smy-tk\"}".getBytes("UTF-8")));

        launch(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("eshimin_info", info));
        RecordedRequest request = awaitRequest("/api/token/thirdparty/smy");
        // The decrypted username and token must be forwarded as query parameters.
        assertTrue(request.getPath(), request.getPath().contains("username=smy0001") && request.getPath().contains("token=smy-tk"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("30001", UserManager.getInstance().getCurrentUser().uid);
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        // Settling first lets pending start-up work finish, so the user it restores is removed by
        // the clear that follows.
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
