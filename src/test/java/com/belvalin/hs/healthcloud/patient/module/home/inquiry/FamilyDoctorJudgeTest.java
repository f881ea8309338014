/*
 * Checks the gate screen that asks the backend for the user's verification state and then
 * forwards. Type 0 goes to the user's family doctor profile. Type 1 goes to the special-service
 * page with extra_auth set and the title passed on. The gate closes itself once the answer is
 * handled.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.module.home.SpecialServiceMiddleActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The gate before the family doctor and the special services checks real-name verification. */
public class FamilyDoctorJudgeTest extends AppTest {

    @After
    public void answersArrive() {
        settle();
    }

    @Before
    public void verifiedUser() {
        login();
        // Identity type 1 with verify 0 is the answer under which the gate lets the user through
        // in both tests.
        backend.ok("/neohealthcloud-user/api/user/verification/submit/info", "{\"identifytype\":\"1\",\"verify\":0}");
    }

    private static FamilyDoctorJudgeActivity openGate(int type) {
        FamilyDoctorJudgeActivity gate = launch(FamilyDoctorJudgeActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), FamilyDoctorJudgeActivity.class).putExtra("type", type)
                .putExtra("title", "家庭医生"));
        assertTrue(awaitRequest("/api/user/verification/submit/info").getPath().contains("uid=10001"));
        // The gate finishes as it forwards, so its finishing marks that the verification answer
        // was handled.
        waitUntil("the gate to close", gate::isFinishing);
        return gate;
    }

    @Test
    public void verifiedUserSeesFamilyDoctor() {
        openGate(0);
        DoctorDetailActivity doctor = follow();
        assertTrue(awaitRequest("/api/user/familyDoctor").getPath().contains("uid=10001"));
        waitUntil("the family doctor", () -> texts(doctor).contains("李秀英"));
        assertTrue(texts(doctor).containsAll(java.util.Arrays.asList("我的家庭医生", "已关注", "徐汇区社区卫生服务中心")));
    }

    @Test
    public void specialServiceGoesToItsPage() {
        openGate(1);
        Intent next = nextIntent();
        assertEquals(SpecialServiceMiddleActivity.class.getName(), next.getComponent().getClassName());
        // The passed check travels on as extra_auth set to true.
        assertTrue(next.getBooleanExtra("extra_auth", false));
        assertEquals("家庭医生", next.getStringExtra("title"));
    }
}
