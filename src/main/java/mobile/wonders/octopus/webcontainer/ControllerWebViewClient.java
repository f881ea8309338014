/*
 * Drives a controller's progress bar and error text from page load events, and routes link taps.
 * Web-type URLs load in the same WebView after an optional cookie hook, and other URLs go to
 * Android as intents. The static needHide flag on WondersJsController links the events: a failed
 * load clears it so the error text survives the next page start, and a finished load sets it so
 * the next start hides that text again.
 */
package mobile.wonders.octopus.webcontainer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

import mobile.wonders.octopus.webcontainer.util.LogUtil;

final class ControllerWebViewClient extends WebViewClient
{
    final WondersJsController controller;

    ControllerWebViewClient(WondersJsController controller)
    {
    
        this.controller = controller;
    }
    
    @Override
    public void onPageFinished(WebView view, String url)
    {
    
        controller.progressBar.setVisibility(View.GONE);
        // The flag is static, so it is shared by every controller, and setting it lets the next
        // onPageStarted hide the error text.
        WondersJsController.needHide = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // After an error the flag is false, so a reload started from the error state keeps the
        // error text shown until some page finishes.
        if (WondersJsController.needHide)
        {
            controller.txtErrorPage.setVisibility(View.GONE);
        }
        controller.progressBar.setVisibility(View.VISIBLE);
        // The bar restarts from zero; ProgressChromeClient then feeds it the real progress.
        controller.progressBar.setProgress(0);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        controller.progressBar.setVisibility(View.GONE);

        // 清空出错页面的内容，改为显示错误提示
        view.stopLoading();
        view.clearView();
        String errorHtml = "";
        // Runs a script that overwrites the failed page's body so the WebView's built-in error
        // page does not stay on screen.
        view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
        LogUtil.e("WondersJsController", "onReceivedError");
        // Clearing the flag keeps the error text visible through the next onPageStarted.
        WondersJsController.needHide = false;
        controller.txtErrorPage.setVisibility(View.VISIBLE);
        controller.txtErrorPage.setText("网络请求错误，请稍后重试！");

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // A scheme outside the web set, e.g. "tel:123", is parsed as an intent and started. Parse
        // or launch failures are only logged, and true is still returned, so the WebView never
        // tries to load it.
        if (!isWebScheme(url))
        {
            try
            {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The BROWSABLE category and the cleared component limit the launch to activities
                // that accept browsable intents, not to a component named inside the URL.
                intent.setComponent(null);
                view.getContext().startActivity(intent);
            }
            catch (URISyntaxException e)
            {
                LogUtil.e("WondersJsController", "shouldOverrideUrlLoading");
            }
            catch (ActivityNotFoundException e)
            {
                LogUtil.e("WondersJsController", "shouldOverrideUrlLoading");
            }
            return true;
        }
        if (controller.mCookieSettingInterface != null)
        {
            // The optional cookie hook is called before loadUrl, so anything it sets is in place
            // when the request is made.
            controller.mCookieSettingInterface.setCookie(controller, view, url);
        }
        // Loading here and returning true keeps every web-type navigation inside this WebView.
        view.loadUrl(url);
        return true;
    }

    private static boolean isWebScheme(String url)
    {
        // A URL without a scheme, e.g. "page.html", gives null and counts as web. Matching ignores
        // case, so "HTTPS" also passes.
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("file") || scheme.equalsIgnoreCase("about")
                || scheme.equalsIgnoreCase("javascript") || scheme.equalsIgnoreCase("data")
                || scheme.equalsIgnoreCase("content");
    }
}
