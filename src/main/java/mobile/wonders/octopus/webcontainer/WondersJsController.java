/*
 * Hosts a web page in an activity whose JavaScript bridge gets host-app callbacks, and handles
 * back navigation and dialogs for that page. Callers register callback implementations through the
 * static setters before starting the activity. onCreate reads the target URL from the launching
 * intent's extras. It then moves the pending static callbacks into instance fields, attaches them
 * to the web view and starts the load. Only after that are the other views bound and the listeners
 * and web clients wired.
 */
package mobile.wonders.octopus.webcontainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import mobile.wonders.octopus.webcontainer.interfaces.CookieSettingInterface;
import mobile.wonders.octopus.webcontainer.interfaces.OpenAppInterface;
import mobile.wonders.octopus.webcontainer.interfaces.PayCallbackInterface;
import mobile.wonders.octopus.webcontainer.interfaces.UserInfoInterface;
import mobile.wonders.octopus.webcontainer.util.LogUtil;
import com.garlator.dyrz.utils.MResource;

/**
 * The static callback fields act as a one-shot handoff from the setters to the next instance that
 * runs initWebContainer.
 */
public class WondersJsController extends Activity {
    public static final String KEY_LOADURL = "loadurl";
    private static final String TAG = "WondersJsController";
    private static CookieSettingInterface cookieSettingInterface;
    private static OpenAppInterface openAppInterface;
    private static PayCallbackInterface payCallbackInterface;
    private static UserInfoInterface userInfoInterface;
    private String backUrl;
    private Bundle bundle;
    private ImageView imgAbout;
    private ImageView imgClose;
    private String loadUrl;
    CookieSettingInterface mCookieSettingInterface;
    private OpenAppInterface mOpenAppInterface;
    private PayCallbackInterface mPayCallbackInterface;
    private UserInfoInterface mUserInfoInterface;
    WondersJsWebView mWebview;
    ProgressBar progressBar;
    TextView txtErrorPage;
    TextView txtTitle;
    /**
     * Package-visible flag that nothing in this class reads or writes beyond its initial false.
     */
    static boolean needHide = false;
    /**
     * Holds the last dialog built by showAlert so a new alert can dismiss the previous one first.
     */
    private AlertDialog alertDialog = null;

    /**
     * User-info and open-app callbacks are attached only as a pair: if either is null, neither is
     * added and an error is logged and toasted. The pay callback is optional. The close-page and
     * title listeners are added in every case.
     */
    private void addInterface() {
        if (this.mUserInfoInterface != null && this.mOpenAppInterface != null) {
            this.mWebview.addUserInfoInterface(this.mUserInfoInterface);
            this.mWebview.addOpenAppInterface(this.mOpenAppInterface);
        } else {
            LogUtil.e(TAG, "初始化接口未实现！用户信息或者跳转接口");
            Toast.makeText(this, "初始化接口未实现！", Toast.LENGTH_SHORT).show();
        }
        if (this.mPayCallbackInterface != null) {
            this.mWebview.addPayCallbackInterface(this.mPayCallbackInterface);
        }
        this.mWebview.addClosePageInterface(new ClosePageListener(this));
        this.mWebview.addTitleSettingInterface(new TitleSettingListener(this));
    }

    private void initWebContainer() {
        // Statically registered interfaces are handed over to this instance once and then cleared
        if (userInfoInterface != null) {
            this.mUserInfoInterface = userInfoInterface;
            userInfoInterface = null;
        }
        if (openAppInterface != null) {
            this.mOpenAppInterface = openAppInterface;
            openAppInterface = null;
        }
        if (cookieSettingInterface != null) {
            this.mCookieSettingInterface = cookieSettingInterface;
            cookieSettingInterface = null;
        }
        if (payCallbackInterface != null) {
            this.mPayCallbackInterface = payCallbackInterface;
            payCallbackInterface = null;
        }
        // This must follow setContentView in onCreate, or the lookup finds no web view and the
        // calls below fail on null.
        this.mWebview = (WondersJsWebView) findViewById(MResource.getIdByName(this, "id", "wdWebview"));
        this.mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.mWebview.setActivity(this);
        addInterface();
        // With no "loadurl" extra, the page stays blank but the callbacks are still attached.
        if (this.loadUrl != null) {
            this.mWebview.loadUrl(this.loadUrl);
        }
    }

