package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.passport.sdk.activity.AuthApplyInfoActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The list of verification ways. ID photo and Alipay go through the passport SDK, whose
 * keys and addresses live in a native library that is not in the build: its init fails, and the
 * SDK's own "not initialised" answer ends the job before Alipay is asked (one test for both).
 */
public class AuthWaysTest extends AppTest {
    private AuthWaysActivity ways;

    @Before
    public void openWays() {
        login();
        ways = launch(AuthWaysActivity.class);
    }

    /** Taps the row of the list that shows the title. */
    static void clickRow(Activity screen, String title) {
        View view = findText(screen.getWindow().getDecorView(), title);
        assertTrue("no row " + title + " in " + texts(screen), view != null);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    @Test
    public void idPhotoEndsWithTheSdkNotInitialised() {
        clickRow(ways, "证件照认证");
        assertEquals("SDK未初始化或token无效", latestToast());
        assertNull(nextIntent());
    }

    @Test
    public void mobileWayAsksToBindAMobileFirst() {
        UserManager.getInstance().getCurrentUser().mobile = "";
        clickRow(ways, "手机号认证");
        assertEquals("您好，欲享受本服务，请先绑定手机号！", confirm());
        assertEquals(BindMobileActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void idPhotoThatCannotBeReadIsAskedForAgain() {
        AuthApplyInfoActivity form = launch(AuthApplyInfoActivity.class,
                new Intent().putExtra("realname", "张三").putExtra("idcard", "110105194912310029"));
        tap(form, "上传证件照");
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        shadowOf(form).receiveResult(nextIntent(), 400,
                new Intent().putExtra("mUri", Uri.fromFile(gone)).putExtra("url", gone.getPath()));
        tap(form, "提交");
        assertEquals("请上传证件照", latestToast());
    }
}
