/*
 * Tests that open WondersJsController on PAGE through its launch intent and then act as the page
 * would, through the Page helper or the web view client. They check the title, the bridge's
 * answer, finishing, the forwarded intent and the toast. The first test sets the two static
 * interfaces before launching; the third launches without setting them.
 */
package mobile.wonders.octopus.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.json.JSONObject;
import org.junit.Test;

/** The container's own screen: it opens the page it is given, and the page drives it through the JS bridge. */
public class WondersJsControllerTest extends AppTest {
    private static final String PAGE = "https://shop.example/h5/detail";

    private static WondersJsController open() {
        return launch(WondersJsController.class, new Intent().putExtra(WondersJsController.KEY_LOADURL, PAGE));
    }

    @Test
    public void pageSetsTheTitleAndClosesTheScreen() throws Exception {
        // Set before open(), because the third test shows the screen already checks these
        // interfaces when it starts.
        WondersJsController.setUserInfoInterface(() -> "{\"userid\":\"10001\"}");
        WondersJsController.setOpenAppInterface((activity, data, callback) -> { });
        WondersJsController screen = open();
        WondersJsWebView web = screen.findViewById(R.id.wdWebview);
        // The KEY_LOADURL extra is loaded unchanged.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        Page.loaded(web);
        Page.calls(web, "setTitle", "药品详情", "cb_1");
        assertEquals("药品详情", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        // The answer echoes the callback id "cb_1", so the page can match it to its call.
        JSONObject answer = Page.lastAnswer(web);
        assertEquals("cb_1", answer.getString("responseId"));
        // responseData is itself a JSON string, so it is parsed a second time.
        assertEquals("200", new JSONObject(answer.getString("responseData")).getString("code"));

        Page.calls(web, "closeWindow", null, "cb_2");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneLinkOfThePageGoesToTheSystem() {
        WondersJsWebView web = open().findViewById(R.id.wdWebview);
        // A tel: link does not load in the web view: the last loaded URL stays PAGE, and the
        // system receives an intent with that URI.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:02164041990");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(Uri.parse("tel:02164041990"), nextIntent().getData());
    }

    @Test
    public void screenWithoutTheAppsInterfacesSaysSo() {
        open();
        assertEquals("初始化接口未实现！", latestToast());
    }
}
