/*
 * Checks that re-evaluating from a result screen stops with a toast, and starts no screen, when
 * the base data request answers with a null body.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Re-evaluating from the result screen needs the user's base data. */
public class RiskResultTest extends AppTest {

    @Test
    public void reEvaluationWithoutBaseDataStays() {
        login();
        Risk2Result shown = new Risk2Result();
        // The result screen opens with only its risk set.
        shown.risk = "0";
        RiskResultActivity result = launch(RiskResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RiskResultActivity.class).putExtra("risk2Result", shown));
        // A JSON null body carries no base data.
        backend.ok(RiskAssessTest.P + "preData", "null");
        click(result, R.id.ll_re_evaluation);
        awaitRequest(RiskAssessTest.P + "preData");
        waitUntil("the message", () -> "基础数据获取失败".equals(latestToast()));
        // nextIntent returns null, so no screen was started.
        assertNull(nextIntent());
    }
}
