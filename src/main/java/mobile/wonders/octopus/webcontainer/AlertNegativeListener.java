package mobile.wonders.octopus.webcontainer;

import android.content.DialogInterface;

/**
 * Negative button of the controller's about dialog: closes it.
 */
final class AlertNegativeListener implements DialogInterface.OnClickListener {

    final WondersJsController controller;

    AlertNegativeListener(WondersJsController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
