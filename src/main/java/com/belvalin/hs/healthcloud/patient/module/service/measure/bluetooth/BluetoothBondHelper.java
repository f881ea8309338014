/*
 * Calls createBond on a Bluetooth device through reflection and returns true only when that call
 * reported true; any throwable, checked or not, is rethrown as it is through sneakyThrow.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 *  绑定蓝牙工具类
 */
public class BluetoothBondHelper {

    public static boolean invokeCreateBond(Class cls, BluetoothDevice device) {

        boolean bonded = false;
        Boolean result;
        try
        {
            // getMethod finds public methods only; ScanDeviceAdapter passes device.getClass() as
            // cls.
            Method method = cls.getMethod("createBond");
            Object obj = method.invoke(device);
            result = (Boolean)obj;
            if(result.booleanValue())
                bonded = true;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
        return bonded;
    }

    // rethrows checked reflection exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
