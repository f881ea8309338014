/*
 * Tests a member's page inside the family tab of the main screen and the services it starts for
 * that member. Set-up opens the tab and keeps the FamilyFragment's view for searching, openMember
 * taps a member's tab and waits for memberInfo, and start presses a service row's button. What
 * that button does depends on the member answer and the signed-in user: it opens a measurement for
 * the member, sends a reminder, or asks the user to verify or bind a mobile first.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.family.detail.MeasureFamilyActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bmi.BMIActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** A member's page on the family tab and the services it opens for the member. */
public class FamilyMemberDetailTest extends AppTest {
    private MainActivity main;
    private View family;

    @Before
    public void openFamilyTab() {
        login();
        main = launch(MainActivity.class);
        // Drains the screens started at launch, so nextIntent later returns only what these tests
        // cause.
        while (nextIntent() != null) {
        }
        main.pager.setCurrentItem(1);
        // The fragment is found by type among those attached; its view is where the member page is
        // searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FamilyFragment) {
                family = f.getView();
            }
        }
        waitUntil("the overview", () -> findText(family, "爱人") != null && findText(family, "150/95mmHg") != null);
    }

    private void openMember(String tab) {
        tap(family, tab);
        awaitRequest("/api/family/memberInfo");
        waitUntil("the member page", () -> findText(family, "BMI") != null);
    }

    /** Presses the start button of the service row titled so. */
    private void start(String service) {
        View row = findText(family, service);
        // Climbs from the title's text to the nearest ancestor that holds a btn_start, which is
        // that service's row.
        while (row.findViewById(R.id.btn_start) == null) {
            row = (View) row.getParent();
        }
        View button = row.findViewById(R.id.btn_start);
        assertTrue(service, button.isShown());
        button.performClick();
        settle();
    }

    @Test
    public void memberPageOpensMeasurementsForTheMember() {
        openMember("妈妈");
        // 妈妈 is member 20001 in the default answers, and that id is passed on to BMI and to the
        // history screen.
        assertTrue(backend.last("/api/family/memberInfo").getPath().contains("memberId=20001"));
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("妈妈", "62岁", "血压", "150/95mmHg")));
        start("BMI");
        Intent bmi = nextIntent();
        assertEquals(BMIActivity.class.getName(), bmi.getComponent().getClassName());
        assertEquals("20001", bmi.getStringExtra("MEASURE_FAMILY_UID"));

        tap(family, "150/95mmHg");
        MeasureFamilyActivity history = follow();
        // Tapping the blood pressure value opens that member's history, fetched with the member id
        // as registerId.
        assertTrue(awaitRequest("/api/measure/recentHistory/2").getPath().contains("registerId=20001"));
        assertTrue(texts(history).contains("添加血压数据"));
    }

    @Test
    public void memberWithAnAccountIsRemindedCalledAndEdited() {
        // The member has an account of their own (isStandalone false, access true) and a mobile,
        // so the page offers 提醒Ta and a phone button.
        backend.ok("/neohealthcloud-user/api/family/memberInfo", "{\"info\":{\"id\":\"20002\",\"age\":36,"
                + "\"relation_name\":\"爱人\",\"isStandalone\":false,\"access\":true,\"mobile\":\"13900002222\"},"
                + "\"infoTemplets\":[{\"type\":5,\"title\":\"BMI\",\"desc\":\"记录身高体重\"}]}");
        backend.ok("/neohealthcloud-user/api/family/memberSendMessage", "null");
        openMember("爱人");
        assertTrue(findText(family, "提醒Ta") != null);
        start("BMI");
        // For this member the BMI button sends a reminder of the template's type 5 instead of
        // opening a screen.
        RecordedRequest remind = awaitRequest("/api/family/memberSendMessage");
        assertTrue(remind.getPath(), remind.getPath().contains("memberId=20002") && remind.getPath().contains("type=5"));

        main.findViewById(R.id.iv_phone).performClick();
        assertEquals("tel:13900002222", nextIntent().getData().toString());
        main.findViewById(R.id.iv_edit).performClick();
        Intent edit = nextIntent();
        assertEquals(FamilyMemberInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("20002", edit.getStringExtra("member_id"));
    }

    @Test
    public void unverifiedUserIsAskedToVerifyBeforeAMembersRecord() {
        openMember("妈妈");
        start("健康档案");
        // With the default signed-in user, 健康档案 shows the auth tip, and confirming it opens
        // AuthChooseActivity.
        assertEquals(main.getString(R.string.auth_for_adult_doctor_tip), dialogMessage());
        confirm();
        assertEquals(AuthChooseActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void childsRecordNeedsABoundMobile() {
        // An empty mobile on the signed-in user, together with a six-year-old standalone member,
        // leads to the bind-mobile prompt.
        UserManager.getInstance().getCurrentUser().mobile = "";
        backend.ok("/neohealthcloud-user/api/family/memberInfo", "{\"info\":{\"id\":\"20001\",\"age\":6,"
                + "\"relation_name\":\"儿子\",\"isStandalone\":true,\"access\":true},"
                + "\"infoTemplets\":[{\"type\":2,\"title\":\"健康档案\"},{\"type\":5,\"title\":\"BMI\"}]}");
        // The memberInfo answer above replaces the default one, so tapping 妈妈 loads the child's
        // page.
        openMember("妈妈");
        start("健康档案");
        assertEquals("对不起，您的账号还未绑定手机号，无法为家里的小朋友开启健康档案哦", dialogMessage());
        confirm();
        assertEquals(BindMobileActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
