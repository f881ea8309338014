/*
 * Tests the child verification form for member 20004. openForm() signs in, makes the backend
 * answer the root path with an upload result and opens the form. upload() taps a photo slot,
 * answers the gallery picker and waits until one more request to / is recorded. fill() types the
 * name and ID and then fills both slots in order. Valid input must yield a POST carrying both
 * certificate URLs. Rejected input must show a toast and send no verification request, which
 * submitRefused() checks.
 */
package com.belvalin.hs.healthcloud.patient.module.family.auth;

import static com.belvalin.hs.healthcloud.patient.module.family.FamilyScreens.pickPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** Real-name verification of a child (Chinese name, ID number, two certificate photos). */
public class Auth4ChildTest extends AppTest {
    private Auth4ChildActivity form;

    @Before
    public void openForm() {
        login();
        // Photo uploads go to the backend root and get this key and hash back; uploads() counts
        // those requests.
        backend.answer("/", "{\"key\":\"cert.jpg\",\"hash\":\"Fc1\"}");
        form = launch(Auth4ChildActivity.class, new Intent().putExtra("member_id", "20004"));
    }

    private int uploads() {
        int n = 0;
        for (RecordedRequest r : backend.requests) {
            // Exact match on / so API calls under longer paths are not counted as uploads.
            n += "/".equals(Backend.pathOf(r)) ? 1 : 0;
        }
        return n;
    }

    private void upload(int id) throws Exception {
        // Counted before the click so the wait needs exactly one new upload: with 1 recorded
        // before the second photo, it waits for 2.
        int before = uploads();
        click(form, id);
        pickPhoto(form, "cert" + id);
        waitUntil("the upload", () -> uploads() == before + 1);
        // Lets the upload answer be bound to the form before the next step.
        settle();
    }

    private void fill(String name, String idCard) throws Exception {
        type(form, R.id.et_name, name);
        type(form, R.id.et_cardID, idCard);
        upload(R.id.iv_add_pic1);
        upload(R.id.iv_add_pic2);
    }

    private void submitRefused(String message) {
        click(form, R.id.btn_submit);
        assertEquals(message, latestToast());
        settle();
        // A null last() means no verification request was sent.
        assertNull(backend.last("/api/family/standaloneVerification"));
    }

    @Test
    public void childIsVerifiedWithBothCertificates() throws Exception {
        backend.ok("/neohealthcloud-user/api/family/standaloneVerification", "null");
        fill("李小明", "310101201806010028");
        click(form, R.id.btn_submit);
        RecordedRequest submit = awaitRequest("/api/family/standaloneVerification");
        assertEquals("POST", submit.getMethod());
        String body = submit.getBody().readUtf8();
        // Both uploaded files must be sent as URLs under img.localhost; the typed name is checked
        // in its form-encoded form.
        assertTrue(body, body.contains("memberId=20004") && body.contains("idcard=310101201806010028")
                && body.contains("uid=10001") && body.contains("name=%E6%9D%8E%E5%B0%8F%E6%98%8E")
                && body.contains("idCardFile=http%3A%2F%2Fimg.localhost%2F")
                && body.contains("birthCertFile=http%3A%2F%2Fimg.localhost%2F"));
        waitUntil("the form to close", form::isFinishing);
    }

    @Test
    public void submitWaitsForTheHouseholdRegisterPhoto() throws Exception {
        type(form, R.id.et_name, "李小明");
        type(form, R.id.et_cardID, "310101201806010028");
        upload(R.id.iv_add_pic1);
        // Only the first slot is filled, so submit is expected to stay disabled until the
        // household register photo is added.
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void nameMustBeChinese() throws Exception {
        fill("Tom", "310101201806010028");
        submitRefused("姓名只能是中文，请重新输入");
    }

    @Test
    public void idNumberWithAWrongCheckDigitIsRefused() throws Exception {
        // Differs from the valid number only in its final check digit.
        fill("李小明", "310101201806010029");
        submitRefused("身份证号有误，请重新填写");
    }

    @Test
    public void adultsIdNumberIsFlagged() {
        // The age check is expected to run when the ID field loses focus, so focus goes there
        // first and then moves to the name field.
        form.findViewById(R.id.et_cardID).requestFocus();
        type(form, R.id.et_cardID, "31010119900601002X");
        form.findViewById(R.id.et_name).requestFocus();
        assertEquals("年龄超过18岁，不能进行儿童实名认证", latestToast());
    }

    @Test
    public void adultsIdNumberIsRefusedOnSubmit() throws Exception {
        // The form is fully filled here, so the age rule must also block the submit itself.
        fill("王大明", "31010119900601002X");
        submitRefused("年龄超过18岁，不能进行儿童实名认证");
    }
}