    public static void setCookieSettingInterface(CookieSettingInterface cookieSettingInterface) {
        WondersJsController.cookieSettingInterface = cookieSettingInterface;
    }

    /**
     * Relies on setView having filled the view fields; called before it, each setOnClickListener
     * would fail on null.
     */
    private void setEvent() {
        this.imgClose.setOnClickListener(new CloseButtonListener(this));
        this.imgAbout.setOnClickListener(new AboutButtonListener(this));
        this.txtErrorPage.setOnClickListener(new ReloadClickListener(this));
        this.mWebview.setWebChromeClient(new ProgressChromeClient(this));
        this.mWebview.setWebViewClient(new ControllerWebViewClient(this));
    }

    public static void setOpenAppInterface(OpenAppInterface openAppInterface) {
        WondersJsController.openAppInterface = openAppInterface;
    }

    public static void setPayCallbackInterface(PayCallbackInterface payCallbackInterface) {
        WondersJsController.payCallbackInterface = payCallbackInterface;
    }

    public static void setUserInfoInterface(UserInfoInterface userInfoInterface) {
        WondersJsController.userInfoInterface = userInfoInterface;
    }

    private void setView() {
        this.txtErrorPage = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_error_page"));
        this.txtTitle = (TextView) findViewById(MResource.getIdByName(this, "id", "txt_title"));
        this.imgClose = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_close"));
        this.imgAbout = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_about"));
        this.progressBar = (ProgressBar) findViewById(MResource.getIdByName(this, "id", "progressBar"));
    }

    /**
     * The first argument becomes the dialog title, the second its body text and the third the
     * positive button label.
     */
    final void showAlert(String message, String bindUrl, String bindSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message).setMessage(bindUrl).setCancelable(true);
        builder.setPositiveButton(bindSuccess, new AlertPositiveListener(this));
        builder.setNegativeButton("取消", new AlertNegativeListener(this));
        // Dismissing before replacing the reference keeps an older dialog from staying on screen
        // untracked.
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
        this.alertDialog = builder.create();
        if (!this.alertDialog.isShowing()) {
            this.alertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is passed to the web view after the
        // default handling.
        this.mWebview.PayCall(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The web view's goBackUrl decides the back action. Null or "" means use page history, or
        // default back handling once history is empty. "close" (any case) finishes the activity.
        // Any other value is loaded as a URL.
        this.backUrl = this.mWebview.goBackUrl;
        if (this.backUrl == null || this.backUrl.equalsIgnoreCase("")) {
            if (this.mWebview.canGoBack()) {
                this.mWebview.goBack();
                return;
            } else {
                super.onBackPressed();
                return;
            }
        }
        if (this.backUrl.equalsIgnoreCase("close")) {
            finish();
            return;
        }
        this.mWebview.loadUrl(this.backUrl);
        // Resetting to "" means a second back press falls through to normal history navigation.
        // For example, a goBackUrl of "/home" is loaded once, and the next press goes back in
        // history.
        this.mWebview.goBackUrl = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "wondersjscontroller_activity"));
        this.bundle = getIntent().getExtras();
        // A launch without extras leaves loadUrl null, so initWebContainer skips loading.
        this.loadUrl = this.bundle != null ? this.bundle.getString(KEY_LOADURL) : null;
        // The load starts here, before setEvent attaches the chrome and web view clients to the
        // web view.
        initWebContainer();
        setView();
        setEvent();
    }
}
