package mobile.wonders.octopus.webcontainer;

import android.view.View;

/**
 * The about button of the controller's title bar: shows the address of the page, which can be
 * opened in the browser.
 */
final class AboutButtonListener implements View.OnClickListener {

    final WondersJsController controller;

    AboutButtonListener(WondersJsController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.showAlert("关于此页面", controller.mWebview.getUrl(), "在浏览器中打开");
    }
}
