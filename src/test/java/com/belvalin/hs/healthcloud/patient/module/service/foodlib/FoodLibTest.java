/*
 * Covers the food library. Opening it loads the categories. A category row opens that category's
 * foods. The search entry leads to a result screen, where a second search can be typed. Each test
 * starts from the library after its catlist request and once a known category name is on screen.
 */
package com.belvalin.hs.healthcloud.patient.module.service.foodlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.service.ServiceViews;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.Arrays;
import okhttp3.HttpUrl;
import org.junit.Before;
import org.junit.Test;

/** Browsing the food library by category and searching it. */
public class FoodLibTest extends AppTest {
    /**
     * Common prefix of the food store request paths.
     */
    private static final String P = "/neohealthcloud-user/api/foodstore/";

    private FoodLibActivity library;

    @Before
    public void openLibrary() {
        login();
        library = launch(FoodLibActivity.class);
        awaitRequest(P + "catlist");
        // Waiting for a category name ensures the rows exist before tapRow lays the list out.
        waitUntil("the categories", () -> texts(library).contains("水果类"));
    }

    /** Types the text into the search box and presses Enter. */
    private static void search(Activity screen, String text) {
        EditText box = screen.findViewById(R.id.title_edit);
        box.setText(text);
        box.requestFocus();
        shadowOf(screen).setCurrentFocus(box); // Robolectric's activity does not follow the window's focus
        // Both halves of the Enter press are sent. Idling the main looper lets the resulting
        // screen start or toast happen before the caller checks.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryListsItsFoodsWithCaloriesAndAdvice() {
        // The second row asks for its foods with cate_id 2.
        ServiceViews.tapRow(library.findViewById(R.id.recycler_view), 1);
        FoodCategoryActivity category = follow();
        HttpUrl url = awaitRequest(P + "foodlist").getRequestUrl();
        assertEquals("2", url.queryParameter("cate_id"));
        waitUntil("the foods", () -> texts(category).containsAll(Arrays.asList("水果类", "苹果", "54千卡/100克", "适宜吃")));
    }

    @Test
    public void searchedFoodsAreListed() {
        click(library, R.id.tv_search);
        FoodSearchActivity search = follow();
        search(search, "苹果");
        FoodSearchResultActivity result = follow();
        // The typed text travels as the kw query parameter.
        assertEquals("苹果", awaitRequest(P + "foodlist").getRequestUrl().queryParameter("kw"));
        waitUntil("the foods", () -> texts(result).containsAll(Arrays.asList("苹果", "少量吃")));
    }

    @Test
    public void emptySearchIsRefused() {
        click(library, R.id.tv_search);
        FoodSearchActivity search = follow();
        search(search, "香蕉");
        FoodSearchResultActivity result = follow();
        awaitRequest(P + "foodlist");
        settle();
        // Recorded requests are cleared here, so the later lookup can only see a request made by
        // the blank search.
        backend.requests.clear();
        // Text of spaces alone counts as empty.
        search(result, "  ");
        assertEquals("请输入搜索内容！", latestToast());
        settle();
        assertNull(backend.last(P + "foodlist"));
    }
}
