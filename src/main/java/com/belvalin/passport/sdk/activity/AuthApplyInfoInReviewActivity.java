/*
 * Shows a submitted identity application read-only: the ID number and name from the launching
 * intent fill two disabled fields, while a background thread asks the server for the stored
 * certification image. The thread posts the raw reply to uiHandler on the main thread, which
 * passes it to doAfterGetCertificationImage; that method parses the JSON, decodes the Base64 image
 * through getDrawableFromInfo and replaces the introduction text with the picture. Views are
 * looked up by resource name at runtime, and the submit and back controls both close the screen.
 */
package com.belvalin.passport.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.Logger;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * 已提交好申请，展示身份证号、图片和申请人的界面
 */
public class AuthApplyInfoInReviewActivity extends BaseActivity  {
	private ImageView mBackButton;
	private EditText et_idCard;
	private EditText et_realName;
	private Button btnNext_submitApply;
	private TextView tv_introduce;
	private ImageView iv_img;
	private ImageView popBackButton;
	private String url;
	private String userId;
	private Button btn_capture;
	private LinearLayout ll_applyInfo;
	private Bitmap idCardBit;
	private Button btn_example;//拍照示例按钮
	PopupWindow pop;//认证流程示例图
	private View view;//弹窗示例图  
	private String cloudOauthToken;
	private String idcard;//身份证号码
	private String realname;//真实姓名
	private String token;
	private final int REQUEST_CODE = 100;


