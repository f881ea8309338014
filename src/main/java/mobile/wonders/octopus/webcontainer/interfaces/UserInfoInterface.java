package mobile.wonders.octopus.webcontainer.interfaces;

/**
 * Gives the page the signed-in user's information (a JSON string), or null when there is none.
 */
public interface UserInfoInterface {

    String getUserInfo();
}
