/*
 * Refreshes the loaded page by calling the page's own PageRefresh script function, and does
 * nothing while no web view exists.
 */
package com.belvalin.hs.healthcloud.patient.module.service;

import com.belvalin.hs.healthcloud.common.WebViewFragment;

public class RefreshableWebPage extends WebViewFragment {

    public void refreshPage() {
        if (getWebView() != null) {
            getWebView().loadUrl("javascript:PageRefresh()");
        }
    }

}
