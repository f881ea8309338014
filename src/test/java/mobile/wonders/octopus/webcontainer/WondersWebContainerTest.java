/*
 * End-to-end tests of WondersWebContainer against the fake backend. The first test logs in, serves
 * an app config with the Huidao ids filled in and a service URL, and waits for the config. It then
 * launches the pharmacy screen, checks the service-URL request, waits for the page and calls
 * getUserInfo through the bridge. The second test builds a bare container and checks that a
 * missing serviceId is refused with a toast and no request.
 */
package mobile.wonders.octopus.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.module.service.YiYaoWebViewActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The Huidao web container as the app's pharmacy screen uses it: the service address comes from
 * the service registry, the page loads, and the page's bridge calls reach the native handlers.
 */
public class WondersWebContainerTest extends AppTest {
    private static final String CONFIG = "/neohealthcloud-user/api/spec/common/appConfig";

    @Test
    public void pharmacyPageLoadsAndGetsTheUserThroughTheBridge() throws Exception {
        login();
        String config = new String(Files.readAllBytes(new File(Backend.ROOT, CONFIG + ".json").toPath()), StandardCharsets.UTF_8);
        // The fixture's four empty Huidao ids are replaced with non-empty ones. If the fixture
        // lacks this exact sequence, nothing is replaced and the wait below times out.
        backend.answer(CONFIG, config.replace("\"huiDaoChannelid\":\"\",\"huiDaoAppkey\":\"\",\"huiDaoApiid\":\"\",\"huiDaoSid\":\"\"",
                "\"huiDaoChannelid\":\"ch-1\",\"huiDaoAppkey\":\"key-1\",\"huiDaoApiid\":\"api-1\",\"huiDaoSid\":\"s-1\""));
        backend.answer("/octopus/api/service/url", "{\"url\":\"https://shop.example/h5/index\",\"msg\":\"ok\"}");
        // The config arrives asynchronously (no callback is passed), hence the wait.
        AppConfigManager.getInstance().fetchAppConfig(null);
        // The wait checks huiDaoSid rather than only a non-null config, so a config with empty ids
        // is not taken as ready.
        waitUntil("the channel's config", () -> AppConfigManager.getInstance().getCommon() != null
                && "s-1".equals(AppConfigManager.getInstance().getCommon().huiDaoSid));

        YiYaoWebViewActivity pharmacy = launch(YiYaoWebViewActivity.class);
        RecordedRequest service = awaitRequest("/octopus/api/service/url");
        assertEquals("ch-1", service.getHeader("channelid"));
        assertEquals("key-1", service.getHeader("appkey"));
        // serviceId comes from huiDaoSid (s-1) and apiId from huiDaoApiid (api-1). The path is the
        // failure message.
        assertTrue(service.getPath(), service.getPath().endsWith("?serviceId=s-1&apiId=api-1"));
        WondersJsWebView web = ((WondersWebContainer) pharmacy.findViewById(
                com.belvalin.hs.healthcloud.patient.R.id.wdWebContainer)).mWebview;
        // The page loads only after the service URL is answered, so this polls.
        waitUntil("the service page", () -> "https://shop.example/h5/index".equals(shadowOf(web).getLastLoadedUrl()));

        Page.loaded(web);
        Page.calls(web, "getUserInfo", null, "cb_1");
        JSONObject answer = Page.lastAnswer(web);
        assertEquals("cb_1", answer.getString("responseId"));
        JSONObject user = new JSONObject(answer.getString("responseData"));
        assertEquals("10001", user.getString("userid"));
        // Both values are expected from the account that login() signs in.
        assertEquals("token-10001", user.getString("session_token"));
    }

    @Test
    public void serviceWithoutIdsIsRefused() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WondersWebContainer container = new WondersWebContainer(host);
        container.initWebContainer(host, "ch-1", "key-1", null);
        container.loadService(null, "api-1");
        assertEquals("加载服务失败，serviceId或者apiId为空！", latestToast());
        // settle() lets queued work run, so a request that was sent would show up before the null
        // check.
        settle();
        assertNull(backend.last("/octopus/api/service/url"));
    }
}
