package mobile.wonders.octopus.webcontainer.interfaces;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Sets the cookies a url needs before the web container loads it.
 */
public interface CookieSettingInterface {

    void setCookie(Activity activity, WebView webView, String url);
}
