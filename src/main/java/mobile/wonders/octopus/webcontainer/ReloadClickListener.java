/*
 * Click listener that reloads the controller's WebView and logs the URL it reports.
 */
package mobile.wonders.octopus.webcontainer;

import android.view.View;

import mobile.wonders.octopus.webcontainer.util.LogUtil;

final class ReloadClickListener implements View.OnClickListener
{
    final WondersJsController controller;

    ReloadClickListener(WondersJsController controller)
    {

        this.controller = controller;
    }

    @Override
    public void onClick(View v)
    {

        controller.mWebview.reload();
        // Reload keeps the current URL, so the logged value is the page being reloaded.
        LogUtil.e("CurrentUrl", controller.mWebview.getUrl());
    }
}