    /**
     * 显示已提交申请信息界面
     * @param savedInstanceState
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and ids are resolved by name through getIdentifier, so a renamed resource is
		// only noticed at runtime when the screen opens.
		setContentView(getResources().getIdentifier(
				"activity_inreview_auth_applyinfo", "layout", getPackageName()));
		
		view = LayoutInflater.from(this).inflate(getResources().getIdentifier("pop_example_img", "layout", getPackageName()), null);//弹窗显示  认证流程示例图
		// Uses the same btn_view_back id as mBackButton, so both fields point at one view.
		popBackButton = (ImageView) findViewById(getResources().getIdentifier("btn_view_back", "id", getPackageName()));//返回箭头
		
		if (getIntent()!=null) {
			idcard=getIntent().getStringExtra("idcard");
			realname=getIntent().getStringExtra("name");
			userId = getIntent().getStringExtra("userId");
			cloudOauthToken = getIntent().getStringExtra("cloudOauthToken");
		}
		// Started before findViews, yet the views are ready in time: the reply arrives through
		// uiHandler on the main thread, which cannot process it until onCreate has returned.
		getCertificationImage(this, cloudOauthToken, userId);
		findViews();//获取控件
		setViews();//设置监听器        
	}

    /**
     * 查找布局相应的控件，并设置监听
     */
    private void findViews(){
        btnNext_submitApply = (Button) findViewById(getResources().getIdentifier("btnNext_submitApply", "id", getPackageName()));
        tv_introduce = (TextView) findViewById(getResources().getIdentifier("tv_introduce", "id", getPackageName()));
        iv_img = (ImageView) findViewById(getResources().getIdentifier("iv_img", "id", getPackageName()));
        et_idCard  = (EditText) findViewById(getResources().getIdentifier("et_idCard", "id", getPackageName()));
        btn_capture = (Button) findViewById(getResources().getIdentifier("btn_capture", "id", getPackageName()));
        btn_example = (Button) findViewById(getResources().getIdentifier("btn_example", "id", getPackageName()));//显示示例图的按钮
        et_realName  = (EditText) findViewById(getResources().getIdentifier("et_realName", "id", getPackageName()));
        mBackButton = (ImageView) findViewById(getResources().getIdentifier("btn_view_back", "id", getPackageName()));
        ll_applyInfo = (LinearLayout) findViewById(getResources().getIdentifier("ll_applyInfo", "id", getPackageName()));
		//自定义提交事件
		btnNext_submitApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			   // Nothing is sent again; the button only closes the screen.
			   finish();//直接退出此界面
			}
		});
    }

    /**
     * 在后台线程中请求认证图片，结果交给uiHandler处理
     */
    private void getCertificationImage(Context context,final String cloudOauthToken,final String userId) {

        new Thread() {
            @Override
            public void run() {
				// The blocking request runs on this plain thread, and its string result, possibly
				// null, is passed untouched in message.obj so parsing and view updates happen on
				// the main thread.
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userid", userId);
				paramsMap.put("cloudToken", cloudOauthToken);
				String result = ServerRequests.validateRealImage(context, paramsMap);
                Message message = uiHandler.obtainMessage(0);
                message.obj = result;
                message.sendToTarget();
            }
        }.start();
    }

    /**
     * 填充申请信息并设置为不可编辑，设置监听器
     */
    private void setViews(){
       et_idCard.setText(idcard);
       et_realName.setText(realname);
       et_idCard.setEnabled(false);
       et_realName.setEnabled(false);

        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
			}
		});
		//示例弹窗的返回
        popBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
			}
		});
        // Registered after popBackButton's listener on the same view, so this one replaces it and
        // a tap on the back arrow finishes the activity.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

    }


    @Override
	protected void onDestroy() {
		// The thread pool is shut down in BaseActivity.onDestroy; the image thread started here is
		// not part of that pool.
		super.onDestroy();
	}


    /**
     * 服务器返回的图片的数据
     * @param msg 服务器返回的数据
     */
    final void doAfterGetCertificationImage(Message msg) {
        // Any exception raised while parsing or displaying is caught and ignored, leaving the
        // introduction text in place.
        try {
            // A missing reply, or a parse result of null below, shows the generic network tip and
            // stops.
            if (msg.obj == null) {
                this.toast.showToast(this, getString(this.getResources().getIdentifier(
						"sdk_network_tip", "string", getPackageName())));
                return;
            }
            String strResponse = (String) msg.obj;
            Logger.logVerbose("获取图片结果为:" + strResponse);
            JSONObject jsonResponse = JSONObject.parseObject(strResponse);
            if (jsonResponse == null) {
                this.toast.showToast(this,
						getString(this.getResources().getIdentifier(
								"sdk_network_tip", "string", getPackageName())));
                return;
            }
            // Success needs a code equal to 200 after trimming, so {"code":" 200
            // ","data":"{\"img\":\"...\"}"} passes; any other code shows the server's msg if
            // present, otherwise nothing.
            if (jsonResponse.containsKey("code") && jsonResponse.getString("code").trim().equals("200")) {
                if (jsonResponse.containsKey("data")) {
                    // data is read as text and parsed a second time, and img is looked up in that
                    // nested object; a missing img leaves the screen unchanged.
                    String strData = jsonResponse.getString("data");
                    Logger.logVerbose("data:" + strData);
                    JSONObject jsonData = JSONObject.parseObject(strData);
                    if (jsonData.containsKey("img")) {
                        String strBase64 = jsonData.getString("img");
                        BitmapDrawable drawable = getDrawableFromInfo(strBase64);
                        Logger.logVerbose("drawable:" + drawable);

                        // Only a successful decode hides the introduction and reveals the image
                        // view.
                        if (drawable != null) {
							tv_introduce.setVisibility(View.GONE);
							iv_img.setVisibility(View.VISIBLE); // 显示图片数据
							iv_img.setImageDrawable(drawable);
                        }
                    }
                }
            } else if (jsonResponse.containsKey("msg")) {
                this.toast.showToast(this, jsonResponse.getString("msg"));
            }
        } catch (Exception e) {

        }
    }

    /**
     *
     * @param strBase64 图片数据
     * @return BitmapDrawable
     */
    private BitmapDrawable getDrawableFromInfo(String strBase64) {
        // Returns null for a null string or when Base64.decode rejects the text; otherwise the
        // decoded bytes are wrapped in a stream for BitmapDrawable to decode.
        if (strBase64 != null) {
            byte[] byteBase64 = null;
            try {
                byteBase64 = Base64.decode(strBase64, Base64.DEFAULT);
            } catch (Exception ex) {

            }
            if (byteBase64 != null) {
                ByteArrayInputStream buf = new ByteArrayInputStream(byteBase64);
                try {
                    return new BitmapDrawable(buf);
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /**
     * 异步处理消息
     */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// 获取认证图片
			case 0:
				doAfterGetCertificationImage(msg);
				break;
			}
		}
	};
}
