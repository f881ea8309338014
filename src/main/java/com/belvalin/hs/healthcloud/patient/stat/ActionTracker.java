/*
 * Records user actions such as clicks, page views, impressions, logins and real-name events, and
 * uploads them to a server in batches. Each logEvent overload builds an ActionData.Action and
 * hands it to record. record reads the list persisted in preferences under "key_action" and either
 * appends the action back to it or posts the whole list as a signed request. The static enabled
 * flag stops new actions from being built, but flush still sends whatever is stored. The
 * HttpClient is created on first send and reused after that.
 */
package com.belvalin.hs.healthcloud.patient.stat;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.api.SignedWeatherRequest;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.ActionData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ActionTracker {

    /**
     * Checked only by the two logEvent overloads that build actions. Every other overload reaches
     * one of them, so turning this off stops all new records, while flush still uploads what is
     * already stored.
     */
    public static boolean enabled = true;

    private static HttpClient httpClient;

    /**
     * Falls back to an empty ActionData when nothing is stored or the stored value doesn't read
     * back as one, so callers can always append to its action list.
     */
    private static ActionData loadActions() {
        ActionData actionData = PreferenceUtils.getObject(BaseApp.getInstance(), "key_action", ActionData.class);
        if (actionData == null) {
            actionData = new ActionData();
        }
        return actionData;
    }

    /**
     * Each call does a full load, append and write, so appending n actions costs n preference
     * round trips. A null action is ignored, which lets flush pass null without storing anything.
     */
    private static void save(ActionData.Action action) {
        if (action != null) {
            ActionData actionData = loadActions();
            actionData.action.add(action);
            PreferenceUtils.putObject(BaseApp.getInstance(), "key_action", actionData);
        }
    }

    private static void clearActions() {
        PreferenceUtils.putObject(BaseApp.getInstance(), "key_action", "");
    }

    /**
     * The new action is added only to the loaded copy before sending. The store is cleared when
     * the batch is sent. On failure the whole batch is appended back to the store, so it is sent
     * again later.
     */
    private static void record(final ActionData.Action action, boolean isruntime) {
        final ActionData actionData = loadActions();
        List<ActionData.Action> actions = actionData.action;
        if (action != null) {
            actions.add(action);
        }
        // Sends when the caller asks for it and at least one action exists, or when the list
        // reaches 20. Example: 19 stored plus one new non-urgent action makes 20 and triggers a
        // send. 5 stored plus one urgent action sends all 6. flush with an empty store sends
        // nothing.
        if ((isruntime && actions.size() > 0) || actions.size() >= 20) {
            SignedWeatherRequest signedWeatherRequest = new SignedWeatherRequest();
            signedWeatherRequest.setBody(actionData);
            if (httpClient == null) {
                httpClient = new HttpClient();
            }
            // The store is emptied before the request starts, so actions saved while it is in
            // flight go into a fresh list. On failure the batch is appended after them.
            clearActions();
            httpClient.post("https://www.server.example/user/api/log/action", signedWeatherRequest, new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    for (ActionData.Action sent : actionData.action) {
                        save(sent);
                    }
                }

                @Override
                public boolean isShowError() {
                    return false;
                }
            });
        } else {
            // Only the new action is appended through save, which reloads the store. The copy
            // loaded above, with the action already added, is discarded so the action is not
            // stored twice.
            save(action);
        }
    }

    /**
     * Page, module and uid are set only when non-empty, and the extra map only when non-null, so
     * absent values stay at the Action defaults.
     */
    public static void logEvent(String event, String page, String module, Map<String, String> additional, boolean isruntime) {
        if (enabled) {
            ActionData.Action action = new ActionData.Action();
            action.event = event;
            if (!TextUtils.isEmpty(page)) {
                action.page = page;
            }
            if (!TextUtils.isEmpty(module)) {
                action.module = module;
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().uid)) {
                action.uid = UserManager.getInstance().getCurrentUser().uid;
            }

            // A new formatter per call means no SimpleDateFormat instance is shared between
            // threads. The time is device-local to the second, for example "2000-01-31 14:05:09".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            action.actionTime = simpleDateFormat.format(new Date());
            if (additional != null) {
                action.additional = additional;
            }

            record(action, isruntime);
        }
    }

    public static void logEvent(String event, String page, String module, Map<String, String> additional) {
        logEvent(event, page, module, additional, false);
    }

    /**
     * Unlike the overload above, this one sets page even when it is empty and attaches no extra
     * map.
     */
    public static void logEvent(String event, String page, String module, boolean isruntime) {
        if (enabled) {
            ActionData.Action action = new ActionData.Action();
            action.event = event;
            action.page = page;
            if (!TextUtils.isEmpty(module)) {
                action.module = module;
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().uid)) {
                action.uid = UserManager.getInstance().getCurrentUser().uid;
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            action.actionTime = simpleDateFormat.format(new Date());
            record(action, isruntime);
        }
    }

    public static void logEvent(String event, String page, Map<String, String> additional) {
        logEvent(event, page, "", additional);
    }

    public static void logEvent(String event, String page, String module) {
        logEvent(event, page, module, false);
    }

    public static void logEvent(String event, String page) {
        logEvent(event, page, "");
    }

    public static void logClick(String page, Map<String, String> additional) {
        logEvent("click", page, "", additional);
    }

    public static void logImpression(String page, Map<String, String> additional) {
        logEvent("impression", page, "", additional);
    }

    public static void logPage(String page, Map<String, String> additional) {
        logEvent("page", page, "", additional);
    }

     public static void logClick(String page,  String module, Map<String, String> additional) {
        logEvent("click", page, module, additional);
    }

    public static void logLogin(String page, String module, Map<String, String> additional) {
        // Logins pass isruntime true, so they and anything stored before them are sent at once
        // instead of waiting for 20.
        logEvent("login", page, module, additional,true);
    }

    public static void logLogin(Map<String, String> additional) {
        logEvent("login", "", "", additional,true);
    }

    /**
     * Sent immediately, like logins.
     */
    public static void logRealname(String page) {
        logEvent("realname", page, "", true);
    }

    public static void logClick(String page) {
        logEvent("click", page);
    }

    public static void logPage(String page) {
        logEvent("page", page);
    }

    public static void logClick(String page,  String module) {
        logEvent("click", page, module);
    }

    public static void logImpression(String page) {
        logEvent("impression", page);
    }

    /**
     * Passing a null action with isruntime true uploads everything stored. If the store is empty,
     * nothing is sent and save ignores the null.
     */
    public static void flush() {
        record(null, true);
    }
}
