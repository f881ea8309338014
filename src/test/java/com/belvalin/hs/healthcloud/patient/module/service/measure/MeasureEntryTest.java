/*
 * Each test starts at the hub opened in openHub, taps a tile, types the values, submits and reads
 * the result screen. The helpers run in that order: measure returns the entry screen, submit waits
 * for its upload and for the screen to finish, and result() follows the next started screen and
 * stores it for later taps.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.service.measure.history.HistoryActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

/** Recording blood sugar, blood oxygen, BMI and waist-hip ratio from the hub's tiles. */
public class MeasureEntryTest extends AppTest {

    private MeasureHomeActivity home;

    @Before
    public void openHub() {
        login();
        home = launch(MeasureHomeActivity.class);
    }

    /** Opens the tile's screen, types the values into its numbers in order and submits. */
    private Activity measure(int tile, String... values) {
        click(home, tile);
        Activity screen = follow();
        // Values go to the number fields in screen order, so for BMI 170 lands in height and 65 in
        // weight, as the form checks show.
        for (int i = 0; i < values.length; i++) {
            MeasureViews.enter(screen, i, values[i]);
        }
        return screen;
    }

    private Map<String, String> submit(Activity screen, String upload) {
        tap(screen, "提交");
        Map<String, String> form = MeasureViews.form(awaitRequest(upload));
        assertEquals("10001", form.get("registerId"));
        // Waits for the entry screen to finish before result() follows the next started screen.
        waitUntil("the result screen", screen::isFinishing);
        return form;
    }

    /**
     * Set by result(), and null until it has been called, so tap(result, ...) needs result()
     * first.
     */
    private MeasureResultActivity result;

    private List<String> result() {
        result = follow();
        return texts(result);
    }

    @Test
    public void bloodSugarAfterFastingIsRatedHigh() {
        Activity screen = measure(R.id.mearsure_xt_ll, "8.5");
        // The period is chosen by tapping its label after typing the value, and it is sent as
        // testPeriod 0.
        tap(screen, "早餐前");
        Map<String, String> form = submit(screen, "/api/measure/upload/3");
        assertEquals("8.5", form.get("fpgValue"));
        assertEquals("0", form.get("testPeriod"));
        List<String> texts = result();
        assertTrue(texts.toString(), texts.contains("8.5mmol/L"));
        assertTrue(texts.contains("您的血糖偏高，建议控制饮食、适量运动，并定期监测血糖。"));
    }

    @Test
    public void lowBloodOxygenIsRatedLow() {
        Map<String, String> form = submit(measure(R.id.mearsure_xyy_ll, "93"), "/api/measure/upload/1");
        assertEquals("93", form.get("oxygen"));
        List<String> texts = result();
        assertTrue(texts.toString(), texts.contains("93%"));
        // The advice is read second from the end of the screen's texts, so this check depends on
        // the order of the result layout.
        assertTrue(texts.toString(), texts.get(texts.size() - 2).startsWith("您的血氧饱和度偏低"));
    }

    @Test
    public void bmiIsComputedFromHeightAndWeight() {
        Map<String, String> form = submit(measure(R.id.mearsure_bmi_ll, "170", "65"), "/api/measure/upload/0");
        assertEquals("170", form.get("height"));
        assertEquals("65", form.get("weight"));
        List<String> texts = result();
        assertTrue(texts.toString(), texts.contains("22.5"));
        assertTrue(texts.contains("您的体重在正常范围内，请继续保持均衡饮食和适量运动。"));
        // Closing the result opens the history with the BMI type passed through the measureType
        // extra.
        tap(result, "关闭");
        Intent history = nextIntent();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(MeasureType.BMI, history.getSerializableExtra("measureType"));
    }

    @Test
    public void waistHipRatioIsRatedByGender() {
        Map<String, String> form = submit(measure(R.id.mearsure_ytb_ll, "80", "95"), "/api/measure/upload/5");
        assertEquals("80", form.get("waist"));
        assertEquals("95", form.get("hip"));
        List<String> texts = result();
        // 80 / 95 rounds to 0.84, below the gender "1" edge of 0.90 pinned in
        // MeasureAlgorithmsTest.
        assertTrue(texts.toString(), texts.contains("0.84"));
        assertTrue(texts.contains("您的腰臀比在正常范围内，请继续保持均衡饮食和适量运动。"));
    }
}
