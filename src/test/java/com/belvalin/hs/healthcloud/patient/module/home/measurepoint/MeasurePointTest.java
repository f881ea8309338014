/*
 * Tests the free measuring points: the nearby list for the device's location, picking another
 * district, searching by name, a point's detail with its devices and map, and a failed location.
 * Each test starts signed in, with a fixed location in Shanghai at 31.2, 121.45 handed to the
 * Baidu location client. The location helper singleton is rebuilt before and after each test so no
 * screen from another test still receives location updates. Requests are checked by path and query
 * on the test backend.
 */
package com.belvalin.hs.healthcloud.patient.module.home.measurepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.LocationHelper;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;
import com.belvalin.hs.healthcloud.patient.module.home.AreaSelectActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.HealthRecordActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Free measuring points on the map and in the list, their search, detail and device location. */
public class MeasurePointTest extends AppTest {

    /** A new location helper: the singleton keeps the listener of the screens a test left open. */
    private static void freshLocationHelper() throws Exception {
        // Clearing the static field by reflection makes the next getInstance call build a new
        // helper.
        Field helper = LocationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Before
    public void inShanghai() throws Exception {
        login();
        freshLocationHelper();
        // With this location, the nearby request carries areaCode=310100 and the two coordinates,
        // as the first test checks.
        BDLocation here = new BDLocation();
        here.setProvince("上海市");
        here.setLatitude(31.2);
        here.setLongitude(121.45);
        LocationClient.setStandInLocation(here);
    }

    @After
    public void noLocation() throws Exception {
        settle();
        // Cleared so a later test gets no location unless it sets one.
        LocationClient.setStandInLocation(null);
        freshLocationHelper();
    }

    private static MeasurePointActivity openNearby() {
        MeasurePointActivity screen = launch(MeasurePointActivity.class);
        // The point's name appearing shows that the nearby list has loaded.
        waitUntil("the points", () -> texts(screen).contains("徐汇区枫林街道健康小屋"));
        return screen;
    }

    /** Types into the search box and presses Enter, as the keyboard does. */
    private static void search(Activity screen, String text) {
        EditText box = (EditText) screen.findViewById(R.id.title_edit);
        box.setText(text);
        // Focus is set on the view and, through the shadow, on the activity, so the Enter key
        // arrives as it would from the focused box.
        box.requestFocus();
        shadowOf(screen).setCurrentFocus(box);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs what the search posted, so its next screen or toast is in place on return.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void nearbyPointDetailAndDeviceLocation() {
        HealthRecordActivity record = launch(HealthRecordActivity.class);
        // The header view is looked up first because it only exists once the record's header is
        // built.
        waitUntil("the record's header", () -> record.findViewById(R.id.ll_free_survey_spot) != null);
        click(record, R.id.ll_free_survey_spot);
        MeasurePointActivity screen = follow();
        waitUntil("the points", () -> texts(screen).contains("徐汇区枫林街道健康小屋"));
        String nearby = backend.last("/api/exam/station/nearby").getPath();
        assertTrue(nearby, nearby.contains("areaCode=310100") && nearby.contains("latitude=31.2")
                && nearby.contains("longitude=121.45"));
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("距您800m", "东安路130号")));
        tap(screen, "徐汇区枫林街道健康小屋");
        MeasurePointDetalActivity detail = follow();
        assertTrue(awaitRequest("/api/exam/station/detail").getPath().contains("id=s5001"));
        waitUntil("the detail", () -> texts(detail).contains("开放时间：8:00-17:00"));
        assertTrue(texts(detail).containsAll(Arrays.asList("免费测量血压、血糖、身高体重。", "1280")));
        ((RecyclerView) detail.findViewById(R.id.brv_devices)).scrollToPosition(1);
        waitUntil("the devices", () -> texts(detail).containsAll(Arrays.asList("自助血压计", "一楼大厅")));
        click(detail, R.id.tv_center_address);
        FreeDeviceLocationActivity map = follow();
        assertEquals("徐汇区枫林街道健康小屋", map.getIntent().getStringExtra("title"));
        // The point's own latitude, 31.19, travels to the map as a string, apart from the user's
        // 31.2.
        assertEquals("31.19", map.getIntent().getStringExtra("latitude"));
        assertTrue(texts(map).contains("徐汇区枫林街道健康小屋"));
    }

    @Test
    public void anotherDistrict() {
        MeasurePointActivity screen = openNearby();
        click(screen, R.id.city_name);
        Intent picker = nextIntent();
        assertEquals(AreaSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The empty answer is set and the log cleared before the result is delivered, so the
        // request that follows is the only one matched and it gets the empty answer.
        backend.ok("/neohealthcloud-user/api/exam/station/nearby", "{\"more\":false,\"content\":[]}");
        backend.requests.clear();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("measure_point", new AreaEntity("310115", "浦东新区")));
        assertTrue(awaitRequest("/api/exam/station/nearby").getPath().contains("areaCode=310115"));
        waitUntil("the empty district", () -> texts(screen).contains("该区免费测量点暂未开放"));
        assertTrue(texts(screen).contains("浦东新区"));
    }

    @Test
    public void searchByName() {
        MeasurePointActivity screen = openNearby();
        click(screen, R.id.title_edit);
        MeasureSearchActivity search = follow();
        search(search, "枫林");
        MeasureSearchResultActivity results = follow();
        // Decoding makes the Chinese keyword comparable in the path.
        String path = android.net.Uri.decode(awaitRequest("/api/exam/station/search").getPath());
        assertTrue(path, path.contains("kw=枫林") && path.contains("areaCode=310100") && path.contains("latitude=31.2"));
        waitUntil("the results", () -> texts(results).contains("徐汇区枫林街道健康小屋"));
        tap(results, "徐汇区枫林街道健康小屋");
        // Tapping a result passes the point's id as key_id.
        assertEquals("s5001", nextIntent().getStringExtra("key_id"));
    }

    @Test
    public void emptySearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureSearchActivity.class);
        MeasureSearchActivity search = launch(MeasureSearchActivity.class, intent);
        // Blank spaces count as no input: a toast appears and no next screen starts.
        search(search, "  ");
        assertEquals("请输入搜索内容！", latestToast());
        assertNull(nextIntent());
    }

    @Test
    public void locatingFails() {
        // No location is set, so the helper's next report fails.
        LocationClient.setStandInLocation(null);
        FreeDeviceLocationActivity map = launch(FreeDeviceLocationActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), FreeDeviceLocationActivity.class).putExtra("address", "东安路130号"));
        LocationHelper.getInstance().refreshLocation(); // the location SDK's next report (every 10 s)
        assertEquals("定位失败", latestToast());
        assertTrue(texts(map).contains("东安路130号"));
    }
}
