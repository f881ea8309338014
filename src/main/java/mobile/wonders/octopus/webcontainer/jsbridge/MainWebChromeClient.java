package mobile.wonders.octopus.webcontainer.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web container's own WebChromeClient: it passes progress, title, alerts and confirms on to
 * webChromeClient, the client the app set (WondersJsWebView.setWebChromeClient puts it here). A
 * file input the app's client does not take is answered here: a chooser of files or a camera shot
 * is started for result (863006, or 863001 before Android 5.0), and WondersJsWebView.PayCall hands
 * its answer back to the page.
 */
public class MainWebChromeClient extends WebChromeClient {

    public WebChromeClient webChromeClient;

    private final BridgeWebView webView;

    public MainWebChromeClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (webChromeClient != null) {
            webChromeClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webChromeClient != null) {
            webChromeClient.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (webChromeClient != null) {
            return webChromeClient.onJsAlert(view, url, message, result);
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (webChromeClient != null) {
            return webChromeClient.onJsConfirm(view, url, message, result);
        }
        return super.onJsConfirm(view, url, message, result);
    }

    /** The app's client may answer the file input itself; otherwise the container does. */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (webChromeClient != null
                && webChromeClient.onShowFileChooser(view, filePathCallback, fileChooserParams)) {
            return true;
        }
        if (webView.mFilePathCallback != null) {
            webView.mFilePathCallback.onReceiveValue(null);
        }
        webView.mFilePathCallback = filePathCallback;
        startChooser(863006);
        return true;
    }

    /** File input before Android 5.0 (called by the system WebView, not part of the public API). */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (webView.mUploadMessage != null) {
            webView.mUploadMessage.onReceiveValue(null);
        }
        webView.mUploadMessage = uploadMsg;
        startChooser(863001);
    }

    private void startChooser(int requestCode) {
        webView.fileUri = webView.getOutputCameraImageFileUri();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, webView.getCameraOutputUri());
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("*/*");
        Intent chooser = Intent.createChooser(pick, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        ((Activity) webView.getContext()).startActivityForResult(chooser, requestCode);
    }
}
