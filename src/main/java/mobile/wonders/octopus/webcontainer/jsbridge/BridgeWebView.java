package mobile.wonders.octopus.webcontainer.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import com.belvalin.hs.healthcloud.common.view.jsbridge.BridgeCallback;

import java.io.File;

/**
 * The app's JS bridge web view (common.view.jsbridge) under the web container's names: handlers
 * get a CallBackFunction. It installs the container's MainWebViewClient and MainWebChromeClient,
 * which pass the page events on to the clients set later, and it keeps the state of the page's
 * file choosers and camera shots for onActivityResult.
 */
public class BridgeWebView extends com.belvalin.hs.healthcloud.common.view.jsbridge.BridgeWebView {

    /** File the camera writes its picture to (file: Uri), or null. */
    public Uri fileUri;
    /** Waiting file chooser of Android 5.0 and later (request code 863006). */
    public ValueCallback<Uri[]> mFilePathCallback;
    /** Waiting file chooser before Android 5.0 (request code 863001). */
    public ValueCallback<Uri> mUploadMessage;

    public BridgeWebView(Context context) {
        super(context);
        installClients();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installClients();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        installClients();
    }

    private void installClients() {
        setWebViewClient(new MainWebViewClient(this));
        setWebChromeClient(new MainWebChromeClient(this));
    }

    public void registerHandler(String name, final BridgeHandler handler) {
        registerHandler(name, new com.belvalin.hs.healthcloud.common.view.jsbridge.BridgeHandler() {
            @Override
            public void handle(String data, final BridgeCallback callback) {
                handler.handle(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String answer) {
                        callback.onCallBack(answer);
                    }
                });
            }
        });
    }

    /**
     * A new file for a camera picture, in the app's external pictures folder.
     */
    public Uri getOutputCameraImageFileUri() {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * fileUri as the camera app may be handed it: a content address of the same file from the
     * app's FileProvider, as a file address may not leave the app.
     */
    public Uri getCameraOutputUri() {
        return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".photopicker", new File(fileUri.getPath()));
    }
}
