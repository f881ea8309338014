package mobile.wonders.octopus.webcontainer.jsbridge;

/**
 * Answers one call of the page (data is usually JSON).
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
