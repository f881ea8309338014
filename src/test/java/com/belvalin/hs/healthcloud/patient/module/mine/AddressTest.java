/*
 * Tests the address screen, where the area is chosen through a chain of list screens whose results
 * the test hands back by hand. pick taps a row and returns either the same list, when that choice
 * finished it, or the next level it opened. passBack feeds a finished picker's result to its
 * opener with that opener's request code: 101 for the area on the address screen, 102 for the
 * street, and 201 between list levels. pickArea skips the chain by delivering an area result
 * straight to the screen. The tests cover a full save and the refusals for a missing district, a
 * missing street, and a missing street and committee.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.module.mine.userinfo.AddressActivity;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Test;

/** The home address, picked level by level (province/city/district, street, committee). */
public class AddressTest extends AppTest {
    private static final String AREA = "/neohealthcloud-user/api/dict/area";

    /** Hands the result of a closed picker back to the screen that opened it, as Android does. */
    private static void passBack(Activity picker, Activity opener, int requestCode) {
        // Only a finished picker has a result to pass on.
        assertTrue(picker.isFinishing());
        shadowOf(opener).callOnActivityResult(requestCode, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        settle();
    }

    private static Activity pick(Activity list, String row) {
        MineTabTest.clickRow(list, row);
        // A finishing list means the last level was picked; otherwise the next level was started
        // and is followed.
        return list.isFinishing() ? list : follow();
    }

    private static void pickArea(AddressActivity screen, String code, String name) {
        click(screen, R.id.rl_ssqx);
        // 101 is the area code used by passBack from the province list, so this takes the same
        // path as a full pick.
        shadowOf(screen).callOnActivityResult(101, Activity.RESULT_OK,
                new Intent().putExtra("code", code).putExtra("addrName", name));
        settle();
    }

    @Test
    public void newUserPicksAddressLevelByLevel() {
        login();
        backend.ok("/neohealthcloud-user/api/user/address/update", "{\"province\":\"310000000000\","
                + "\"county\":\"310104000000\",\"display\":\"上海市市辖区徐汇区徐家汇街道漕溪北路100号\"}");
        AddressActivity screen = launch(AddressActivity.class);
        click(screen, R.id.rl_ssqx);
        Activity provinces = follow();
        awaitRequest("/api/dict/area");
        settle();
        Activity cities = pick(provinces, "上海市");
        Activity districts = pick(cities, "市辖区");
        // Picking the district finishes its list, so pick returns the district list itself.
        assertEquals(districts, pick(districts, "徐汇区"));
        // Results travel back up in reverse order: district to city to province list with 201
        // each, then to the address screen with 101.
        passBack(districts, cities, 201);
        passBack(cities, provinces, 201);
        passBack(provinces, screen, 101);
        assertTrue(texts(screen).toString(), texts(screen).contains("上海市市辖区徐汇区"));

        backend.ok(AREA, "{\"content\":[{\"areaCode\":\"310104003000\",\"areaName\":\"徐家汇街道\"}]}");
        backend.requests.clear();
        click(screen, R.id.rl_jdjw);
        Activity streets = follow();
        // The street list is queried with the district code picked above, 310104000000.
        assertTrue(awaitRequest("/api/dict/area").getPath().contains("code=310104000000"));
        settle();
        backend.ok(AREA, "{\"content\":[{\"areaCode\":\"310104003001\",\"areaName\":\"漕溪居委\"}]}");
        backend.requests.clear();
        // Picking a street opens the committee list, which is queried again with the committee
        // answer set up above.
        Activity committees = pick(streets, "徐家汇街道");
        awaitRequest("/api/dict/area");
        settle();
        assertEquals(committees, pick(committees, "漕溪居委"));
        passBack(committees, streets, 201);
        passBack(streets, screen, 102);

        type(screen, R.id.et_address_detail, "漕溪北路100号");
        tap(screen.getWindow().getDecorView(), "保存");
        String body = awaitRequest("/api/user/address/update").getBody().readUtf8();
        // The body must hold the province, city and county codes from the area chain and the town
        // code from the street; the typed detail goes under other.
        assertTrue(body, body.contains("\"province\":\"310000000000\"") && body.contains("\"city\":\"310100000000\"")
                && body.contains("\"county\":\"310104000000\"") && body.contains("\"town\":\"310104003000\"")
                && body.contains("\"other\":\"漕溪北路100号\""));
        waitUntil("the screen to close", screen::isFinishing);
        // The stored display must equal the one in the backend's answer set up at the start.
        assertEquals("上海市市辖区徐汇区徐家汇街道漕溪北路100号", UserManager.getInstance().getCurrentUser().display);
    }

    @Test
    public void streetNeedsTheDistrictFirst() {
        login();
        AddressActivity screen = launch(AddressActivity.class);
        // With no district picked, the street row must refuse with a toast and start nothing.
        click(screen, R.id.rl_jdjw);
        assertEquals("请先选择省市区县！", latestToast());
        assertNull(nextIntent());
    }

    @Test
    public void addressWithoutDistrictIsRefused() {
        login();
        AddressActivity screen = launch(AddressActivity.class);
        tap(screen.getWindow().getDecorView(), "保存");
        assertEquals("请选择省市区县！", latestToast());
    }

    @Test
    public void newUserMustPickTheStreet() {
        login();
        AddressActivity screen = launch(AddressActivity.class);
        pickArea(screen, "310104000000", "上海市市辖区徐汇区");
        tap(screen.getWindow().getDecorView(), "保存");
        assertEquals("请选择所属街道", latestToast());
    }

    @Test
    public void changedDistrictNeedsStreetAndCommittee() {
        // The user is saved with an existing display and UserManager is reset, so the screen loads
        // someone who already has an address. Changing the district then has to demand both street
        // and committee, and nothing may be sent.
        User user = login();
        user.display = "江苏省南京市玄武区";
        new UserStore().saveUser(user);
        UserManager.getInstance().resetCurrentUser();
        AddressActivity screen = launch(AddressActivity.class);
        pickArea(screen, "310104000000", "上海市市辖区徐汇区");
        tap(screen.getWindow().getDecorView(), "保存");
        assertEquals("请选择所属街道居委", latestToast());
        settle();
        assertNull(backend.last("/api/user/address/update"));
    }
}
