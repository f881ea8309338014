/*
 * A LinearLayout that hosts a WondersJsWebView with a loading overlay, an error text and a
 * tap-to-reload area, and loads a remote service into it. A caller first runs initWebContainer,
 * which inflates and wires the views and stores the channel and key in the static headerInfo.
 * loadService then records the service and api ids and starts a RemoteDataLoader, which loads the
 * returned URL or reports an error through the callback or showDialog. The dialog's retry button
 * reruns the loader with the saved ids.
 */
package mobile.wonders.octopus.webcontainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobile.wonders.octopus.webcontainer.interfaces.LoadServiceCallBackInterface;
import mobile.wonders.octopus.webcontainer.interfaces.UserInfoInterface;
import mobile.wonders.octopus.webcontainer.po.HeaderInfo;
import mobile.wonders.octopus.webcontainer.po.RemoteDataInfo;
import mobile.wonders.octopus.webcontainer.util.LogUtil;
import com.garlator.dyrz.utils.MResource;

public class WondersWebContainer extends LinearLayout
{
    private static final String TAG               = WondersWebContainer.class.getSimpleName();
    private LayoutInflater      inflater;
    public WondersJsWebView     mWebview;
    private LinearLayout        mainLayout;
    /**
     * Built on the first showDialog and reused; later calls only change its message.
     */
    private AlertDialog         dialog            = null;
    com.google.gson.Gson        gson;
    /**
     * The parsed service description and, below, the raw response; RemoteDataLoader writes both,
     * and they persist between loads.
     */
    RemoteDataInfo              dataInfo;
    String                      returnDataUrl;
    LinearLayout                layoutAlert;
    LinearLayout                layoutProgress;
    TextView                    textProgress;
    Activity                    mActivity;

    LoadServiceCallBackInterface mLoadServiceCallBackInterface       = null;
    /**
     * Static, so the last initWebContainer call with both values sets it for every container.
     * loadService starts no loader while it is null.
     */
    public static HeaderInfo              headerInfo        = null;
    /**
     * Ids from the last loadService call, reused by the dialog's retry.
     */
    String                      mSid;
    String                      mApiid;
    /**
     * Static page-state flag shared by every container: set when a page finishes, cleared on a
     * load error, read when a page starts.
     */
    static boolean              hideFlag          = false;

    /**
     * The constructors only build the view; nothing is inflated or wired until initWebContainer
     * runs.
     */
    public WondersWebContainer(Context context)
    {
        super(context);

    }

