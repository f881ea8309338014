/*
 * Calls the measure algorithm classes and MeasureUtils directly, without screens, and pins each
 * band or level at the values on either side of its edges. The algorithms are built with a null
 * first argument. The WHR bands follow the signed-in user's gender, which signIn sets through
 * login and waistHipRatioByGender changes midway.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodOxygenAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodPressureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodSugarAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BmiAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.WhrCalculator;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.MeasureUtils;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** The measure algorithms' bands at their edges. */
public class MeasureAlgorithmsTest extends AppTest {

    @Before
    public void signIn() {
        login(); // gender "1"
    }

    /** The band index of a BMI (at 100 cm the BMI equals the weight). */
    private static int bmiBand(float bmi) {
        return new BmiAlgorithm(null, 100, bmi).getDialogEntity().index;
    }

    private static int whrBand(float waist, float hip) {
        return new WhrCalculator(null, waist, hip).getDialogEntity().index;
    }

    private static int bpLevel(float diastolic, float systolic) {
        return new BloodPressureAlgorithm(null, diastolic, systolic).level;
    }

    private static int bsLevel(float value, int period) {
        // The constructor is given the value, but classify is called again with the period, and
        // the level tested here depends on that period.
        BloodSugarAlgorithm algorithm = new BloodSugarAlgorithm(null, value);
        algorithm.classify(value, period);
        return algorithm.level;
    }

    @Test
    public void bmi() {
        // 65 / 1.70² is 22.49, yet the result is exactly 22.5f, so the value is rounded to one
        // decimal.
        assertEquals(22.5f, new BmiAlgorithm(null, 170, 65).calculate(170, 65), 0f);
        assertEquals(22.5f, MeasureUtils.calcBmi(170, 65), 0f);
        assertEquals(-1f, MeasureUtils.calcBmi(170), 0f);
        int[] bands = {bmiBand(18.4f), bmiBand(18.5f), bmiBand(23.9f), bmiBand(24f), bmiBand(27.9f), bmiBand(28f)};
        // Each edge value falls in the upper band: 18.5, 24 and 28 start bands 1, 2 and 3.
        assertEquals("[0, 1, 1, 2, 2, 3]", java.util.Arrays.toString(bands));
        assertEquals(2, MeasureUtils.getPairReference(100, 24f).index);
    }

    @Test
    public void waistHipRatioByGender() {
        assertEquals(0.84f, new WhrCalculator(null, 80, 95).calculate(80, 95), 0f);
        // With gender "1" a ratio of 0.90 is band 0 and 0.91 is band 1; after gender "2" the edge
        // moves to 0.80 and 0.81.
        assertEquals(0, whrBand(90, 100));
        assertEquals(1, whrBand(91, 100));
        UserManager.getInstance().getCurrentUser().gender = "2";
        assertEquals(0, whrBand(80, 100));
        assertEquals(1, whrBand(81, 100));
    }

    @Test
    public void bloodPressure() {
        // The first argument is the diastolic and the second the systolic. Systolic 140 or above
        // gives level 0, diastolic 90 or above gives 1, both give 2, neither gives 3, diastolic
        // below 60 gives 4, systolic below 90 gives 5, both low give 6, and low diastolic with
        // high systolic gives 7.
        assertEquals(0, bpLevel(80, 150));
        assertEquals(0, bpLevel(80, 140));
        assertEquals(3, bpLevel(80, 139));
        assertEquals(1, bpLevel(90, 120));
        assertEquals(3, bpLevel(89, 120));
        assertEquals(2, bpLevel(95, 145));
        assertEquals(4, bpLevel(59, 120));
        assertEquals(5, bpLevel(70, 89));
        assertEquals(6, bpLevel(50, 80));
        assertEquals(7, bpLevel(50, 150));
        // getStatusIndex folds the levels into three: 80/120 gives 2, a high diastolic gives 0 and
        // a low systolic gives 1. calculate updates the same object in place.
        BloodPressureAlgorithm normal = new BloodPressureAlgorithm(null, 80, 120);
        assertEquals(2, normal.getStatusIndex());
        normal.calculate(95, 120);
        assertEquals(0, normal.getStatusIndex());
        normal.calculate(70, 89);
        assertEquals(1, normal.getStatusIndex());
    }

    @Test
    public void bloodSugar() {
        // Periods 0 and 1 rate 8.5 differently. Level 0 starts above 16.7 at period 0 and level 1
        // at 14 for period 1. Level 3 tops out at 7.0 for period 0 and 10.0 for period 8, and the
        // low side steps at 4.4/4.3, at 3.9 and at 2.9/2.8.
        assertEquals(2, bsLevel(8.5f, 0));
        assertEquals(3, bsLevel(8.5f, 1));
        assertEquals(0, bsLevel(16.8f, 0));
        assertEquals(1, bsLevel(16.7f, 0));
        assertEquals(1, bsLevel(14f, 1));
        assertEquals(2, bsLevel(13.9f, 1));
        assertEquals(3, bsLevel(7f, 0));
        assertEquals(2, bsLevel(7.1f, 0));
        assertEquals(3, bsLevel(10f, 8));
        assertEquals(2, bsLevel(10.1f, 8));
        assertEquals(3, bsLevel(4.4f, 0));
        assertEquals(4, bsLevel(4.3f, 0));
        assertEquals(5, bsLevel(3.9f, 0));
        assertEquals(5, bsLevel(2.9f, 0));
        assertEquals(6, bsLevel(2.8f, 0));
        assertEquals("随机血糖", BloodSugarTiming.getLabelByCode(8));
        assertNull(BloodSugarTiming.getLabelByCode(9));
    }

    @Test
    public void bloodOxygenBelow95IsLow() {
        assertEquals(0, new BloodOxygenAlgorithm(null, 94.9f).getDialogEntity().index);
        assertEquals(1, new BloodOxygenAlgorithm(null, 95f).getDialogEntity().index);
        assertEquals(0, MeasureUtils.getSingleReference(94f).index);
        assertEquals(1, MeasureUtils.getSingleReference(100f).index);
    }
}
