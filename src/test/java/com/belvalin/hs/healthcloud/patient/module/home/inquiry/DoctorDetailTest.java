/*
 * Covers the doctor profile screen. It loads a doctor by id and shows the title, hospital,
 * specialty and a consult entry, and it switches to followed after a follow request succeeds. A
 * signed-out user is sent to the code-login screen with no request made. For the user's own family
 * doctor, real-name verification is demanded first when extra_auth is false.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.mine.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A doctor's profile, following the doctor, and the user's own family doctor. */
public class DoctorDetailTest extends AppTest {

    @After
    public void answersArrive() {
        // Waiting for pending responses keeps one test's late answers out of the next.
        settle();
    }
    private static final String ATTENTION = "/api/user/attentionDoctor";

    private static DoctorDetailActivity openDoctor() {
        DoctorDetailActivity screen = launch(DoctorDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DoctorDetailActivity.class).putExtra("extra_doctor_id", "d3001"));
        // The doctor's name appearing is the sign that the profile response has been shown.
        waitUntil("the profile", () -> texts(screen).contains("王建国"));
        return screen;
    }

    @Test
    public void followDoctor() {
        login();
        DoctorDetailActivity screen = openDoctor();
        assertTrue(awaitRequest("/api/user/doctorInfo").getPath().contains("doctor_id=d3001"));
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("主任医师", "上海市第一人民医院", "头痛、眩晕、睡眠障碍", "咨询")));
        TextView follow = (TextView) screen.findViewById(R.id.tv_attention);
        assertEquals("+关注", follow.getText().toString());
        // The follow route is given a JSON null answer before the tap, so the request finds a
        // response.
        backend.ok("/neohealthcloud-user" + ATTENTION, "null");
        click(screen, R.id.tv_attention);
        RecordedRequest request = awaitRequest(ATTENTION);
        // The ids may travel in the query or in the form body, so both are joined and decoded
        // before the check.
        String sent = Uri.decode(request.getPath() + "&" + request.getBody().readUtf8());
        assertTrue(sent, sent.contains("uid=10001") && sent.contains("doctor_id=d3001"));
        // Success switches the label to followed and selects the view.
        waitUntil("the followed state", () -> "已关注".contentEquals(follow.getText()));
        assertTrue(follow.isSelected());
    }

    @Test
    public void followWhileLoggedOutAsksToLogIn() {
        DoctorDetailActivity screen = openDoctor();
        click(screen, R.id.tv_attention);
        assertEquals(VerifyCodeLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertNull(backend.last(ATTENTION));
    }

    @Test
    public void familyDoctorOfUnverifiedUserAsksForRealName() {
        login();
        DoctorDetailActivity screen = launch(DoctorDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DoctorDetailActivity.class).putExtra("is_my_family_doctor", true).putExtra("extra_auth", false));
        // The prompt appears on opening, and confirming it goes to the verification choice.
        assertEquals("您好，查看我的家庭医生，需要您先实名认证!", confirm());
        assertEquals(AuthChooseActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(texts(screen).contains("您暂无签约家庭医生"));
        // Once pending work has run, no family-doctor request has been made.
        settle();
        assertNull(backend.last("/api/user/familyDoctor"));
    }
}
