package com.belvalin.hs.healthcloud.patient.module.home;

import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.openLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.home.search.HomeSearchActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** Article search (opened by its in-app link), its results, and the checks on the search box. */
public class ArticleSearchTest extends AppTest {

    private HomeSearchActivity search;

    @Before
    public void openSearch() {
        login();
        search = openLink("healthcloud://app/search");
        awaitRequest("/api/article/getHotWords");
        waitUntil("the hot words", () -> texts(search).contains("糖尿病饮食"));
    }

    /** Types the words and presses Enter on the keyboard. */
    private void searchFor(String words) {
        type(search, R.id.title_edit, words);
        // the user is in the search box (Robolectric keeps the focused view apart)
        search.searchInput.requestFocus();
        shadowOf(search).setCurrentFocus(search.searchInput);
        // Enter is sent to the box itself as a key down, which is what the screen is expected to
        // search on.
        search.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void keywordFindsArticlesThatOpen() {
        searchFor("高血压");
        SearchResultActivity results = follow();
        assertTrue(awaitRequest("/api/article/searchArticle").getPath().contains("word=%E9%AB%98%E8%A1%80%E5%8E%8B"));
        waitUntil("the results", () -> texts(results).contains("高血压要不要终身服药"));

        tap(results, "高血压要不要终身服药");
        Intent page = nextIntent();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The result's article id, 503, must be placed in the detail URL with for_type=article.
        assertEquals("http://h5.localhost/article/detail?id=503&for_type=article", page.getStringExtra("url"));
        // The searched word stays listed on the search screen as history.
        assertTrue(texts(search).contains("高血压"));
    }

    @Test
    public void emptySearchIsRefused() {
        // Three spaces must count as empty, so the check looks past whitespace.
        searchFor("   ");
        assertEquals("请输入搜索内容！", latestToast());
        assertNull(nextIntent());
    }

    @Test
    public void historyKeepsTheTenLatest() {
        // Eleven searches: the oldest, 词1, must be dropped, while 词2 to 词11 remain.
        for (int i = 1; i <= 11; i++) {
            searchFor("词" + i);
        }
        assertTrue(texts(search).contains("词11"));
        assertTrue(texts(search).contains("词2"));
        assertFalse(texts(search).contains("词1"));
    }
}
