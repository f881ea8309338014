package mobile.wonders.octopus.webcontainer.interfaces;

import android.content.Intent;

/**
 * Receives the activity results of the payment screens.
 */
public interface PayCallInfoInterface {

    void onPayBack(int requestCode, int resultCode, Intent data);
}
