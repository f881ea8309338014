/*
 * Tests the article list and an article page's title bar actions. The signed-in test goes from the
 * home screen's more link to the article list and waits for the categories and the first tab's
 * articles. It then opens one article in the web screen, toggles its favourite and opens the share
 * dialog, checking each request the page sends. action() waits until the title bar holds an image
 * made from a given icon resource and returns it, using find() to walk the view tree depth first.
 * The logged-out test opens the same URL with no sign-in and expects the favourite to lead to the
 * code login screen without a request.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.service.ArticleActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The article list from the home "more" link, an article page, its favourite and share. */
public class ArticleTest extends AppTest {

    private static final String ARTICLE = "http://h5.localhost/article/detail?id=501&for_type=article";

    /** The title bar action showing this icon, once the page has added it. */
    private static ImageView action(Activity page, int icon) {
        // Waits first because the page adds its icons after loading; the second search then
        // returns the view that satisfied the wait.
        waitUntil("the title bar actions", () -> find(page.findViewById(R.id.base_title_bar), icon) != null);
        return find(page.findViewById(R.id.base_title_bar), icon);
    }

    private static ImageView find(View view, int icon) {
        // Matches on the resource id the drawable was created from, as recorded by Robolectric's
        // shadow; images with no drawable are skipped.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == icon) {
            return (ImageView) view;
        }
        // Children are searched in order and the first match returns, so with two equal icons the
        // earlier one in the tree wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = find(((ViewGroup) view).getChildAt(i), icon);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither this view nor any descendant shows the icon.
        return null;
    }

    @Test
    public void articleFromTheListIsFavouredAndShared() {
        login();
        MainActivity main = launch(MainActivity.class);
        waitUntil("the home cards", () -> texts(main).contains("健康资讯"));
        // Drains intents fired on start so follow() after the tap returns the article list.
        while (nextIntent() != null) {
            // screens the start itself asked for are not part of this job
        }
        tap(main, "更多");
        ArticleActivity articles = follow();
        assertTrue(awaitRequest("/api/article/articleCategoty").getPath().contains("uid=10001"));
        // The list request for cat_id=1, the first category tab, must go out before the article
        // texts are checked.
        waitUntil("the first tab's articles", () -> backend.requests.stream()
                .anyMatch(r -> r.getPath().contains("/api/article/articleList?uid=10001&cat_id=1")));
        waitUntil("the articles", () -> texts(articles).contains("慢病") && texts(articles).contains("高血压患者的饮食建议"));

        tap(articles, "高血压患者的饮食建议");
        WebViewActivity page = follow();
        // The tapped article's detail URL is passed to the web screen as the url extra.
        assertEquals(ARTICLE, page.getIntent().getStringExtra("url"));
        RecordedRequest check = awaitRequest("/api/articleFavorite/checkIsFavor");
        assertTrue(check.getPath(), check.getPath().contains("id=501") && check.getPath().contains("uid=10001"));

        // collect is the icon before favouring; after the addDel request the bar should show
        // collected, which the next action() call waits for.
        action(page, R.mipmap.collect).performClick();
        String body = awaitRequest("/api/articleFavorite/addDel").getBody().readUtf8();
        assertTrue(body, body.contains("\"uid\":\"10001\"") && body.contains("\"id\":\"501\""));
        action(page, R.mipmap.collected);

        action(page, R.mipmap.share).performClick();
        // The share dialog is the latest dialog and must contain the share target list.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_share));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void favouriteWhenLoggedOutAsksToLogIn() {
        // need_check_login false lets the page open with no signed-in user.
        WebViewActivity page = launch(WebViewActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("url", ARTICLE).putExtra("need_check_login", false));
        action(page, R.mipmap.collect).performClick();
        assertEquals(VerifyCodeLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        // No favourite request may be sent while logged out.
        assertEquals(null, backend.last("/api/articleFavorite/addDel"));
    }
}
