package mobile.wonders.octopus.webcontainer;

import android.view.View;

/**
 * The close button of the controller's title bar.
 */
final class CloseButtonListener implements View.OnClickListener {

    final WondersJsController controller;

    CloseButtonListener(WondersJsController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.finish();
    }
}
