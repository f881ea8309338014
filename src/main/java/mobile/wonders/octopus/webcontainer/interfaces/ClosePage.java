package mobile.wonders.octopus.webcontainer.interfaces;

import android.app.Activity;

/**
 * Closes the screen that shows the page (the page's "closeWindow" call).
 */
public interface ClosePage {

    void onClose(Activity activity);
}
