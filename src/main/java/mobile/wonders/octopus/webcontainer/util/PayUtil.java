package mobile.wonders.octopus.webcontainer.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import cn.wd.checkout.api.WDReqParams;

/**
 * Helpers of the page's payments: a lock that lets one YFT payment run at a time, and the
 * conversion of the page's WDPay parameters.
 */
public class PayUtil {

    private static boolean paying;

    public static synchronized boolean isPaying() {
        return paying;
    }

    public static synchronized void lockPay() {
        paying = true;
    }

    public static synchronized void unlockPay() {
        paying = false;
    }

    /** An amount in yuan ("12.5") in fen (1250), rounded half up. */
    public static long parseAmount(String yuan) {
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** The channel of its name, in any case ("wx_app" is WX_APP); an unknown name throws. */
    public static WDReqParams.WDChannelTypes toChannelType(String channel) {
        return WDReqParams.WDChannelTypes.valueOf(channel.trim().toUpperCase(Locale.US));
    }
}
