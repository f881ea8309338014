package mobile.wonders.octopus.webcontainer.config;

/**
 * Settings of the Huidao JS SDK. payType chooses how the page's "payWithYFT" call pays:
 * 0 through YFT (the default), 1 through WDPay.
 */
public class HuidaoJSSDK {

    private static int payType = 0;

    public static int getPayType() {
        return payType;
    }

    public static void setPayType(int payType) {
        HuidaoJSSDK.payType = payType;
    }
}
