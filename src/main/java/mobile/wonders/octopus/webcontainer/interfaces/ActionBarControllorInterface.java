package mobile.wonders.octopus.webcontainer.interfaces;

/**
 * Shows and hides the host screen's title bar and action bar for the page; each method returns
 * true when it was done.
 */
public interface ActionBarControllorInterface {

    boolean onTitleBarHide();

    boolean onTitleBarShow();

    boolean onActionBarHide();

    boolean onActionBarShow();
}
