/*
 * Shows one network URL from the launch intent in a WebViewFragment and configures that fragment
 * from the URL's query string. onCreate reads the login, gesture and title flags, and initView
 * creates the fragment. initData then checks the URL, adds a night flag, decides whether signed
 * headers are sent, and applies the colour, crop and title options. Each page load start exposes a
 * JavaScript interface and, for article pages, fetches the favourite and share state that drives
 * the title-bar buttons. An account change re-signs the headers, reloads the page and fetches that
 * state again.
 */
package com.belvalin.hs.healthcloud.patient.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.WebViewFragment;
import com.belvalin.hs.healthcloud.common.error.HeaderItem;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.share.ShareHelper;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.SignedWeatherRequest;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.WebViewResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.ArticleFavorChangeEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.PwdLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloud.patient.stat.AnimUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewActivity extends BaseActivity {
    /**
     * Fluent builder that collects extras on a single Intent until start is called.
     */
    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent();
        }

        public IntentBuilder needGestureCheck(boolean show) {
            intent.putExtra("need_gesture_check", show);
            return this;
        }

        public IntentBuilder needCheckLogin(boolean need) {
            intent.putExtra("need_check_login", need);
            return this;
        }

        public IntentBuilder url(String url) {
            intent.putExtra("url", url);
            return this;
        }

        public IntentBuilder title(String title) {
            intent.putExtra("title", title);
            return this;
        }

        public IntentBuilder isToken(boolean isToken) {
            intent.putExtra("isToken", isToken);
            return this;
        }

        /**
         * Routes through BaseActivity.openActivity when the context is one; any other context
         * falls back to Context.startActivity.
         */
        public void start() {
            intent.setClass(context, WebViewActivity.class);
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                activity.openActivity(intent, true);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Created in initView and dereferenced in initData and the callbacks, so initView must run
     * before initData.
     */
    protected WebViewFragment contentFragment;
    private String title;
    private String url;
    private boolean showTitle;
    private boolean needGestureCheck;
    private boolean cacheable;
    private String articleId;
    private Map<String, String> params;
    private String forType;
    /**
     * Last article state returned by checkFavorite; it is null until that call succeeds, and
     * toggleFavorite flips its is_favorite after each successful toggle.
     */
    private WebViewResponse response;
    private boolean favorite;
    private ImageView collectButton;
    /**
     * Defaults to requiring login; onCreate overwrites it from the need_check_login extra, which
     * also defaults to true.
     */
    private boolean needCheckLogin = true;
    private boolean isToken;

    private String rightButtonTitle;
    private String rightButtonUrl;

    /**
     * positive is the favourite state before the tap, and on success the icon shows the opposite
     * state. For example, positive false gives the collected icon, is_favorite becomes true, and
     * an ArticleFavorChangeEvent carrying true is posted. Logged-out users are sent to the
     * password login screen if the key_has_pwd_login preference is set, otherwise to code login,
     * and nothing is toggled.
     */
    private void toggleFavorite(final boolean positive) {
        if (UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().toggleFavorite(articleId, url, new RequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(WebViewActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(WebViewActivity.this);
                }

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    if (collectButton != null) {
                        collectButton.setImageResource(!positive ? R.mipmap.collected : R.mipmap.collect);
                    }
                    response.is_favorite = !response.is_favorite;
                    EventBus.getDefault().post(new ArticleFavorChangeEvent(articleId, response.is_favorite));
                }
            });
        } else {
            if (PreferenceUtils.getBoolean(this, "key_has_pwd_login", false)) {
                startActivity(new Intent(this, PwdLoginActivity.class));
            } else {
                startActivity(new Intent(this, VerifyCodeLoginActivity.class));
            }
        }
    }

    /**
     * Copies the headers that SignedWeatherRequest produces for the current url into a map for the
     * fragment. A null header list yields an empty map, and an empty url leaves the fragment's
     * headers untouched.
     */
    private void applyCustomHeaders() {
        if (!TextUtils.isEmpty(url)) {
            SignedWeatherRequest request = new SignedWeatherRequest();
            request.setUrl(url);
            ArrayList<HeaderItem> list = request.getHeaders();
            HashMap<String, String> map = new HashMap<>();
            if (list != null) {
                for (HeaderItem item : list) {
                    map.put(item.getKey(), item.getValue());
                }
            }
            contentFragment.setHeaders(map);
        }
    }

    private void loadArticleInfo() {
        // Only pages opened with for_type=article get favourite and share buttons.
        if (!"article".equals(forType)) {
            return;
        }
        // params is built in initData, so nothing is fetched before that or when initData finished
        // before creating it.
        if (params != null) {
            UserManager.getInstance().checkFavorite(params, new RequestCallback<WebViewResponse>() {
                @Override
                public void onSuccess(WebViewResponse res) {
                    super.onSuccess(res);
                    if (res != null) {
                        response = res;
                        favorite = res.is_favorite;
                        // This runs on every load start and after account changes, so the actions
                        // are cleared first and rebuilt rather than added again.
                        titleBar.removeAllActions();
                        if (response.can_favorite) {
                            collectButton = (ImageView) titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.collect) {
                                @Override
                                public void performAction(View v) {
                                    AnimUtil.animateClick(v);
                                    // Passes the state read from response at tap time, not the
                                    // value captured when the button was built.
                                    toggleFavorite(response.is_favorite);
                                }
                            });
                            collectButton.setImageResource(res.is_favorite ? R.mipmap.collected : R.mipmap.collect);
                        }
                        if (response.share != null) {
                            titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.share) {
                                @Override
                                public void performAction(View v) {
                                    if (response.share != null) {
                                        new ShareHelper().share(WebViewActivity.this, response.share, null);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public boolean isShowError() {
                    return false;
                }
            });
        }
    }

    @Override
    protected boolean requiresLogin() {
        return needCheckLogin;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        isToken = getIntent().getBooleanExtra("isToken", false);
        // cache_able defaults to true when the extra is absent.
        cacheable = getIntent().getBooleanExtra("cache_able", true);

        rightButtonTitle = getIntent().getStringExtra("right_button_title");
        rightButtonUrl = getIntent().getStringExtra("right_button_url");

        // Anything other than a non-empty http or https URL closes the activity before the
        // fragment is configured.
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
            finish();
            return;
        }
        contentFragment.setCacheable(cacheable);
        contentFragment.setClearHistoryPending(true);
        contentFragment.setHeaderMatchUrl("www.app-host.example");
        Uri uri = Uri.parse(url);
        // An opaque URI has no readable query, so it also closes the activity.
        if (uri.isOpaque()) {
            finish();
            return;
        }
        params = new HashMap<>();

        // night mode flag, appended with "?" or "&" depending on an existing query
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            if (TextUtils.isEmpty(uri.getQuery())) {
                url += "?isnight=true";
            } else {
                url += "&isnight=true";
            }
        }

        // Each parameter keeps the first value that getQueryParameter returns for it.
        Set<String> set = IntentUtils.getQueryParameterNames(uri);
        if (null != set) {
            for (String param : set) {
                params.put(param, uri.getQueryParameter(param));
            }
        }

        LogUtils.log("dev" + url);

        // is token
        if (!isToken) {
            // Token mode is on when the intent asked for it, when the query has isToken=1, or when
            // the url text contains the fixed app host name; a parse failure in that last check
            // leaves it off.
            isToken = "1".equals(params.get("isToken"));
        }
        if (!isToken) {
            try {
                isToken = url.contains(Uri.parse("https://www.app-host.example/app-h5").getHost());
            } catch (Exception ignored) {
            }
        }
        // title color
        if (params.containsKey("nav_bar_color") && titleBar != null) {
            try {
                String colorString = params.get("nav_bar_color");
                // A bare hex value such as ff3366 gets the leading # that Color.parseColor needs;
                // an unparsable value is ignored and the default colours stay.
                if (!colorString.startsWith("#")) {
                    colorString = "#" + colorString;
                }
                int color = Color.parseColor(colorString);
                titleBar.setBackgroundColor(color);
                contentFragment.setProgressColor(color);
            } catch (Exception ignored) {
            }
        }
        // cut image
        if (params.containsKey("photo_need_crop")) {
            // Only the value 0 turns cropping off and any other value turns it on; without the
            // parameter the fragment keeps its default.
            if ("0".equals(params.get("photo_need_crop"))) {
                contentFragment.setNeedCrop(false);
            } else {
                contentFragment.setNeedCrop(true);
            }
        }
        // Read from uri, so these values reflect the original query.
        articleId = uri.getQueryParameter("id");
        forType = uri.getQueryParameter("for_type");
        // Signed headers are attached here only in token mode, whereas onEvent re-signs them on
        // any account change.
        if (isToken) {
            applyCustomHeaders();
        }

        contentFragment.setUrl(url);
        // On each load start the article buttons are refreshed and a JsCallBack is exposed to page
        // scripts under the name HealthCloud.
        contentFragment.setLoadCallback(new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (titleBar != null) {
                    loadArticleInfo();
                }
                contentFragment.addJavascriptInterface(new JsCallBack(WebViewActivity.this), "HealthCloud");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public boolean isShowError() {
                return false;
            }
        });
        if (titleBar != null) {
            // With no title extra, non-article pages take their title from the fragment's title
            // callback; article pages get no title from either source.
            if (TextUtils.isEmpty(title)) {
                if (!"article".equals(forType)) {
                    contentFragment.setTitleCallback(new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            title = res;
                            titleBar.setTitle(title);
                        }

                        @Override
                        public boolean isShowError() {
                            return false;
                        }
                    });
                }
            } else {
                titleBar.setTitle(title);
            }

            //自定义右边的按钮
            if (!TextUtils.isEmpty(rightButtonTitle)) {
                // The extra right button opens right_button_url in a new WebViewActivity with
                // default flags; an empty url makes the tap do nothing.
                titleBar.addAction(new TitleBar.TitleBarAction2(rightButtonTitle) {
                    @Override
                    public void performAction(View v) {
                        if (!TextUtils.isEmpty(rightButtonUrl)) {
                            new IntentBuilder(WebViewActivity.this).url(rightButtonUrl).start();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected boolean isTitleVisible() {
        return showTitle;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setLeftImageResource(R.mipmap.ic_top_close);
    }

    @Override
    protected void initView() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        contentFragment = new WebViewFragment();
        trans.replace(R.id.content, contentFragment);
        trans.commit();
    }

    @Override
    protected boolean isGestureRequired() {
        return needGestureCheck;
    }

    @Override
    public void onBackPressed() {
        // The fragment first uses back for its own page history, and the activity closes only when
        // goBack reports nothing left to go back to.
        if (!contentFragment.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // These fields back requiresLogin, isGestureRequired and isTitleVisible, so they are
        // filled before super.onCreate runs.
        showTitle = getIntent().getBooleanExtra("is_show_title", true);
        needGestureCheck = getIntent().getBooleanExtra("need_gesture_check", false);
        needCheckLogin = getIntent().getBooleanExtra("need_check_login", true);
        super.onCreate(bundle);
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        super.onEvent(event);
        // Headers are rebuilt for the new account, the page is reloaded with them, and the article
        // state is fetched again.
        applyCustomHeaders();
        contentFragment.reload();
        loadArticleInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reruns the whole setup against getIntent().
        initData(null);
    }
}