    public WondersWebContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
     
    }

    public WondersWebContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    

    }

    /**
     * Must run after mActivity is set, because initAnim and setEvent read it. It inflates
     * view_wdwebview through MResource name lookups and then finds the WebView and overlays that
     * the later steps use.
     */
    private void init(Context mContext)
    {
        gson = new com.google.gson.Gson();
        inflater = LayoutInflater.from(mContext);
        mainLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext,
                "layout", "view_wdwebview"), null);
        WondersWebContainer.this.addView(mainLayout, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        WondersWebContainer.this.invalidate();
        WondersWebContainer.this.mWebview = (WondersJsWebView) mainLayout.findViewById(MResource
            .getIdByName(mContext, "id", "wdWebview"));
        layoutProgress = (LinearLayout) mainLayout.findViewById(MResource.getIdByName(mContext,
                "id", "layoutProgress"));
        layoutProgress.setVisibility(View.GONE);
        layoutAlert = (LinearLayout) mainLayout.findViewById(MResource.getIdByName(mContext,
                "id", "layoutAlert"));
        textProgress = (TextView) mainLayout.findViewById(MResource.getIdByName(mContext,
                "id", "textProgress"));
        // The views must be found before the animation and listeners are attached.
        initAnim();
        setEvent();

    }
    
    private void initAnim()
    {

        ImageView imageView = (ImageView) this.findViewById(MResource.getIdByName(this
            .getContext(), "id", "imgProgress"));
        imageView.startAnimation(AnimationUtils.loadAnimation(mActivity, MResource.getIdByName(
            mActivity, "anim", "animation_customdialog")));
    }

    private void setEvent()
    {

        if (mActivity != null)
        {
            mWebview.setActivity(mActivity);
        }
        // Installs page handlers that drive layoutProgress and textProgress. They follow the same
        // flag pattern as ControllerWebViewClient, but against this container's views.
        mWebview.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                layoutProgress.setVisibility(View.GONE);
                hideFlag = true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // The error text is hidden only if the last load finished; after an error it stays
                // visible while the retry loads.
                if (hideFlag)
                {
                    textProgress.setVisibility(View.GONE);
                }
                showProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                layoutProgress.setVisibility(View.GONE);

                // 清空出错页面的内容
                view.stopLoading();
                view.clearView();
                String errorHtml = "";
                // Overwrites the failed page's body by script so the WebView's built-in error page
                // does not stay on screen.
                view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
                LogUtil.e("WondersJsController", "onReceivedError");
                hideFlag = false;
                textProgress.setVisibility(View.VISIBLE);
                textProgress.setText("网络请求错误，请稍后重试！");

            }

        });
        // Progress and title events are ignored, so this container shows neither a percentage nor
        // page titles.
        mWebview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {

            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);

            }

        });
        layoutAlert.setOnClickListener(new OnClickListener()
        {

            @Override
			public void onClick(View v)
            {
                mWebview.reload();
            }
        });
    }

    /**
     * 显示刷新按钮
     */
    final void showAlert()
    {
        // Shows the reload area and hides the loading overlay; each change is made only if needed,
        // so repeated calls change nothing.
        LogUtil.e("alertStatus", String.valueOf(layoutAlert.getVisibility() == View.VISIBLE));
        if (layoutAlert.getVisibility() != View.VISIBLE)
        {
            layoutAlert.setVisibility(View.VISIBLE);
        }
        if (layoutProgress.getVisibility() == View.VISIBLE)
        {
            layoutProgress.setVisibility(View.GONE);
        }

    }

    /**
     * 显示带重试按钮的提示对话框
     * 
     * @param message
     *            提示信息
     */
    final void showDialog(String message)
    {

        // The dialog is built from mActivity, so initWebContainer must have run before the first
        // call.
        if (dialog == null)
        {
            dialog = new AlertDialog.Builder(mActivity).setTitle("提示").setMessage(message)
                .setPositiveButton("重试", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                        // Retry starts a new loader with the static headerInfo and the ids from
                        // the last loadService; e.g. after loadService("s1", "a1"), retry requests
                        // s1 and a1 again.
                        new RemoteDataLoader(WondersWebContainer.this, headerInfo.getChannelid(),
                            headerInfo.getAppkey(), mSid, mApiid).execute();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                        dialogInterface.dismiss();

                    }
                }).create();
        }
        dialog.setMessage(message);
        dialog.show();
        

    }

    final void showProgress()
    {

        // This only makes the overlay visible; page finish, load errors and showAlert hide it.
        if (layoutProgress.getVisibility() != View.VISIBLE)
        {
            layoutProgress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化组件
     * 
     * @param activity
     *            Activity 实例
     * @param channelId
     *            渠道标识
     * @param appKey
     *            渠道密钥
     * @param userInfoInterface
     *            与业务系统的用户信息接口
     */
    public void initWebContainer(Activity activity, String channelId, String appKey,
        UserInfoInterface userInfoInterface)
    {
        // The activity must be stored before init, since initAnim and setEvent read mActivity.
        mActivity = activity;
        init(activity);
        if (userInfoInterface != null)
        {
            this.mWebview.addUserInfoInterface(userInfoInterface);
        }
        else
        {
            LogUtil.e(TAG, "用户接口为空");
        }

        // If either value is null, headerInfo is left as it was, possibly null, and only a toast
        // reports it.
        if (channelId != null && appKey != null)
        {
            headerInfo = new HeaderInfo(channelId, appKey);
            this.mWebview.setHDChannelId(channelId);// 设置头文件

        }
        else
        {
            Toast.makeText(activity, "初始化失败，channelid和appkey不能为空！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 加载服务
     * 
     * @param sId
     *            服务id
     * @param apiId
     *            apiId
     */
    public void loadService(String sId, String apiId)
    {
        // The ids are stored and handed to the WebView first; the loader then runs only if
        // headerInfo is set, and otherwise the call ends silently.
        if (sId != null && apiId != null)
        {
            mSid = sId;
            mApiid = apiId;
            mWebview.setHDsId(mSid);
            mWebview.setHDapiId(apiId);
            if (headerInfo != null)
            {
                new RemoteDataLoader(this, headerInfo.getChannelid(), headerInfo.getAppkey(), sId,
                    apiId).execute();
            }
        }
        else
        {
            Toast.makeText(mActivity, "加载服务失败，serviceId或者apiId为空！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 设置加载服务的回调接口
     * 
     * @param back
     *            回调接口
     */
    public void setLoadServiceCallBack(LoadServiceCallBackInterface back)
    {
    	// With no callback set, load errors open the retry dialog instead.
    	mLoadServiceCallBackInterface = back;
    }
    
}
