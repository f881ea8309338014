/*
 * A WebView that lets page JavaScript call native features through named bridge handlers. The
 * constructor registers every handler name. Host-supplied interfaces and the page's callbacks,
 * stored in functionMap by handler name, carry the results back. Payments go through one of two
 * SDKs and report through processPayResult. Activity results for file picking, camera, scanning
 * and the WebView file chooser arrive through PayCall and are sent to the matching stored
 * callback. The host must call setActivity first and forward its activity results to PayCall. The
 * overridden client setters keep the bridge's own clients installed and nest any other client
 * inside them.
 */
package mobile.wonders.octopus.webcontainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import cn.wd.checkout.api.CheckOut;
import cn.wd.checkout.api.WDPay;
import cn.wd.checkout.api.WDReqParams;

import com.google.gson.Gson;
import com.belvalin.yftpay.YFTPayClient;
import com.belvalin.yftpay.entities.PayEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import mobile.wonders.octopus.webcontainer.interfaces.ActionBarControllorInterface;
import mobile.wonders.octopus.webcontainer.interfaces.ClosePage;
import mobile.wonders.octopus.webcontainer.interfaces.OpenAppInterface;
import mobile.wonders.octopus.webcontainer.interfaces.PayCallInfoInterface;
import mobile.wonders.octopus.webcontainer.interfaces.PayCallbackInterface;
import mobile.wonders.octopus.webcontainer.interfaces.TitleSettingInterface;
import mobile.wonders.octopus.webcontainer.interfaces.UrlJudgeInterface;
import mobile.wonders.octopus.webcontainer.interfaces.UserInfoInterface;
import mobile.wonders.octopus.webcontainer.jsbridge.BridgeWebView;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.jsbridge.MainWebChromeClient;
import mobile.wonders.octopus.webcontainer.jsbridge.MainWebViewClient;
import mobile.wonders.octopus.webcontainer.po.BaseInfo;
import mobile.wonders.octopus.webcontainer.po.CloudPayInfo;
import mobile.wonders.octopus.webcontainer.po.FilePathInfo;
import mobile.wonders.octopus.webcontainer.po.ImageInfo;
import mobile.wonders.octopus.webcontainer.po.PayCallBackInfo;
import mobile.wonders.octopus.webcontainer.po.PayYFTInfo;
import mobile.wonders.octopus.webcontainer.po.QrcodeInfo;
import mobile.wonders.octopus.webcontainer.util.FileUtil2;
import mobile.wonders.octopus.webcontainer.util.ImageUtil;
import mobile.wonders.octopus.webcontainer.util.LogUtil;
import mobile.wonders.octopus.webcontainer.util.PayUtil;
import mobile.wonders.octopus.webcontainer.util.ShakeListener;

/**
 * 此类为JS交互容器类，注册了JS可调用的本地方法：
 * 获取本地文件、支付、获取地理位置、获取本地图片、拍照、获取二维码扫码信息、获取用户信息、
 * 判断是否安装指定应用、获取网络环境、判断操作系统、摇一摇、打开android应用等
 *
 * @see BridgeWebView
 * @see CallBackFunction
 */
public class WondersJsWebView extends BridgeWebView {
	public static final String TAG = WondersJsWebView.class.getSimpleName();
	/**
	 * Used for the package manager, both payment SDKs and path resolution in PayCall; it stays
	 * null until setActivity is called.
	 */
	Activity mActivity;
	public String userInfo;
	/**
	 * 按方法名保存的JS回调
	 */
	Map<String, CallBackFunction> functionMap = new HashMap<String, CallBackFunction>();

	/**
	 * One shared Gson instance serializes every reply bean and parses the payment parameter JSON
	 * sent by the page.
	 */
	Gson gson = new Gson();
	// 统一返回的JSON消息
	String nulInterface; // 接口为null时返回
	/**
	 * Built once in initWondersJsWebView, so handlers reuse the same JSON string instead of
	 * serializing a new BaseInfo on each call.
	 */
	String successMsg;
	String errorMsg;
	String networkType;
	/**
	 * 关闭页面的接口
	 */
	ClosePage closePageInterface;
	/**
	 * 页面title控制接口
	 */
	TitleSettingInterface mtitleSettingInterface;
	/**
	 * action bar控制接口
	 */
	ActionBarControllorInterface mActionBarControllorInterface;
	/**
	 * 支付回调接口
	 */
	private PayCallbackInterface mPayCallbackInterface;
	/**
	 * 用户信息设置接口
	 */
	UserInfoInterface mUserInfoInterface;
	/**
	 * url处理接口
	 */
	UrlJudgeInterface mUrlJudgeInterface;
	/**
	 * H5请求打开应用的接口
	 */
	OpenAppInterface mOpenAppInterface;

