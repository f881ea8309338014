/*
 * Covers the app's web screens and the calls their pages make into the app. A home banner page
 * asks for a scan through its HealthCloud interface and gets the text back as a javascript: call.
 * Empty and opaque addresses finish the screen. The in-app web link loads an outside address with
 * a token query and a local one unchanged. The AndroidBridge interface makes the app dial, and an
 * active-page report is held back while the next page loads.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.find;
import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.openLink;
import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.showCode;
import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.startPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.JsCallBack;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.WebViewNewActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.lang.reflect.Method;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The generic web pages, their calls into the app, and the links they refuse. */
public class WebPageTest extends AppTest {

    /**
     * Launches the plain web screen with an explicit intent that carries the address in the 'url'
     * extra.
     */
    private static WebViewActivity page(String url) {
        return launch(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url));
    }

    @Test
    public void bannerPageScansACodeForThePage() throws Exception {
        login();
        MainActivity main = launch(MainActivity.class);
        waitUntil("the home cards", () -> texts(main).contains("更多服务"));
        while (nextIntent() != null) {
            // screens the start itself asked for are not part of this job
        }
        // The first ImageView under the banner pager is taken as the banner to click.
        View banner = find(main.findViewById(R.id.home_banner_vp), ImageView.class);
        banner.performClick();
        WebViewActivity page = follow();
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("http://h5.localhost/activity/checkup", shadowOf(web).getLastLoadedUrl());

        // the page asks the app to scan, and gets the text back in its function
        ((JsCallBack) shadowOf(web).getJavascriptInterface("HealthCloud")).startBarcode("onScanned");
        // startBarcode receives the name of the page function meant to get the result, and the
        // wait holds until the scanner has been started.
        waitUntil("the scanner", () -> shadowOf(page).peekNextStartedActivity() != null);
        BarcodeActivity scanner = follow();
        startPreview(scanner);
        showCode(scanner, "JKY-2024-0318");
        waitUntil("the scan result", () -> scanner.isFinishing());
        // The scanned text comes back as a javascript: URL that calls onScanned with the text in
        // quotes.
        assertEquals("javascript:onScanned('JKY-2024-0318')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageWithoutAddressCloses() {
        login();
        // An empty url is expected to finish the screen during launch.
        assertTrue(page("").isFinishing());
    }

    @Test
    public void opaqueAddressCloses() {
        login();
        // A mailto address is opaque, with no '//' part after its scheme, and is expected to
        // finish the screen as well.
        assertTrue(page("mailto:service@h5.localhost").isFinishing());
    }

    @Test
    public void bridgePageOfTheAppGetsTheTokenAsAQuery() {
        login();
        // The target is Uri-encoded so it travels whole as the url parameter of the app link.
        Activity page = openLink("healthcloud://app/web?url=" + Uri.encode("http://www.app-host.example/pension"));
        WebView web = (WebView) page.findViewById(R.id.webView_new);
        // token-10001 is expected to be appended as a query to the outside address.
        assertEquals("http://www.app-host.example/pension?token=token-10001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkedBridgePageDialsForThePage() throws Exception {
        login();
        Activity page = openLink("healthcloud://app/web?url=" + Uri.encode("http://h5.localhost/pension"));
        assertEquals(WebViewNewActivity.class, page.getClass());
        WebView web = (WebView) page.findViewById(R.id.webView_new);
        // Unlike the outside address in the previous test, this local address loads with no token
        // added.
        assertEquals("http://h5.localhost/pension", shadowOf(web).getLastLoadedUrl());
        while (nextIntent() != null) {
            // nothing else is asked of the app before the page speaks
        }

        Object bridge = shadowOf(web).getJavascriptInterface("AndroidBridge");
        // send is not public, so it is made accessible by reflection. The message it gets has a
        // data field that is itself JSON text holding the DIAL action and the number.
        Method send = bridge.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"handlerName\":\"NativeBridge\",\"data\":"
                + "\"{\\\"ACTION\\\":\\\"DIAL\\\",\\\"PARAM\\\":{\\\"NUMBER\\\":\\\"4008001234\\\"}}\"}");
        waitUntil("the dialer", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void activePageReportWaitsForTheNextPageToLoad() throws Exception {
        login();
        ActivityController<WebViewNewActivity> controller = Robolectric.buildActivity(WebViewNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewNewActivity.class)
                        .putExtra("url", "http://h5.localhost/pension")).setup();
        WebView web = (WebView) controller.get().findViewById(R.id.webView_new);
        ShadowWebView shadow = shadowOf(web);
        // The first page is reported finished before the bridge message, as a fully loaded page
        // would be.
        shadow.getWebViewClient().onPageFinished(web, "http://h5.localhost/pension");

        // the page opens an app screen that asks for a refresh, then moves on to its next page
        Object bridge = shadow.getJavascriptInterface("AndroidBridge");
        Method send = bridge.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"handlerName\":\"NativeBridge\",\"data\":"
                + "\"{\\\"ACTION\\\":\\\"OPENAPP\\\",\\\"PARAM\\\":{\\\"APP\\\":\\\"http://h5.localhost/card?isFresh=1\\\"}}\"}");
        settle();
        shadow.getWebViewClient().onPageStarted(web, "http://h5.localhost/pension/next", null);
        // The last script sent so far is kept, to show that pausing and resuming add nothing while
        // the next page is still loading.
        String sentBefore = shadow.getLastEvaluatedJavascript();
        controller.pause().resume();
        assertEquals("nothing is sent to a page that is still loading", sentBefore, shadow.getLastEvaluatedJavascript());

        shadow.getWebViewClient().onPageFinished(web, "http://h5.localhost/pension/next");
        // String.valueOf turns a null last script into text, so the check fails as an assertion
        // rather than with an exception.
        assertTrue(String.valueOf(shadow.getLastEvaluatedJavascript()).contains("ACTIVEPAGE"));
    }
}
