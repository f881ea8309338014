/*
 * Covers the user's inquiries. Opening one from the list shows the doctor's answer, and replying
 * from it opens the follow-up form. A follow-up of ten or more characters is POSTed with the
 * answer's group id, after which the form and the detail close and the list is requested again.
 * The other tests open the follow-up form directly and check its empty, short and photo-limit
 * cases.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.InquiryDetailInfo;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My inquiries, one inquiry with the doctor's answer, and the follow-up question. */
public class MyInquiryTest extends AppTest {
    private static final String REPLY = "/api/question/reply";

    @Before
    public void signIn() {
        login();
    }

    @After
    public void answersArrive() {
        settle();
    }

    private ReaskActivity openReply() {
        // The answer's id is what a reply sends as groupId, and the doctor's name appears in the
        // form's prompt.
        InquiryDetailInfo.AnswerInfo answer = new InquiryDetailInfo.AnswerInfo();
        answer.id = "g2001";
        answer.doctorName = "王建国";
        return launch(ReaskActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReaskActivity.class)
                .putExtra("answer_info", answer).putExtra("questionid", "q1001"));
    }

    @Test
    public void followUpQuestionFromMyInquiries() {
        MyInquiryActivity list = launch(MyInquiryActivity.class);
        waitUntil("the list", () -> texts(list).contains("最近三天一直头痛，晚上睡不好，白天没精神"));
        tap(list, "最近三天一直头痛，晚上睡不好，白天没精神");
        InquiryDetailActivity detail = follow();
        assertTrue(awaitRequest("/api/question/detail").getPath().contains("questionId=q1001"));
        waitUntil("the answer", () -> texts(detail).contains("建议测量血压，注意休息，如持续头痛请到神经内科就诊。"));
        assertTrue(texts(detail).containsAll(java.util.Arrays.asList("有1位医生回答问题", "35岁", "王建国")));
        tap(detail, "回复");
        // The reply intent is launched by hand so the test can read its question id first.
        Intent reaskIntent = nextIntent();
        assertEquals("q1001", reaskIntent.getStringExtra("questionid"));
        ReaskActivity reask = launch(ReaskActivity.class, reaskIntent);
        assertTrue(texts(reask).contains("你正在回复王建国医生，请输入回复内容(至少输入10个字)"));
        // Long enough to pass the ten-character minimum.
        type(reask, R.id.et_describe, "量了血压是150/95，还需要做什么检查？");
        backend.ok("/neohealthcloud-user" + REPLY, "null");
        tap(reask, "提交");
        RecordedRequest reply = awaitRequest(REPLY);
        assertEquals("POST", reply.getMethod());
        String form = Uri.decode(reply.getBody().readUtf8());
        assertTrue(form, form.contains("groupId=g2001") && form.contains("content=量了血压是150/95，还需要做什么检查？"));
        waitUntil("the reply to be sent", reask::isFinishing);
        assertEquals("追问成功", latestToast());
        // A sent follow-up closes the detail screen as well.
        assertTrue(detail.isFinishing());
        // Two or more list requests mean the list loaded once on opening and again after the
        // reply.
        waitUntil("the list to reload", () -> backend.requests.stream()
                .filter(r -> r.getPath().contains("/api/question/list")).count() >= 2);
    }

    @Test
    public void emptyReply() {
        ReaskActivity reask = openReply();
        tap(reask, "提交");
        // An empty reply gets its own message and sends nothing.
        assertEquals("请输入症状描述", latestToast());
        assertNull(backend.last(REPLY));
    }

    @Test
    public void replyUnderTenCharacters() {
        ReaskActivity reask = openReply();
        // Four characters fall short of the ten required.
        type(reask, R.id.et_describe, "还是头痛");
        tap(reask, "提交");
        assertEquals("回复内容至少10个字", latestToast());
        assertNull(backend.last(REPLY));
    }

    @Test
    public void fourthPhotoIsNotTaken() throws Exception {
        ReaskActivity reask = openReply();
        // Reuses the gallery helper: the follow-up form caps photos at three, as the inquiry form
        // does.
        InquirySubmitTest.pickPhotos(reask, 2);
        InquirySubmitTest.pickPhotos(reask, 2);
        assertEquals(3, ((android.widget.GridView) reask.findViewById(R.id.gv_photos)).getAdapter().getCount());
        assertEquals(View.GONE, reask.findViewById(R.id.ll_photo_add).getVisibility());
    }
}
