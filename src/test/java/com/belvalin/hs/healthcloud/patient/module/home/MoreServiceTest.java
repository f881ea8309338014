/*
 * Tests the 'more services' editor opened from the home '更多服务' entry. In edit mode a base service
 * can be added, and '完成' posts the order of my services, then reloads this list and the home
 * index. With eleven services already set, a twelfth is refused with a toast, and a special
 * service cannot be added at all.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.home.myservice.MoreServiceActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Customising "my services" from the home "more" icon, and the two things it refuses. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreServiceTest extends AppTest {

    /**
     * The full path under which one test replaces the service list's answer.
     */
    private static final String MORE = "/neohealthcloud-user/api/spec/service/more";

    private MainActivity main;

    @Before
    public void openHome() {
        login();
        main = launch(MainActivity.class);
        waitUntil("the home cards", () -> texts(main).contains("更多服务"));
        while (nextIntent() != null) {
            // screens the start itself asked for are not part of this job
        }
    }

    private MoreServiceActivity openMore() {
        tap(main, "更多服务");
        MoreServiceActivity more = follow();
        awaitRequest("/api/spec/service/more");
        waitUntil("the services", () -> texts(more).contains("基础服务"));
        tap(more, "编辑");
        return more;
    }

    /** Scrolls the service grid until the service is on screen. */
    private static View show(MoreServiceActivity more, String service) {
        RecyclerView grid = (RecyclerView) more.findViewById(R.id.brv_base_service);
        // Scrolling to the last item, then waiting until the grid cannot scroll further down, puts
        // the grid at its bottom before the service's text is looked up.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitUntil(service + " on screen", () -> findText(grid, service) != null && !grid.canScrollVertically(1));
        return findText(grid, service);
    }

    /** Presses the add mark of a service in the base grid. */
    private static void add(MoreServiceActivity more, String service) {
        View row = show(more, service);
        // The add mark is a sibling of the text, not its child, so the loop climbs to the first
        // ancestor holding iv_func_icon, which is the row's own mark.
        while (row.findViewById(R.id.iv_func_icon) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_func_icon).performClick();
    }

    @Test
    public void addedServiceIsSavedInOrder() {
        MoreServiceActivity more = openMore();
        add(more, "在线问诊");
        // Cleared so that the sort request awaited next can only come from pressing '完成'.
        backend.requests.clear();
        tap(more, "完成");

        RecordedRequest save = awaitRequest("/api/spec/service/sort");
        assertEquals("POST", save.getMethod());
        // Spaces are stripped so the checks do not depend on JSON formatting, and the regex needs
        // the ids 11, 12 and 13 to appear in that order.
        String body = save.getBody().readUtf8().replace(" ", "");
        assertTrue(body, body.contains("\"uid\":\"10001\"")
                && body.matches(".*\"id\":\"11\".*\"id\":\"12\".*\"id\":\"13\".*"));
        waitUntil("edit mode to end", () -> texts(more).contains("编辑"));
        awaitRequest("/api/spec/service/more");
        awaitRequest("/api/spec/index");
    }

    @Test
    public void twelfthServiceIsRefused() {
        StringBuilder mine = new StringBuilder();
        // Builds eleven entries with ids 101 to 111 and titles 服务1 to 服务11, each marked isAdd 1. A
        // comma is prepended only when i > 1, so entry 1 starts the list bare and each later entry
        // follows a comma.
        for (int i = 1; i <= 11; i++) {
            mine.append(i > 1 ? "," : "").append("{\"id\":\"").append(100 + i).append("\",\"mainTitle\":\"服务")
                    .append(i).append("\",\"serviceType\":1,\"isAdd\":1}");
        }
        backend.ok(MORE, "{\"myService\":[" + mine + "],\"baseService\":[{\"id\":\"13\",\"mainTitle\":\"在线问诊\","
                + "\"serviceType\":1,\"isAdd\":0}]}");
        MoreServiceActivity more = openMore();
        add(more, "在线问诊");
        assertEquals("最多设置11个服务", latestToast());
    }

    @Test
    public void specialServiceCannotBeAdded() {
        MoreServiceActivity more = openMore();
        tap(show(more, "养老服务"), "养老服务");
        assertEquals("特色服务无法添加", latestToast());
    }
}
