package mobile.wonders.octopus.webcontainer.interfaces;

/**
 * Sets the host screen's title for the page; returns true when it was set.
 */
public interface TitleSettingInterface {

    boolean setTitle(String title);
}
