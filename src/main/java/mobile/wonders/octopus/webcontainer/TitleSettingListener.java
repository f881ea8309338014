/*
 * Sets the controller's title bar text to what the page asks for; setTitle always reports success,
 * since it writes txtTitle directly without checking the text.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.interfaces.TitleSettingInterface;

/**
 * The page's "setTitle" call sets the controller's title.
 */
final class TitleSettingListener implements TitleSettingInterface {

    final WondersJsController controller;

    TitleSettingListener(WondersJsController controller) {
        this.controller = controller;
    }

    @Override
    public boolean setTitle(String title) {
        controller.txtTitle.setText(title);
        return true;
    }
}
