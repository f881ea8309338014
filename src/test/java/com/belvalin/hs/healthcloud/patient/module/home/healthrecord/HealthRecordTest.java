/*
 * Checks the health record screen on a 360 by 800 dp configuration. Its first load requests the
 * abnormal-index day history and the assessment history for the signed-in user and lists what
 * comes back. A verification event reloads it, and the inspection-report entry leads to a
 * real-name prompt. The visit-records entry opens a web page by URL.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import de.greenrobot.event.EventBus;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The health record with its abnormal indexes, the real-name prompt before the records. */
@Config(qualifiers = "w360dp-h800dp")
public class HealthRecordTest extends AppTest {

    @Before
    public void signIn() {
        login();
        GestureLockManager.setGestureSkipped(false);
    }

    @Test
    public void showsAbnormalIndexesAndOpensVisitRecords() {
        HealthRecordActivity record = launch(HealthRecordActivity.class);
        RecordedRequest request = awaitRequest("/api/measure/3.0/abnormal/dayHistory");
        assertEquals("GET", request.getMethod());
        // Both requests carry the signed-in user's id, 10001: one as registerId and one as uid.
        assertTrue(request.getPath(), request.getPath().contains("registerId=10001"));
        assertTrue(backend.last("/api/assess/history").getPath().contains("uid=10001"));
        // Both the systolic-pressure label and the risk group must show, since the two come from
        // separate requests.
        waitUntil("the indexes and the risk", () -> texts(record).contains("收缩压") && texts(record).contains("风险人群"));
        List<String> texts = texts(record);
        assertTrue(texts.toString(), texts.contains("152") && texts.contains("2018-05-12") && texts.contains("风险人群"));

        click(record, R.id.tv_medical_record);
        Intent web = nextIntent();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/record/visits", web.getStringExtra("url"));
    }

    @Test
    public void reloadWithoutIndexesEmptiesTheList() {
        HealthRecordActivity record = launch(HealthRecordActivity.class);
        waitUntil("the indexes", () -> texts(record).contains("收缩压"));
        // Forgetting the first load's requests makes awaitRequest below match only the reload.
        backend.requests.clear();
        // The reload gets an object with no content, which should empty the list.
        backend.ok("/neohealthcloud-user/api/measure/3.0/abnormal/dayHistory", "{}");
        // A VerificationEvent posted on the default bus makes the open record reload.
        EventBus.getDefault().post(new VerificationEvent(true));
        awaitRequest("/api/measure/3.0/abnormal/dayHistory");
        // Lets the reload's response reach the list before it is read.
        settle();
        assertFalse(texts(record).toString(), texts(record).contains("收缩压"));
    }

    @Test
    public void unverifiedUserIsAskedToVerifyBeforeTheRecords() {
        backend.ok("/neohealthcloud-user/api/measure/3.0/abnormal/dayHistory", "{\"content\":[]}");
        HealthRecordActivity record = launch(HealthRecordActivity.class);
        awaitRequest("/api/measure/3.0/abnormal/dayHistory");
        settle();

        click(record, R.id.tv_inspection_report);
        HealthRecordCertificationActivity prompt = follow();
        List<String> texts = texts(prompt);
        assertTrue(texts.toString(), texts.contains("检验报告") && texts.contains("去认证"));
        // The prompt names the report, offers verification, and shows the report's verification
        // text from resources.
        assertTrue(texts.toString(), texts.contains(prompt.getString(R.string.inspection_verify_desc)));

        click(prompt, R.id.btn_certification);
        assertEquals(AuthChooseActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
