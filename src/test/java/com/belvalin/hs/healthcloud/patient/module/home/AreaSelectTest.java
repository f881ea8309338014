/*
 * Tests choosing the home area from the home screen's location label. openHome() signs in,
 * launches the main screen, waits for the spec/index load and drops the intents its start fired.
 * noLocation() clears the location given to LocationClient after each test, so the next test
 * starts with none. A tapped district or a located one must close the list and become the home
 * area. With no location set, opening the list must show the locate failure toast.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AreaManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Choosing the home area from the list, from the located district, and a failed locate. */
public class AreaSelectTest extends AppTest {

    private MainActivity main;

    @Before
    public void openHome() {
        login();
        main = launch(MainActivity.class);
        awaitRequest("/api/spec/index");
        while (nextIntent() != null) {
            // screens the start itself asked for are not part of this job
        }
    }

    @After
    public void noLocation() {
        LocationClient.setStandInLocation(null);
    }

    private AreaSelectActivity openAreas() {
        click(main, R.id.home_local);
        return follow();
    }

    @Test
    public void pickedAreaBecomesTheHomeArea() {
        AreaSelectActivity areas = openAreas();
        // Cleared so the final spec/index await matches the reload the choice causes, not the load
        // at start.
        backend.requests.clear();
        tap(areas, "长宁区");

        assertTrue(areas.isFinishing());
        assertEquals("310105", AreaManager.getInstance().getHomeArea().area_id);
        // The chosen area must head the quick area list.
        assertEquals("长宁区", AreaManager.getInstance().getQuickAreas(areas).get(0).name);
        assertEquals("长宁区", ((TextView) main.findViewById(R.id.home_local)).getText().toString());
        awaitRequest("/api/spec/index");
    }

    @Test
    public void locatedDistrictCanBeChosen() {
        BDLocation here = new BDLocation();
        here.setLatitude(31.19);
        here.setLongitude(121.43);
        here.setCity("上海市");
        here.setDistrict("徐汇区");
        // Set before opening the list so the screen locates 徐汇区 at 31.19, 121.43.
        LocationClient.setStandInLocation(here);
        AreaSelectActivity areas = openAreas();

        click(areas, R.id.tv_location);
        assertTrue(areas.isFinishing());
        // The located district must map to area id 310104 and keep its latitude as the string
        // 31.19.
        assertEquals("310104", AreaManager.getInstance().getHomeArea().area_id);
        assertEquals("31.19", AreaManager.getInstance().getHomeArea().latitude);
    }

    @Test
    public void failedLocateAsksToChooseByHand() {
        openAreas();
        // No location was set, so locating fails as soon as the list opens.
        assertEquals("抱歉，定位失败，请手动选择地区", latestToast());
    }
}
