/*
 * Exercises the ID-number check page and the completion form it leads to, against the mock
 * backend. openVerify launches the check page before each test. submitId types ELDER_ID, submits
 * it, checks the restrictBind query (isBind=0, registerId=10001) and returns the form opened next.
 * pick opens a street or committee picker, awaits its list request, chooses row 0 and passes the
 * result back with a request code. The answer stubbed for BIND before submitId decides the form:
 * error 4000 gives the full sign-up form, and a plain answer gives the bind-only form.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** Signing up for the home medical services with the ID number, or binding a signing. */
public class PensionVerifyIDCardTest extends PensionScreens {
    /**
     * The same path is called twice: first with isBind=0 as a check, and later with isBind=1 to
     * bind.
     */
    private static final String BIND = "/neohealthcloud-user/api/user/restrictBind";

    /**
     * Set anew by openVerify before each test.
     */
    private PensionVerifyIDCardActivity verify;

    @Before
    public void openVerify() {
        verify = launch(PensionVerifyIDCardActivity.class);
    }

    private PensionServiceCompleteInfoActivity submitId() {
        type(verify, R.id.et_cardID, ELDER_ID);
        click(verify, R.id.btn_submit);
        RecordedRequest check = awaitRequest(BIND);
        // The path is the failure message, so a failing check shows what was sent.
        assertTrue(check.getPath(), check.getPath().contains("zjhm=" + ELDER_ID)
                && check.getPath().contains("isBind=0") && check.getPath().contains("registerId=10001"));
        settle();
        return follow();
    }

    /**
     * The request codes 0 and 1 tell the form which field, street or committee, the picked row
     * fills.
     */
    private static Activity pick(PensionServiceCompleteInfoActivity form, int field, String list, int requestCode) {
        click(form, field);
        Activity picker = follow();
        awaitRequest(MS + list);
        settle();
        clickRow(picker, R.id.lv_ssqx, 0);
        passBack(picker, form, requestCode);
        return picker;
    }

    @Test
    public void newElderSignsUpWithTheFullForm() {
        // An error 4000 from the check leads to the full form, whose button reads 提交审核.
        backend.error(BIND, 4000, "未查询到签约信息");
        PensionServiceCompleteInfoActivity form = submitId();
        assertEquals(ELDER_ID, text(form, R.id.et_cid));
        assertEquals("提交审核", text(form, R.id.btn_submit));
        type(form, R.id.et_call, "13912345678");
        type(form, R.id.et_name, "张桂英");
        // The street is picked first because the committee list request carries the jdId of the
        // chosen street, 310107005000.
        pick(form, R.id.btn_jd, "getJdInfo", 0);
        pick(form, R.id.btn_jw, "getJwInfo", 1);
        assertTrue(backend.last("getJwInfo").getPath().contains("jdId=310107005000"));
        assertEquals("长风新村街道", text(form, R.id.btn_jd));
        assertEquals("华东居委", text(form, R.id.btn_jw));
        type(form, R.id.ed_lu, "枣阳路100弄5号301室");
        backend.ok("/neohealthcloud-user/api/user/restrict", "null");
        click(form, R.id.btn_submit);
        RecordedRequest submit = awaitRequest("/api/user/restrict");
        assertEquals("POST", submit.getMethod());
        String body = submit.getBody().readUtf8();
        // qx and qxcode are never typed or picked in this test, yet they must be in the body with
        // the typed and picked fields.
        for (String field : new String[]{"\"zjhm\":\"" + ELDER_ID + "\"", "\"phone\":\"13912345678\"",
                "\"xm\":\"张桂英\"", "\"qx\":\"普陀区\"", "\"qxcode\":\"310107000000\"", "\"jdcode\":\"310107005000\"",
                "\"jwcode\":\"310107005001\"", "\"mph\":\"枣阳路100弄5号301室\"", "\"registerId\":\"10001\""}) {
            assertTrue(body, body.contains(field));
        }
        waitUntil("the form to close", form::isFinishing);
        // On success the form finishes, the pension home page starts and the current user's
        // bind_personcard becomes the ID number.
        assertEquals(PensionServiceHomeActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(ELDER_ID, UserManager.getInstance().getCurrentUser().bind_personcard);
    }

    @Test
    public void signedElderBindsTheSigning() {
        // A plain answer to the check leads to the bind form: its button reads 绑定 and ll_info is
        // hidden.
        backend.ok(BIND, "null");
        PensionServiceCompleteInfoActivity form = submitId();
        assertEquals("绑定", text(form, R.id.btn_submit));
        assertEquals(View.GONE, form.findViewById(R.id.ll_info).getVisibility());
        click(form, R.id.btn_submit);
        // The bind reuses restrictBind with isBind=1, so the wait checks the last recorded call to
        // that path.
        waitUntil("the bind request", () -> backend.last(BIND).getPath().contains("isBind=1"));
        waitUntil("the form to close", form::isFinishing);
        assertEquals(PensionServiceHomeActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(ELDER_ID, UserManager.getInstance().getCurrentUser().bind_personcard);
    }

    @Test
    public void idNumberOfWrongLength() {
        // This number has 14 characters, against 18 in the next test. It is refused on the page
        // with a toast, and no check request is sent.
        type(verify, R.id.et_cardID, "31010719550312");
        click(verify, R.id.btn_submit);
        assertEquals("请正确填写身份证号", latestToast());
        settle();
        assertNull(backend.last(BIND));
    }

    @Test
    public void elderUnderSixty() {
        type(verify, R.id.et_cardID, "310107198006154027");
        click(verify, R.id.btn_submit);
        // This number passes the length check but is still refused: ll_error shows and no check
        // request is sent.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.ll_error).getVisibility());
        settle();
        assertNull(backend.last(BIND));
    }
}
