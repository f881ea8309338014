/*
 * Logs page views and clicks on the home page through ActionTracker. Each call pairs the home page
 * id with a button id, and most entries add a parameter map such as the current home area.
 */
package com.belvalin.hs.healthcloud.patient.module.router;

import android.net.Uri;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class HomeRouter extends PageRouter {

    public static void openHome() {
        ActionTracker.logPage(PageIds.homePage);
    }

    public static void openAdvertisement(String recordId) {
        // The advertisement and topic entries use ids built on the banner prefix, not on button_.
        ActionTracker.logClick(PageIds.homePage, ButtonIds.ggwButton, ParamMaps.recordIdParams(recordId));
    }

    public static void openMessages() {
        ActionTracker.logClick(PageIds.homePage, ButtonIds.xxButton, ParamMaps.addressParams());
    }

    public static void openArticle(String orderId) {
        // Uses the bare "article" id with no button_ prefix and sends the order id under the key
        // id.
        ActionTracker.logClick(PageIds.homePage, ButtonIds.article, ParamMaps.orderIdParams(orderId));
    }

    public static void openDiseaseInfo() {
        ActionTracker.logClick(PageIds.homePage, ButtonIds.jbButton, ParamMaps.addressParams());
    }

    /**
     * The button id is taken from the url's module query parameter; for example, a url ending in
     * ?module=tnb logs the click "tnb". A null or empty url, or one without that parameter, logs
     * nothing.
     */
    public static void openUrlModule(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String module = uri.getQueryParameter("module");
            if (!TextUtils.isEmpty(module)) {
                ActionTracker.logClick(PageIds.homePage, module);
            }
        }
    }

    public static void openFollowUp() {
        ActionTracker.logClick(PageIds.homePage, ButtonIds.gdfwButton, ParamMaps.addressParams());
    }

    public static void openTopic(String id) {
        ActionTracker.logClick(PageIds.homePage, ButtonIds.ytBannerButton, ParamMaps.idParams(id));
    }

    public static void openAppointmentReminder() {
        ActionTracker.logClick(PageIds.homePage, ButtonIds.yytxButton, ParamMaps.addressParams());
    }

    public static void openAnnualExam() {
        ActionTracker.logClick(PageIds.homePage, ButtonIds.annualExamButton, ParamMaps.addressParams());
    }

    public static void openOnlineCheck() {
        ActionTracker.logClick(PageIds.homePage, ButtonIds.onlineCheckButton, ParamMaps.addressParams());
    }

    public static void openServiceCenter() {
        // Sends no parameter map, unlike the neighbouring entries.
        ActionTracker.logClick(PageIds.homePage, ButtonIds.gdzxButton);
    }
}
