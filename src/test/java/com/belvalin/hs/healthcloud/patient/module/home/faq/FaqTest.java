/*
 * Follows the answered-questions list opened by its in-app link. The list must show a question
 * with the asker's sex, age and answer count, and tapping the row starts the detail with question
 * id f4001. The detail must request that id and show a doctor's answer, and tapping the answer's
 * avatar starts the doctor screen with id d3001. settle() runs after each test.
 */
package com.belvalin.hs.healthcloud.patient.module.home.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.home.HomeScreens;
import com.belvalin.hs.healthcloud.patient.module.home.inquiry.DoctorDetailActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** Browsing the questions doctors answered (问答集锦). */
public class FaqTest extends AppTest {

    @After
    public void answersArrive() {
        settle();
    }

    @Test
    public void readAnsweredQuestionAndOpenTheDoctor() {
        login();
        FaqListActivity list = HomeScreens.openLink("healthcloud://app/faq/list");
        awaitRequest("/api/faq/list");
        waitUntil("the questions", () -> texts(list).contains("血压140/90需要吃药吗？"));
        assertTrue(texts(list).containsAll(Arrays.asList("男", "52岁", "2个回答", "孕期可以接种流感疫苗吗？", "女")));
        View row = findText(list.getWindow().getDecorView(), "血压140/90需要吃药吗？");
        // The text view has no click listener, so the click goes to its first ancestor that has
        // one, the question's row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = nextIntent();
        assertEquals("f4001", open.getStringExtra("question_id"));
        // The captured intent is launched directly, so the detail gets the same extras the list
        // sent.
        FaqDetailActivity detail = launch(FaqDetailActivity.class, open);
        assertTrue(awaitRequest("/api/faq/detail").getPath().contains("id=f4001"));
        waitUntil("the answers", () -> texts(detail).contains("先改善生活方式并连续监测血压，持续偏高再考虑用药。"));
        assertTrue(texts(detail).containsAll(Arrays.asList("有1位医生回答问题", "王建国", "主任医师")));
        // The avatar is looked up inside the parent of the doctor's name, so it is that answer's
        // own head image.
        View answer = (View) findText(detail.getWindow().getDecorView(), "王建国").getParent();
        View avatar = answer.findViewById(R.id.iv_head);
        assertNotNull(avatar);
        avatar.performClick();
        Intent doctor = nextIntent();
        assertEquals(DoctorDetailActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("d3001", doctor.getStringExtra("extra_doctor_id"));
    }
}
