/*
 * Feeds load progress into the controller's progress bar, hiding it at 100, and copies each
 * non-empty page title into the controller's title text.
 */
package mobile.wonders.octopus.webcontainer;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient
{
    final WondersJsController controller;

    ProgressChromeClient(WondersJsController controller)
    {
    
        this.controller = controller;
    }

    
    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        controller.progressBar.setProgress(newProgress);
        if (newProgress == 100)
        {
            controller.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        super.onReceivedTitle(view, title);
        // A null or empty title leaves the previously shown title in place.
        if (title != null && !title.equalsIgnoreCase(""))
        {
            controller.txtTitle.setText(title);
        }

    }

}
