package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 *  绑定蓝牙工具类
 */
public class BluetoothBondHelper {

    /**
     * Calls createBond on cls reflectively and returns true only when it yields true. Any
     * exception, including checked reflection ones, propagates unchecked, so callers must catch
     * Exception.
     */
    public static boolean invokeCreateBond(Class cls, BluetoothDevice bluetoothdevice) {

        boolean flag = false;
        Boolean boolean1;
        try
        {
            Method method = cls.getMethod("createBond");
            Object obj = method.invoke(bluetoothdevice);
            boolean1 = (Boolean)obj;
            if(boolean1.booleanValue())
                flag = true;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
        return flag;
    }

    // rethrows checked reflection exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
