/*
 * Opens the camera for a getPictureByCamera bridge call with request code 863004. The camera is
 * told to write the photo to getCameraOutputUri() and is granted read and write access to that
 * URI. webView.fileUri is set from getOutputCameraImageFileUri() before launch. No reply is sent
 * here; the stored callback waits for the activity result.
 */
package mobile.wonders.octopus.webcontainer;

import android.content.Intent;
import android.provider.MediaStore;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

final class TakePictureHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    TakePictureHandler(WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(String data, CallBackFunction function)
    {
        webView.functionMap.put("getPictureByCamera", function);
        Intent tpIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        webView.fileUri = webView.getOutputCameraImageFileUri();
        tpIntent.putExtra(MediaStore.EXTRA_OUTPUT, webView.getCameraOutputUri());
        tpIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        webView.mActivity.startActivityForResult(tpIntent, 863004);
    }
}
