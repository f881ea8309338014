/*
 * Shows an identity-verification screen in which the name and ID number come from the launching
 * intent and are locked, and the user adds an ID photo by choosing or taking one in
 * ChoosePhotoActivity. onActivityResult decodes that photo at reduced size, turns it upright from
 * its EXIF orientation and stores its path in url and the image in idCardBit. The submit button
 * reads those two fields, shrinks the image, encodes it as PNG and passes it with the text fields
 * to userAuth. userAuth runs ServerRequests.submitRealNameInfo on the thread pool, and the reply
 * comes back as message 0 through UIHandler to doAfterUserAuth, which reports a code of 200 to
 * IdPhotoCertification or shows the server's message.
 */
package com.belvalin.passport.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.passport.sdk.auth.WDPassAuth;
import com.belvalin.passport.sdk.certification.IdPhotoCertification;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.ActivityHandler;
import com.belvalin.passport.sdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class AuthApplyInfoActivity extends BaseActivity {

    private Button btn_other;
    private Button btn_capture;
    Button btnNext_submitApply;
    private Button btn_example;
    private ProgressDialog mProgressDialog;
    private ImageView mBackButton;
    private EditText et_realName;
    private EditText et_idCard;
    private ImageView iv_img;
    private TextView tv_introduce;
    LinearLayout ll_applyInfo;
    View view;
    PopupWindow pop;

    /**
     * REQUEST_CODE is passed to startActivityForResult, but onActivityResult branches only on the
     * two result codes. 300 carries a camera file path under "url", and 400 carries a picked image
     * under "mUri" plus its path under "url".
     */
    private final int REQUEST_CODE = 100;
    private final int RESULT_CODE_TAKE_PHOTO = 300;
    private final int RESULT_CODE_PICK_PHOTO = 400;
    private String imgUrl;

    String idcard;
    String token;
    String realname;
    private ImageView popBackButton;
    /**
     * Holds the upright bitmap from the last photo result. On submit it is replaced by its shrunk
     * copy.
     */
    Bitmap idCardBit;
    /**
     * Holds the path from the last photo result. Submit refuses while it is null or blank, and a
     * picked image that cannot be opened resets it to null.
     */
    String url;
    String userId;
    String mobile;

    /**
     * The handler is built around this activity, and handleMessage drops any message that arrives
     * once the activity is gone or finishing.
     */
    private UIHandler uiHandler = new UIHandler(this);

    static class UIHandler extends ActivityHandler {

        UIHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AuthApplyInfoActivity activity = (AuthApplyInfoActivity) weakInstance.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    // 0 is the only code, and startUserAuth is the only sender.
                    case 0:
                        activity.doAfterUserAuth(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and ids are resolved by name at run time rather than through generated
        // constants, so each name must exist in the app's package.
        setContentView(
                getResources().getIdentifier("sdk_activity_user_auth_applyinfo", "layout", getPackageName()));
        // This popup content is inflated once and reused by every PopupWindow the example button
        // creates.
        view = LayoutInflater.from(this).inflate(
                getResources().getIdentifier("pop_example_img", "layout", getPackageName()),
                null);

        popBackButton = findViewById(getResources().getIdentifier("btn_view_back", "id", getPackageName()));

        if (getIntent() != null) {
            userId = getIntent().getStringExtra(
                    "userId");
            mobile = getIntent().getStringExtra(
                    "mobile");
            Logger.logError("mobile=" + mobile);
            idcard = getIntent().getStringExtra(
                    "idcard");
            realname = getIntent().getStringExtra(
                    "realname");

            // The token is sent with the request as "cloudToken".
            token = WDPassAuth.getToken();
        }

        findViews();
        setViews();

    }

    /**
     * Shows a non-cancelable, indeterminate progress dialog, then starts the request. The dialog
     * stays up until doAfterUserAuth dismisses it.
     */
    final void userAuth(HashMap<String, String> textMap,
                        HashMap<String, byte[]> fileMap) {
        Logger.logError("userAuth");
        try {
            // On the first call the dialog is still null, and the resulting exception is swallowed
            // by the empty catch, so no earlier dialog is left showing.
            mProgressDialog.dismiss();
        } catch (Exception e) {
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在查询账号信息, " +
                "请稍等...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();

        AuthApplyInfoActivity.startUserAuth(mContext, textMap, fileMap,
                uiHandler, threadPool);
    }

    /**
     * Wraps the request in a Thread object but only hands it to the executor as a Runnable. If the
     * executor is null or shut down nothing runs and no message is ever sent.
     */
    private static void startUserAuth(final Context context,
                                      final HashMap<String, String> textMap, final HashMap<String, byte[]> fileMap,
                                      final Handler handler, ExecutorService executorService) {
        Thread t = new Thread(() -> {
            String resultString = ServerRequests.submitRealNameInfo(
                    context, textMap, fileMap);
            Logger.logError("resultString=" + resultString);
            Message message = new Message();
            message.what = 0;
            message.obj = resultString;
            // Delivery goes through the handler, so doAfterUserAuth runs on the handler's thread
            // rather than on the worker thread.
            handler.sendMessage(message);
        });

        if (executorService != null
                && !executorService.isShutdown()) {
            executorService.execute(t);
        }
    }

    /**
     * Re-enables submit first, so the user can retry after any outcome. A null or empty reply
     * shows the network tip instead.
     */
    final void doAfterUserAuth(Message msg) {
        Logger.logError("doAfterUserAuth()");
        try {
            mProgressDialog.dismiss();
            btnNext_submitApply.setEnabled(true);
            Logger.logError("msg.obj=" + msg.obj);
            if (msg.obj != null && !msg.obj.toString().equals("")) {
                String returnString = (String) msg.obj;
                // Keeps the text from the first "{" to the last "}" inclusive, so
                // 'ok{"code":"200"}\n' becomes '{"code":"200"}'. A reply with no brace makes
                // substring throw, and that exception ends in the catch below.
                returnString = returnString.substring(
                        returnString.indexOf("{"),
                        returnString.lastIndexOf("}") + 1);
                Logger.logError("returnString=" + returnString);
                JSONObject jsonObject = JSONObject.parseObject(returnString);
                Logger.logError("jsonObject=" + jsonObject);
                // Defaults to an empty string, so a reply without "code" takes the failure branch.
                String code = "";
                if (jsonObject.containsKey("code")) {
                    code = jsonObject.getString("code");
                }

                if (code.trim().equals("200")) {
                    JSONObject temp = new JSONObject();
                    if (jsonObject.containsKey("msg")) {
                        temp.put("msg", jsonObject.getString("msg"));
                    }
                    // Only "code" and "msg" are passed to the callback, and any other fields of
                    // the reply are dropped.
                    temp.put("code", jsonObject.getString("code"));
                    Logger.logError("证件照审核后封装的Json数据为:" + temp.toJSONString());
                    IdPhotoCertification.certificationCallBack.onFinished(temp
                            .toJSONString());

                    finish();
                } else {

                    if (jsonObject.containsKey("msg")) {
                        // If a failed reply has no "msg", nothing is shown to the user.
                        toast.showToast(AuthApplyInfoActivity.this,
                                jsonObject.getString("msg"));
                    }
                }

            } else {
                Logger.logError("网络开小差，请重试！");
                toast.showToast(AuthApplyInfoActivity.this,
                        getString(getResources().getIdentifier(
                                "sdk_network_tip",
                                "string",
                                getPackageName())));
            }
        } catch (Exception e) {
            // Parsing and callback errors are only printed, and the dialog was already dismissed
            // before they could occur.
            e.printStackTrace();
        }
    }

    private void findViews() {
        btn_capture = findViewById(getResources().getIdentifier(
                "btn_capture", "id", getPackageName()));
        btnNext_submitApply = findViewById(getResources()
                .getIdentifier("btnNext_submitApply", "id", getPackageName
                        ()));
        btn_example = findViewById(getResources().getIdentifier(
                "btn_example", "id", getPackageName()));
        mBackButton = findViewById(getResources().getIdentifier(
                "btn_view_back", "id", getPackageName()));

        et_realName = findViewById(getResources().getIdentifier(
                "et_realName", "id", getPackageName()));

        et_idCard = findViewById(getResources().getIdentifier(
                "et_idCard", "id", getPackageName()));
        iv_img = findViewById(getResources().getIdentifier(
                "iv_img", "id", getPackageName()));
        tv_introduce = findViewById(
                getResources().getIdentifier("tv_introduce", "id", getPackageName()));

        ll_applyInfo = findViewById(
                getResources().getIdentifier("ll_applyInfo", "id", getPackageName()));

    }

    /**
     * The name and ID fields are disabled, so the values sent on submit are exactly the intent
     * extras.
     */
    private void setViews() {
        et_idCard.setText(idcard);
        et_realName.setText(realname);
        et_idCard.setEnabled(false);
        et_realName.setEnabled(false);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the popup content closes it. pop exists here because this
                // view is only shown after the example button has created it.
                pop.dismiss();

            }
        });
        // 示例照片按钮
        btn_example.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a new full-screen popup on each tap. Being focusable and
                // outside-touchable lets a back press or an outside touch close it.
                pop = new PopupWindow(view,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.showAtLocation(ll_applyInfo, Gravity.LEFT, 0, 0);

            }
        });
        popBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // 拍照
        btn_capture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthApplyInfoActivity.this,
                        ChoosePhotoActivity.class);
                // ChoosePhotoActivity answers with result code 300 or 400, which onActivityResult
                // handles.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // ---提交按钮
        btnNext_submitApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logError("提交时候的url=" + url);
                if (url != null) {
                    if (!url.trim().equals("")) {
                        // Replacing idCardBit means a retry after a failure starts from the
                        // already-shrunk image, which is shrunk again only if it is still over the
                        // limit.
                        idCardBit = ImageCompressL(idCardBit);
                        byte idCardByte[] = BitmapToBytes(idCardBit);
                        Logger.logError("url=" + url);
                        // Stays disabled until doAfterUserAuth runs, which blocks duplicate
                        // submissions while the request is in flight.
                        btnNext_submitApply.setEnabled(false);
                        // Any of these values is null when the matching intent extra or token was
                        // absent.
                        HashMap<String, String> textMap = new HashMap<>();
                        textMap.put("name", realname);
                        textMap.put("idcard", idcard);
                        textMap.put("userid", userId);
                        textMap.put("mobile", mobile);
                        textMap.put("cloudToken", token);
                        HashMap<String, byte[]> fileMap = new HashMap<>();
                        fileMap.put("file", idCardByte);

                        userAuth(textMap, fileMap);
                    } else {
                        toast.showToast(
                                AuthApplyInfoActivity.this,
                                getString(getResources()
                                        .getIdentifier("sdk_input_photo", "string",
                                                getPackageName())));
                    }
                } else {
                    toast.showToast(
                            AuthApplyInfoActivity.this,
                            getString(getResources().getIdentifier("sdk_input_photo", "string", getPackageName())));
                }
            }

        });

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logError("mBackButton->onClick");
                // Forwards the incoming extras to NewUpgradeUserActivity and closes this screen.
                // loginType falls back to -1 when absent.
                String cloudOauth = getIntent().getStringExtra("cloudOauthToken");
                int loginType = getIntent().getIntExtra("loginType", -1);
                Intent intent = new Intent(AuthApplyInfoActivity.this,
                        NewUpgradeUserActivity.class);
                intent.putExtra("cloudOauthToken", cloudOauth);
                intent.putExtra("loginType", loginType);
                intent.putExtra("mobile", mobile);
                intent.putExtra("userId", userId);
                intent.putExtra("realname", realname);
                intent.putExtra("idcard", idcard);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 图片进行90或者180或者270度旋转
     *
     * @param bitmap 需要旋转的图片
     * @param orientationDegree 图片旋转多少度
     * @return 返回旋转后的图片
     */
    public static Bitmap toturn(Bitmap bitmap, int orientationDegree) {
        // Rotates about the origin, and createBitmap with filtering on repositions the result so
        // the whole rotated image is kept.
        Matrix matrix = new Matrix();
        matrix.postRotate(orientationDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /*
     * 读取照片旋转角度 @param path 照片路径 @return 角度
     */
    public static int readPictureDegree(String path) {
        // Maps the EXIF rotate flags to 90, 180 or 270 degrees. Flipped orientations, a missing
        // tag and read errors all give 0.
        int degree = 0;
        try {
            // 读取照片的方向
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取照片旋转信息
            int result = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    // 缩放Bitmap图片
    public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // For example, 4000x3000 scaled to 2000x1500 gives factors 0.5 and 0.5. The output size
        // comes from the matrix, not from the width and height passed to createBitmap.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logError("onActivityResult");
        Logger.logError("resultCode=" + resultCode);
        // A result with any other code, including cancellation, changes nothing.
        if (RESULT_CODE_PICK_PHOTO == resultCode) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The URI is used for decoding, and the "url" path is used only to read the EXIF
                // orientation.
                Uri mUri = bundle.getParcelable("mUri");
                url = data.getStringExtra("url");
                Logger.logError("RESULT_CODE_PICK_PHOTO url=" + url);
                try {
                    tv_introduce.setVisibility(View.GONE);
                    iv_img.setVisibility(View.VISIBLE);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    // A sample size of 4 keeps a quarter of each side, so a 4000x3000 photo
                    // decodes as 1000x750. The camera branch below uses 2 instead.
                    opts.inSampleSize = 4;
                    Bitmap bitmap;
                    try (InputStream in = getContentResolver().openInputStream(mUri)) {
                        bitmap = BitmapFactory.decodeStream(in, null, opts);
                    }

                    bitmap = toturn(bitmap, readPictureDegree(url));
                    iv_img.setImageBitmap(bitmap);
                    idCardBit = bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing url makes the submit button refuse until another photo arrives.
                    url = null;
                }
            }
        } else if (RESULT_CODE_TAKE_PHOTO == resultCode) {

            Bundle extras = data.getExtras();
            url = extras.getString("url");

            Logger.logError("RESULT_CODE_TAKE_PHOTO " + " url=" + url);
            tv_introduce.setVisibility(View.GONE);
            iv_img.setVisibility(View.VISIBLE);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 2;
            // The camera result is decoded straight from its file path.
            Bitmap bitmap = BitmapFactory.decodeFile(url, opts);

            bitmap = toturn(bitmap, readPictureDegree(url));
            iv_img.setImageBitmap(bitmap);
            idCardBit = bitmap;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // 销毁时清空Handler中未处理的消息
        uiHandler.removeCallbacksAndMessages(null);
        // Only queued messages are cleared, so a request already running on the pool still
        // completes, and its reply is dropped.
        super.onDestroy();
    }

    /**
     * 实现Bitmap转Byte[]
     */
    final byte[] BitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the byte count depends on
        // image content.
        bm.compress(Bitmap.CompressFormat.PNG, 0, baos);
        Logger.logError("baos.toByteArray()=" + baos.toByteArray().length);
        return baos.toByteArray();
    }

    /**
     * 按比例缩小图片尺寸
     *
     * @param bitmap 源图片
     * @return 压缩后图片
     */
    final Bitmap ImageCompressL(Bitmap bitmap) {
        // Shrinks the image only when its PNG encoding exceeds 1.8 × 1024 KiB, dividing each side
        // by the square root of the size ratio so the pixel count falls by that ratio.
        byte[] temp = BitmapToBytes(bitmap);
        // The integer division happens before the widening to double, so 1,900,000 bytes gives
        // 1855, not 1855.47.
        double size = temp.length / 1024;
        if (size > 1024 * 1.8) {
            // For example, 3686 KiB gives a scale of about 2.0, so a 2000x1500 image becomes about
            // 1414x1061. PNG size does not follow pixel count exactly, so the result is only near
            // the limit.
            double scale = size / (1024 * 1.8);
            double width = bitmap.getWidth() / Math.sqrt(scale);
            double height = bitmap.getHeight() / Math.sqrt(scale);

            bitmap = zoomImage(bitmap, width, height);
        }

        return bitmap;
    }

}
