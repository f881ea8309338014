/*
 * Each test starts from the intent that ShiminAuthManager.startAuth launches, opens
 * WebViewActivity with it, and keeps its WebView and redirect_uri. pageGoesTo feeds a URL to the
 * page's WebViewClient as if the authorization page had navigated there. A redirect with a code
 * must bring a GET to /api/oauth/token and hand the answer to ShiminResultActivity. A failure
 * toasts 获取失败, finishes the page and starts a launcher intent.
 */
package com.welvoria.eshiminoauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ShiminAuthManager;
import com.belvalin.hs.healthcloud.patient.module.mine.ShiminResultActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The e-Shimin OAuth page as the app opens it (from the login screen, see ThirdPartLoginTest):
 * the page's redirect with a code is exchanged for the token, which goes back to the app's result
 * screen.
 */
public class WebViewActivityTest extends AppTest {
    private WebViewActivity page;
    private WebView web;
    /**
     * Taken from the launch intent; the authorize URL, the token request and the tests' redirects
     * all use this same value.
     */
    private String redirect;

    @Before
    public void open() {
        ShiminAuthManager.getInstance().startAuth(RuntimeEnvironment.getApplication(), null);
        // The intent that startAuth started is reused to launch the page, so redirect_uri comes
        // from the manager itself.
        Intent intent = nextIntent();
        redirect = intent.getStringExtra("redirect_uri");
        page = launch(WebViewActivity.class, intent);
        web = page.findViewById(R.id.webView);
        // The page must first load the authorize URL with response_type=code and this redirect.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/api/oauth/authorize?client_id=YOUR_ESHIMIN_CLIENT_ID"
                + "&response_type=code&redirect_uri=" + redirect + "&scope=YOUR_ESHIMIN_SCOPE"));
    }

    /** The authorization page sends the browser to url. */
    private void pageGoesTo(String url) {
        // Calls the client directly, so only the activity's URL handling runs, without any page
        // being loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void codeIsExchangedAndTheTokenHandedBack() {
        backend.answer("/api/oauth/token", "{\"access_token\":\"smy-at\",\"user\":\"smy0002\",\"expires_in\":\"7200\"}");
        pageGoesTo(redirect + "?code=code-9");
        RecordedRequest token = awaitRequest("/api/oauth/token");
        assertEquals("GET", token.getMethod());
        assertTrue(token.getPath(), token.getPath().endsWith("?client_id=YOUR_ESHIMIN_CLIENT_ID&client_secret=YOUR_ESHIMIN_CLIENT_SECRET"
                + "&grant_type=authorization_code&redirect_uri=" + redirect + "&code=code-9"));
        waitUntil("the page to close", page::isFinishing);
        Intent back = nextIntent();
        assertEquals(ShiminResultActivity.class.getName(), back.getComponent().getClassName());
        // The token JSON is passed on as received, with "success":true appended as its last field.
        assertEquals("{\"access_token\":\"smy-at\",\"user\":\"smy0002\",\"expires_in\":\"7200\",\"success\":true}",
                back.getStringExtra("data"));
    }

    @Test
    public void codeFollowedByAStateIsExchangedAsTheCode() {
        // The code ends at the next '&', so the state is not sent with it.
        pageGoesTo(redirect + "?code=code-9&state=s-1");
        assertTrue(awaitRequest("/api/oauth/token").getPath().endsWith("&code=code-9"));
    }

    @Test
    public void tokenAnswerWithoutExpiryReturnsToTheApp() {
        // Without expires_in the answer counts as failed even though it holds a token. The page
        // closes before the toast is read.
        backend.answer("/api/oauth/token", "{\"access_token\":\"smy-at\",\"user\":\"smy0002\"}");
        pageGoesTo(redirect + "?code=code-9");
        waitUntil("the page to close", page::isFinishing);
        settle();
        assertEquals("获取失败", latestToast());
        assertEquals(Intent.CATEGORY_LAUNCHER, nextIntent().getCategories().iterator().next());
    }

    @Test
    public void refusedAuthorizationReturnsToTheApp() {
        // An error redirect carries no code, so the page fails without waiting and never asks for
        // a token.
        pageGoesTo(redirect + "?error=access_denied");
        assertEquals("获取失败", latestToast());
        assertTrue(page.isFinishing());
        assertEquals(Intent.CATEGORY_LAUNCHER, nextIntent().getCategories().iterator().next());
        assertNull(backend.last("/api/oauth/token"));
    }
}
