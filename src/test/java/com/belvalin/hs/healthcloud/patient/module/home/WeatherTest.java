/*
 * Opens the weather screen through its in-app link for a saved home area, then checks the area id
 * sent and the texts shown. When the weather call fails with a 500 and a message, that message
 * must be shown and laid out. Tapping it must retry the call and show the weather once the normal
 * answer is back. Setup logs in and saves area 310104 as the home area before any screen opens.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.openLink;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.api.AreaManager;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The weather page of the home area (opened by its in-app link), and its retry on error. */
public class WeatherTest extends AppTest {

    private static final String WEATHER = "/neohealthcloud-user/api/utils/weather";

    @Before
    public void homeArea() {
        login();
        AreaManager.getInstance().saveHomeArea(new AreaEntity("310104", "徐汇区"));
    }

    private WeatherActivity openWeather() {
        return openLink("healthcloud://app/weather");
    }

    @Test
    public void weatherOfTheHomeAreaIsShown() {
        WeatherActivity weather = openWeather();
        // area_id must carry the home area saved in setup.
        assertTrue(awaitRequest("/api/utils/weather").getPath().contains("area_id=310104"));
        waitUntil("the weather", () -> texts(weather).contains("多云"));
        List<String> texts = texts(weather);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("徐汇区", "15", "9-18°", "东南风2级", "良", "周三", "小雨")));
    }

    @Test
    public void failedLoadOffersARetry() throws Exception {
        backend.error(WEATHER, 500, "天气服务暂不可用");
        WeatherActivity weather = openWeather();
        waitUntil("the error", () -> texts(weather).contains("天气服务暂不可用"));
        // A width above zero shows the message was laid out, not just added to the view tree.
        assertTrue("the error is laid out", findText(weather.getWindow().getDecorView(), "天气服务暂不可用").getWidth() > 0);
        // The normal answer is read from the fixture file under Backend.ROOT named by the weather
        // path plus '.json'.
        backend.answer(WEATHER, new String(Files.readAllBytes(new File(Backend.ROOT, WEATHER + ".json").toPath()), "UTF-8"));
        backend.requests.clear();
        tap(weather, "天气服务暂不可用");
        awaitRequest("/api/utils/weather");
        waitUntil("the weather", () -> texts(weather).contains("多云"));
    }
}
