/*
 * Tests the inquiry form: picking an age from a dialog, filling in the symptom by voice or by
 * typing, and attaching photos from the gallery. It also checks the validation messages shown
 * instead of a request when fields are missing or the symptom is too short. A successful submit
 * POSTs a form to the ask route with the doctor, the asker and the answers, then closes the form.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.iflytek.cloud.ui.RecognizerDialog;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Asking a doctor online, from the doctor's profile to the question sent. */
public class InquirySubmitTest extends AppTest {
    private static final String ASK = "/api/question/ask";

    /**
     * Opened with doctor d3001 before each test; the voice test replaces it with the form started
     * from the doctor profile.
     */
    private InquirySubmitActivity screen;

    @Before
    public void openForm() {
        login();
        screen = launch(InquirySubmitActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InquirySubmitActivity.class).putExtra("extra_doctor_id", "d3001"));
    }

    @After
    public void noVoiceResult() {
        settle();
        // Clears the voice dialog's preset result so it cannot reach a later test.
        RecognizerDialog.setStandInResult(null);
    }

    private void submit() {
        tap(screen.getWindow().getDecorView(), "提交");
    }

    private void pickAge() {
        click(screen, R.id.ll_age);
        // Confirming the age dialog unchanged gives 45, as the voice test checks.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    /** The user taps the add-photo button and picks these many photos in the gallery it opened. */
    static void pickPhotos(Activity screen, int count) throws Exception {
        click(screen, R.id.iv_photo_add);
        Intent gallery = nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery result is handed to the screen directly, as it would arrive from the picker.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, pickedPhotos(count));
    }

    @Test
    public void askFromDoctorProfileWithVoice() {
        DoctorDetailActivity doctor = launch(DoctorDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DoctorDetailActivity.class).putExtra("extra_doctor_id", "d3001"));
        waitUntil("the profile", () -> texts(doctor).contains("王建国"));
        click(doctor, R.id.tv_consult);
        screen = follow();
        pickAge();
        assertEquals("45", ((TextView) screen.findViewById(R.id.tv_age)).getText().toString());
        // The recognised text is the two w words joined in order, and that is what reaches the
        // form's content field.
        RecognizerDialog.setStandInResult("{\"ws\":[{\"cw\":[{\"w\":\"头痛三天了\"}]},{\"cw\":[{\"w\":\"伴有低烧和咳嗽\"}]}]}");
        click(screen, R.id.ll_voice);
        backend.ok("/neohealthcloud-user" + ASK, "\"q1003\"");
        submit();
        RecordedRequest ask = awaitRequest(ASK);
        assertEquals("POST", ask.getMethod());
        String form = Uri.decode(ask.getBody().readUtf8());
        // sex=1 is sent without the test choosing a sex.
        assertTrue(form, form.contains("answerId=d3001") && form.contains("sex=1") && form.contains("age=45")
                && form.contains("content=头痛三天了伴有低烧和咳嗽") && form.contains("askerId=10001"));
        waitUntil("the form to close", screen::isFinishing);
    }

    @Test
    public void nothingFilledIn() {
        submit();
        // With both fields empty, one combined message is shown before any per-field check.
        assertEquals("请先填写您的年龄和症状后再提交", latestToast());
        assertEquals(null, backend.last(ASK));
    }

    @Test
    public void ageMissing() {
        type(screen, R.id.et_describe, "头痛三天了，伴有低烧和咳嗽");
        submit();
        assertEquals("请填写您的年龄后提交", latestToast());
    }

    @Test
    public void symptomMissing() {
        pickAge();
        submit();
        assertEquals("请填写您的症状后提交", latestToast());
    }

    @Test
    public void symptomUnderTenCharacters() {
        pickAge();
        // Two characters fall short of the ten required, so nothing is sent.
        type(screen, R.id.et_describe, "头痛");
        submit();
        assertEquals("症状描述至少10个字", latestToast());
        assertEquals(null, backend.last(ASK));
    }

    @Test
    public void fourthPhotoIsNotTaken() throws Exception {
        pickPhotos(screen, 2);
        pickPhotos(screen, 2);
        // Four picks leave three photos, so the form holds at most three and then hides the add
        // button.
        assertEquals(3, ((GridView) screen.findViewById(R.id.gv_photos)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_photo_add).getVisibility());
    }
}
