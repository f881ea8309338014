/*
 * Closes the controller screen when the page asks: onClose ignores the activity it is handed and
 * finishes the controller given at construction.
 */
package mobile.wonders.octopus.webcontainer;

import android.app.Activity;

import mobile.wonders.octopus.webcontainer.interfaces.ClosePage;

/**
 * The page's "closeWindow" call closes the controller screen.
 */
final class ClosePageListener implements ClosePage {

    final WondersJsController controller;

    ClosePageListener(WondersJsController controller) {
        this.controller = controller;
    }

    @Override
    public void onClose(Activity activity) {
        controller.finish();
    }
}