	/**
	 * 退出H5后返回的Url
	 */
	public String goBackUrl = null;

	// 定位信息
	Location location;
	/**
	 * Scratch state shared by the camera and chooser branches of PayCall; mBitmap is recycled
	 * after each use, so it holds no usable image between calls.
	 */
	private String imgStr;
	private Bitmap mBitmap;
	/**
	 * 手机摇一摇监听
	 */
	public ShakeListener shakeListener = null;

	public SensorManager sensorManager;
	/**
	 * 站点id
	 */
	String sId = null;
	/**
	 * APIid
	 */
	String apiId = null;
	/**
	 * 渠道号
	 */
	String channelId = null;

	/**
	 * Created lazily on the first PayCall when the host has not supplied one.
	 */
	private PayCallInfoInterface mPayCallInfoInterface;
	/**
	 * Held so that setWebChromeClient and setWebViewClient can nest other clients inside these
	 * bridge clients instead of replacing them.
	 */
	private MainWebChromeClient mainWebChromeClient;
	private MainWebViewClient mainWebViewClient;

	public WondersJsWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor ends in initWondersJsWebView, so the handlers are registered however
		// the view is created or inflated.
		initWondersJsWebView();
	}

	public WondersJsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWondersJsWebView();
	}

	public WondersJsWebView(Context context) {
		super(context);
		initWondersJsWebView();

	}

	private void initWondersJsWebView() {

		// The reply strings are built before any handler is registered, so a handler can use them
		// from its first call.
		nulInterface = gson.toJson(new BaseInfo("404", "接口为null"));
		successMsg = gson.toJson(new BaseInfo("200", "success"));
		errorMsg = gson.toJson(new BaseInfo("404", "failed"));
		// 注册关闭窗口功能
		registerHandler("closeWindow", new CloseWindowHandler(this));
		// The string is the name page JavaScript uses to call the handler, so renaming one breaks
		// existing pages; each handler gets this view to reach its fields and interfaces.
		registerHandler("hideActionBar", new HideActionBarHandler(this));
		registerHandler("showActionBar", new ShowActionBarHandler(this));
		registerHandler("hideTitleBar", new HideTitleBarHandler(this));
		registerHandler("showTitleBar", new ShowTitleBarHandler(this));
		registerHandler("setTitle", new SetTitleHandler(this));
		registerHandler("urlJumpControl", new UrlJumpHandler(this));
		registerHandler("getUserInfo", new GetUserInfoHandler(this));

		// 获取当前网络状态
		registerHandler("getNetworkStatus", new GetNetworkStatusHandler(this));
		// 拨打电话
		registerHandler("phoneCall", new PhoneCallHandler(this));
		// 打开指定Activity
		registerHandler("startTheActivity", new StartActivityHandler(this));

		// 永付通的支付
		registerHandler("payWithYFT", new PayHandler(this));
		// 获取当前位置坐标信息
		registerHandler("getLocation", new GetLocationHandler(this));
		// 获取本地文件
		registerHandler("getLocalFile", new GetLocalFileHandler(this));
		// 获取本地相册图片
		registerHandler("getLocalPicture", new GetLocalPictureHandler(this));
		// 打开相机拍照获取图片
		registerHandler("getPictureByCamera", new TakePictureHandler(this));

		// 获取当前用户信息
		registerHandler("getHDUserInfo", new GetHDUserInfoHandler(this));
		// 扫码获取条码信息
		registerHandler("getBarcode", new GetBarcodeHandler(this));

		// 判断app是否安装
		registerHandler("checkAppInstall", new CheckAppInstallHandler(this));
		// 检查操作系统
		registerHandler("checkOS", new CheckOSHandler(this));
		// 设置webview返回链接
		registerHandler("setGoBackUrl", new SetGoBackUrlHandler(this));
		// 开启摇一摇监听
		registerHandler("startShake", new StartShakeHandler(this));
		// 页面请求打开Android应用
		registerHandler("openApp", new OpenAppHandler(this));

	}


	/**
	 * Relies on getPackageInfo throwing NameNotFoundException for a package that is not installed;
	 * mActivity must already be set.
	 */
	final boolean isPkgInstalled(String str) {
		PackageInfo localPackageInfo;
		try {
			localPackageInfo = mActivity.getPackageManager().getPackageInfo(str,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			localPackageInfo = null;
		}
		// Returns true only when the lookup succeeded. For example, an unknown package name lands
		// in the catch, leaves null and gives false.
		return localPackageInfo != null;
	}

	/**
	 * 通过WDPay发起支付
	 * 
	 * @param data
	 *            支付参数json
	 */
	final void payWithTysyt(String data) {
		// The PayContext is passed to reqPayAsync as its result listener.
		PayContext payContext = new PayContext(this);
		CloudPayInfo cloudPayBean = null;
		if (data != null) {
			// Null data, and JSON that Gson parses to null, both leave cloudPayBean null and take
			// the parse-error reply below.
			cloudPayBean = gson.fromJson(data, CloudPayInfo.class);
		}

		if (cloudPayBean != null) {
			try {
				// The app id and secret come from the page's JSON and are set on CheckOut before
				// the request is made.
				CheckOut.setAppIdAndSecret(cloudPayBean.getAppid(),
						cloudPayBean.getAppsecret());
				WDReqParams.WDChannelTypes channelType = PayUtil.toChannelType(cloudPayBean
						.getChannel());// 支付方式
				long amount = PayUtil.parseAmount(cloudPayBean
						.getAmount()); // 支付金额
				WDPay.getInstance(mActivity).reqPayAsync(channelType,
						cloudPayBean.getSubmerno(), cloudPayBean.getTitle(),
						cloudPayBean.getGoodsdesc(), amount,
						cloudPayBean.getOrderno(),
						cloudPayBean.getOrderdesc(), null, payContext);
			} catch (Exception e) {
				e.printStackTrace();
				String callBackData = gson.toJson(new PayCallBackInfo(
						"fail", "支付启动异常", ""));
				// Passes false because this path never takes the payment lock.
				processPayResult(callBackData, false);
			}
		} else {
			String callBackData = gson.toJson(new PayCallBackInfo(
					"fail", "支付启动异常,参数解析错误", ""));
			processPayResult(callBackData, false);
		}
	}

	/**
	 * Starts a payment through YFTPayClient from the page's JSON and guards it with the lock in
	 * PayUtil.
	 */
	final void payWithYFT(String data) {

		PayYFTInfo yftPayBean = null;
		if (data != null) {
			yftPayBean = gson.fromJson(data, PayYFTInfo.class);
		}
		if (yftPayBean != null) {
			try {
				// While a payment holds the lock, a new call does nothing and sends no reply to
				// the page; the lock is released in processPayResult.
				if (!PayUtil.isPaying()) {
					PayUtil.lockPay();
					YFTPayClient.init(mActivity, yftPayBean.getKey(),
							yftPayBean.getAppid());
					// The response listener is registered before pay is called, so the result of
					// this payment reaches it.
					YFTPayClient.setOnResponse(new YftPayResponse(this));
					PayEntity payEntity = new PayEntity(
							yftPayBean.getOrderno(), yftPayBean.getAmount(),
							yftPayBean.getSubject(), yftPayBean.getBody(),
							yftPayBean.getDescription(),
							yftPayBean.getChannel(), yftPayBean.getOpenid());
					YFTPayClient.getInstance().pay(payEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				String callBackData = gson.toJson(new PayCallBackInfo(
						"fail", "支付启动异常", ""));
				// Passes true so processPayResult can release the lock taken above when there is
				// no host callback interface.
				processPayResult(callBackData, true);
			}
		} else {
			String callBackData = gson.toJson(new PayCallBackInfo(
					"fail", "支付启动异常,参数解析错误", ""));
			processPayResult(callBackData, true);
		}
	}

	/**
	 * 回调支付结果，未设置支付回调接口时由页面回调处理
	 * 
	 * @param res
	 *            支付结果json
	 * @param isYFTPay
	 *            是否为永付通支付，是则释放支付锁
	 */
	final void processPayResult(String res, boolean isYFTPay) {
		// When the host supplied a PayCallbackInterface, it gets the result and the page callback,
		// and this method does not release the payment lock on that path.
		if (mPayCallbackInterface != null) {
			mPayCallbackInterface.afterPay(res, functionMap.get("payWithYFT"));
		} else {
			if (isYFTPay) {
				PayUtil.unlockPay();
			}
			// Both payment methods reply through the callback stored under "payWithYFT", including
			// payments started by payWithTysyt.
			functionMap.get("payWithYFT").onCallBack(res);
		}
	}

	/**
	 * 处理Activity返回的结果并回调给页面
	 */
	public void PayCall(int requestCode, int resultCode, Intent data) {
		// Each result is first offered to the payment callback interface; only afterwards are the
		// request codes below matched.
		if (mPayCallInfoInterface == null) {
			mPayCallInfoInterface = new PayInfoCallback(this);
		}
		mPayCallInfoInterface.onPayBack(requestCode, resultCode, data);

		if (requestCode == 863001 || requestCode == 863006 || requestCode == 863002 || requestCode == 863003 || requestCode == 863004 || requestCode == 863105) {
			Uri fileuri = null;
			// fileuri stays null for a cancelled result or a missing intent, which leads each
			// branch to its failure reply.
			if (data != null && resultCode == Activity.RESULT_OK) {
				fileuri = data.getData();
			}
			switch (requestCode) {
			case 863002:// 获取本地文件回调
				if (fileuri != null) {
					File file = new File(FileUtil2.getPath(mActivity, fileuri));
					Uri uri = Uri.fromFile(file);
					FilePathInfo filePathBean = new FilePathInfo(
							"200", "success", uri.toString());
					String call = gson.toJson(filePathBean);
					functionMap.get("getLocalFile").onCallBack(call);
				} else {
					FilePathInfo filePathBean = new FilePathInfo(
							"404", "获取uri失败", "");
					String call = gson.toJson(filePathBean);
					functionMap.get("getLocalFile").onCallBack(call);
				}
				break;
			case 863003:// 打开相册回调
				if (fileuri != null) {
					File file = new File(FileUtil2.getPath(mActivity, fileuri));
					Uri uri = Uri.fromFile(file);
					FilePathInfo filePathBean = new FilePathInfo(
							"200", "success", uri.toString());
					String call = gson.toJson(filePathBean);
					functionMap.get("getLocalPicture").onCallBack(call);
				} else {
					FilePathInfo filePathBean = new FilePathInfo(
							"404", "获取uri失败", "");
					String call = gson.toJson(filePathBean);
					functionMap.get("getLocalPicture").onCallBack(call);
				}
				break;
			case 863004:// 开启相机拍照回调
				// When the result intent carries a URI, the image is taken from the "data" extra
				// of that intent.
				if (fileuri != null) { // 图片随返回数据带回
					mBitmap = (Bitmap) data.getExtras().get("data");
					imgStr = ImageUtil.bitmapToString(mBitmap);
					mBitmap.recycle();
					ImageInfo mBean = new ImageInfo(
							"200", "success", imgStr);
					String call = gson.toJson(mBean);
					functionMap.get("getPictureByCamera").onCallBack(call);
				} else if (fileUri != null) { // 图片保存在拍照前指定的文件中
					File f = new File(URI.create(fileUri.toString()));
					if (!f.exists()) {
						ImageInfo mBean = new ImageInfo(
								"404", "文件不存在！",
								"");
						String datacall = gson.toJson(mBean);
						functionMap.get("getPictureByCamera").onCallBack(
								datacall);
						break;
					}

					// 图片缩小，防止传递过大
					BitmapFactory.Options bfOptions = new BitmapFactory.Options();
					// Decodes at a quarter of the width and height. For example, a 4000×3000 photo
					// becomes 1000×750, which is one sixteenth of the pixels.
					bfOptions.inSampleSize = 4;

					int degree = ImageUtil.readPictureDegree(f.getAbsolutePath());

					mBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
							bfOptions);
					// Rotates by the orientation angle read from the file, so the page gets the
					// image the right way up.
					if (degree > 0) {
						mBitmap = ImageUtil.rotateBitmap(mBitmap, degree);
					}

					imgStr = ImageUtil.bitmapToString(mBitmap);
					// Recycled once it has been turned into a string, because only imgStr is sent
					// to the page.
					mBitmap.recycle();
					ImageInfo mBean = new ImageInfo(
							"200", "success", imgStr);
					String call = gson.toJson(mBean);
					functionMap.get("getPictureByCamera").onCallBack(call);
				} else {
					ImageInfo mBean = new ImageInfo(
							"404", "获取uri失败", "");
					String call = gson.toJson(mBean);
					functionMap.get("getPictureByCamera").onCallBack(call);
				}
				break;
			case 863105:// 扫码回调
				// Only RESULT_OK and RESULT_CANCELED get a reply; any other result code leaves the
				// page callback uncalled.
				if (resultCode == Activity.RESULT_OK) {
					String barCode = data.getStringExtra("scan_result");
					QrcodeInfo mBean = new QrcodeInfo(
							"200", "扫描成功", barCode);
					String datacall = gson.toJson(mBean);
					functionMap.get("getBarcode").onCallBack(datacall);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					QrcodeInfo mBean = new QrcodeInfo(
							"404", "扫描失败", "");
					String datacall = gson.toJson(mBean);
					functionMap.get("getBarcode").onCallBack(datacall);
				}
				break;
			case 863006:// Android 5.0及以上的文件选择回调
				// An early return here also skips the fileUri reset at the end of the method.
				if (mFilePathCallback == null) {
					return;
				}
				Uri[] results = null;
				if (fileuri != null) {
					// content: URIs are turned into file URIs through their resolved path before
					// being handed to the chooser callback.
					if (fileuri.toString().startsWith("content:/")) {// 处理文件选择器/下载产生的URI为content的情况
						File file = new File(FileUtil2.getPath(
								mActivity, fileuri));
						fileuri = Uri.fromFile(file);
					}
					results = new Uri[] { fileuri };
				} else if (fileUri != null) {
					// 使用拍照前指定的文件
					results = new Uri[] { fileUri };
					fileuri = fileUri;

					// If the photo file is missing, results still holds the URI, but fileuri
					// becomes null, so only the rotation step below is skipped.
					if (!new File(URI.create(fileuri.toString())).exists()) {
						LogUtil.e(TAG,
								"FILECHOOSER_RESULTCODE_ANDROID5:fileUri null");
						fileuri = null;
					}
				}

				if (fileuri != null) {
					// 按exif方向角旋转图片并覆盖保存
					int degree = ImageUtil.readPictureDegree(new File(FileUtil2.getPath(
							mActivity, fileuri)).getAbsolutePath());
					// The file is rewritten only when rotation is needed: it is decoded at full
					// size, rotated, deleted and saved again as JPEG at quality 100 under the same
					// path.
					if (degree > 0) {
						mBitmap = BitmapFactory
								.decodeFile(new File(FileUtil2
										.getPath(mActivity,
												fileuri)).getAbsolutePath());

						mBitmap = ImageUtil.rotateBitmap(mBitmap,
								degree);

						File toFile = new File(FileUtil2.getPath(
								mActivity, fileuri));
						if (toFile.exists()) {
							// The old file is deleted first, so the rotated image replaces it at
							// the same path.
							toFile.delete();
						}

						FileOutputStream fos;
						try {
							fos = new FileOutputStream(toFile);
							mBitmap.compress(
									Bitmap.CompressFormat.JPEG, 100,
									fos);
							fos.flush();
							fos.close();
							LogUtil.i(
									WondersJsWebView.class
											.getName(),
									"cam图片被旋转，已修复并保存");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (mBitmap != null) {
								mBitmap.recycle();
							}
						}

					}
				}

				// The callback gets null when nothing was chosen; it is then cleared so that a
				// later chooser request can store a new one.
				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;
				break;
			case 863001:// Android 5.0以下的文件选择回调
				// An early return here also skips the fileUri reset at the end of the method.
				if (mUploadMessage == null) {
					return;
				}
				if (fileuri != null) {
					if (fileuri.toString().startsWith("content:/")) {// 处理文件选择器/下载产生的URI为content的情况
						fileuri = Uri.fromFile(new File(FileUtil2.getPath(
								mActivity, fileuri)));
					}
				} else if (fileUri != null) {
					// 使用拍照前指定的文件
					fileuri = fileUri;
					if (!new File(URI.create(fileuri.toString())).exists()) {
						fileuri = null;
					}
				}

				if (fileuri != null) {
					// 按exif方向角旋转图片并覆盖保存
					int degree = ImageUtil.readPictureDegree(new File(FileUtil2.getPath(
							mActivity, fileuri)).getAbsolutePath());
					if (degree > 0) {
						mBitmap = BitmapFactory
								.decodeFile(new File(FileUtil2
										.getPath(mActivity,
												fileuri)).getAbsolutePath());

						mBitmap = ImageUtil.rotateBitmap(mBitmap,
								degree);

						File toFile = new File(FileUtil2.getPath(
								mActivity, fileuri));
						if (toFile.exists()) {
							toFile.delete();
						}

						FileOutputStream fos;
						try {
							fos = new FileOutputStream(toFile);
							mBitmap.compress(
									Bitmap.CompressFormat.JPEG, 100,
									fos);
							fos.flush();
							fos.close();
							LogUtil.i(
									WondersJsWebView.class
											.getName(),
									"cam图片被旋转，已修复并保存");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (mBitmap != null) {
								mBitmap.recycle();
							}
						}
					}
				}

				// A null value tells the WebView the selection was cancelled; the callback is then
				// cleared for the next request.
				mUploadMessage.onReceiveValue(fileuri);
				mUploadMessage = null;
				break;
			}

			// Cleared after every handled request code, so a later result cannot reuse an old
			// camera file.
			fileUri = null;
		}
	}

	/**
	 * Each add method replaces the interface set before it; processPayResult falls back to the
	 * page callback while the pay interface is null.
	 */
	public void addBarProcessorInterface(
			ActionBarControllorInterface barProcessorInterface) {
		mActionBarControllorInterface = barProcessorInterface;
	}

	public void addClosePageInterface(ClosePage closePageInterface) {
		this.closePageInterface = closePageInterface;
	}

	public void addOpenAppInterface(OpenAppInterface openAppInterface) {
		this.mOpenAppInterface = openAppInterface;
	}

	public void addPayCallbackInterface(PayCallbackInterface payCallbackInterface) {
		mPayCallbackInterface = payCallbackInterface;
	}

	public void addTitleSettingInterface(
			TitleSettingInterface titleSettingInterface) {
		mtitleSettingInterface = titleSettingInterface;
	}

	public void addUrlJudgeInterface(UrlJudgeInterface urlJudgeInterface) {
		mUrlJudgeInterface = urlJudgeInterface;
	}

	public void addUserInfoInterface(UserInfoInterface userInfoInterface) {
		mUserInfoInterface = userInfoInterface;
	}

	/**
	 * Must be called before page JavaScript reaches a handler or result path that uses mActivity.
	 */
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * These ids are only stored here.
	 */
	public void setHDChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setHDapiId(String apiId) {
		this.apiId = apiId;
	}

	public void setHDsId(String sId) {
		this.sId = sId;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// The class name is compared exactly, ignoring case, so a subclass of MainWebChromeClient
		// takes the else branch.
		if (client.getClass().getName()
				.equalsIgnoreCase(MainWebChromeClient.class.getName())) {
			mainWebChromeClient = (MainWebChromeClient) client;
			super.setWebChromeClient(client);
		} else {
			// Requires a MainWebChromeClient to have been set first; until then
			// mainWebChromeClient is null.
			mainWebChromeClient.webChromeClient = client;
		}
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		if (client.getClass().getName()
				.equalsIgnoreCase(MainWebViewClient.class.getName())) {
			mainWebViewClient = (MainWebViewClient) client;
			super.setWebViewClient(client);
		} else if (mainWebViewClient != null) {
			mainWebViewClient.webViewClient = client;
		}
	}
}
