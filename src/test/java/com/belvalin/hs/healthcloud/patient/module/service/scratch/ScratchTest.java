package com.belvalin.hs.healthcloud.patient.module.service.scratch;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.module.service.riskassess.*;
import com.belvalin.hs.healthcloud.patient.module.service.zytzbs.*;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScratchTest extends AppTest {
    @Test
    public void a() throws Exception {
        login();
        Risk2Result r = new Risk2Result();
        r.risk = "1-2,2-3"; r.age = "50"; r.isHypertension = "true"; r.needMovement = "true";
        RiskResultActivity a = launch(RiskResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), RiskResultActivity.class).putExtra("risk2Result", r));
        settle();
        System.out.println("SHOT " + screenshot(a, "j16-risk-result").getAbsolutePath());
        ZytzbsActivity z = launch(ZytzbsActivity.class);
        System.out.println("SHOT " + screenshot(z, "j16-zytzbs").getAbsolutePath());
        ZytzbsjgActivity j = launch(ZytzbsjgActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZytzbsjgActivity.class).putExtra("id", "0"));
        settle();
        System.out.println("SHOT " + screenshot(j, "j16-zytzbsjg").getAbsolutePath());
    }
}
