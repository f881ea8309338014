/*
 * Static helpers for the measurement screens: BMI rounded to one decimal, a name filter for
 * supported devices, lookups that place a blood-oxygen or BMI value in the reference list of the
 * matching algorithm class, and a mapping from device name to type name. Device kinds are told
 * apart by the substrings "SpO", "BG", "NIBP" and "WT" in the Bluetooth name.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodOxygenAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BmiAlgorithm;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class MeasureUtils {

    /**
     * 测量bmi值,非法返回-1
     *
     * @param arg_InValues
     *            (身高cm, 体重kg)保留1位小数
     */
    public static float calcBmi(float... arg_InValues) {
        float floatValue = -1;
        // US symbols keep the decimal separator a dot, so Float.parseFloat can read the formatted
        // text back.
        DecimalFormat df = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
        if (arg_InValues.length == 2) {
            float height = arg_InValues[0];
            float weight = arg_InValues[1];
            df.setRoundingMode(RoundingMode.HALF_UP);

            // Height in cm, squared and divided by 10000, gives m²; 170 cm and 65 kg give 65 /
            // 2.89 = 22.49, formatted half-up to "22.5".
            floatValue = Float.parseFloat(df.format(weight / (height * height / 10000.0F)));
        }
        return floatValue;
    }

    /**
     * 对检测到的设备，做简单的过滤。
     */
    public static BluetoothDevice filterSupportedDevice(
            BluetoothDevice arg_InFilterDevice) {

        // A null device, or one with a null name, is treated as unsupported.
        if (arg_InFilterDevice == null || arg_InFilterDevice.getName() == null) {
            return null;
        }

        if (-1 != arg_InFilterDevice.getName().indexOf("SpO")
                || -1 != arg_InFilterDevice.getName().indexOf("BG")
                || -1 != arg_InFilterDevice.getName().indexOf("NIBP")
                || -1 != arg_InFilterDevice.getName().indexOf("WT")) {
            return arg_InFilterDevice;
        }

        return null;
    }

    /**
     * Returns the first single-value reference whose threshold is above bo, with its index set to
     * its list position; two-value entries are skipped. If none matches, the last reference is
     * returned with its index set. With thresholds 90 and 95, bo 92 yields the second entry, index
     * 1.
     */
    public static MeasureReferenceEntity getSingleReference(float bo) {

        MeasureReferenceEntity lastOne = null;
        List<MeasureReferenceEntity> references = new BloodOxygenAlgorithm(null, bo).getReferences();
        if (bo < 0) {
            new IllegalArgumentException("check algorithm method argument");
        }
        if (null != references) {
            int refSize = references.size();
            MeasureReferenceEntity reference;
            for (int index = 0; index < refSize; index++) {
                reference = references.get(index);
                if (reference.referenceValue.length == 1) {
                    if (bo < reference.referenceValue[0]) {
                        reference.index = index;
                        return reference;
                    }
                }
            }
            lastOne = references.get(refSize - 1);
            lastOne.index = refSize - 1;
        }

        return lastOne;
    }


    /**
     * Same search as getSingleReference, applied to calcBmi(height, weight), so 170 and 65 compare
     * 22.5 against each threshold.
     */
    public static MeasureReferenceEntity getPairReference(float height, float weight) {

        MeasureReferenceEntity lastOne = null;
        List<MeasureReferenceEntity> references = new BmiAlgorithm(null, height, weight).getReferences();
        float bmi = MeasureUtils.calcBmi(height, weight);

        if (bmi < 0) {
            new IllegalArgumentException("check algorithm method argument");
        }

        if (null != references) {
            int refSize = references.size();
            MeasureReferenceEntity reference;
            for (int index = 0; index < refSize; index++) {
                reference = references.get(index);
                if (reference.referenceValue.length == 1) {
                    if (bmi < reference.referenceValue[0]) {
                        reference.index = index;
                        return reference;
                    }
                }
            }
            lastOne = references.get(refSize - 1);
            lastOne.index = refSize - 1;
        }

        return lastOne;
    }


    /**
     * A null name comes back as null, and a name matching no substring as an empty string; when
     * several match, the last check wins, so "NIBP-WT" gets the "WT" label.
     */
    public static String getDeviceTypeName(String deviceName) {
        String deviceTypeName = deviceName;
        if (deviceName != null) {
            deviceTypeName = "";
            if (-1 != deviceName.indexOf("SpO")) {
                deviceTypeName = "血氧夹";
            }
            if (-1 != deviceName.indexOf("BG")) {
                deviceTypeName = "血糖仪";
            }
            if (-1 != deviceName.indexOf("NIBP")) {
                deviceTypeName = "电子血压计";
            }
            if (-1 != deviceName.indexOf("WT")) {
                deviceTypeName = "体重秤";
            }
        }
        return deviceTypeName;
    }
}
