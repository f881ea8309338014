package mobile.wonders.octopus.webcontainer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of the controller's about dialog: opens the page in the browser.
 */
final class AlertPositiveListener implements DialogInterface.OnClickListener {

    final WondersJsController controller;

    AlertPositiveListener(WondersJsController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(controller.mWebview.getUrl())));
    }
}
