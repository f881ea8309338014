package mobile.wonders.octopus.webcontainer.interfaces;

/**
 * Told when the service address could not be loaded, with the message to show.
 */
public interface LoadServiceCallBackInterface {

    void onError(String message);
}
