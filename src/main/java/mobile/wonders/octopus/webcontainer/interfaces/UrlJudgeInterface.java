package mobile.wonders.octopus.webcontainer.interfaces;

/**
 * Handles the page's "urlJumpControl" call: opens url as urlFlag says; returns true when handled.
 */
public interface UrlJudgeInterface {

    boolean urlJumpProcess(String url, String urlFlag);
}
