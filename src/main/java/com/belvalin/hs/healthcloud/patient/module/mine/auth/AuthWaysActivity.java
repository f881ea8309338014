/*
 * Lists the identity-verification methods in a RecyclerView and starts the flow the user picks.
 * buildWayItems zips five parallel arrays into WayItem rows, and a tap dispatches on the row's
 * wayType. The document-photo method asks for camera permission before calling the WDPassAuth SDK,
 * while the Alipay method calls the SDK directly. The mobile and face methods open their pages
 * only when the user has a mobile number, and the auth-code method routes by identifytype.
 * initData sets the adapter on the view found in initViews, and event handlers close the page when
 * another flow reports success.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.PermissionHelper;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.entity.event.CAfaceSuccessEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.passport.sdk.auth.CertificationCallBack;
import com.belvalin.passport.sdk.auth.WDPassAuth;
import com.belvalin.passport.sdk.config.WPEnviroment;

import java.util.ArrayList;
import java.util.List;

public class AuthWaysActivity extends BaseActivity {

    /**
     * These constants serve both as array values and as switch cases. Their positions in wayTypes
     * must line up with wayIcons, wayTitles and wayDescriptions.
     */
    private static final int TYPE_ZJZRZ = 0;
    private static final int TYPE_SJHRZ = 1;
    private static final int TYPE_ZFBRZ = 2;
    private static final int TYPE_FACE = 3;
    private static final int TYPE_JKYCODE = 4;

    /**
     * Set only by the two success paths in requestCertification; canCertify reads it for types 1
     * and 2.
     */
    private boolean cameraGranted;//相机权限，证件照认证时需要调用相机
    private boolean alipayAuthorized;

    private BaseRecyclerView recyclerView;

    /**
     * Parallel arrays of five entries each. buildWayItems loops up to wayIcons.length, so every
     * other array must be at least that long or indexing throws.
     */
    private int[] wayTypes = new int[]{TYPE_ZJZRZ, TYPE_SJHRZ, TYPE_ZFBRZ, TYPE_FACE,TYPE_JKYCODE};
    private int[] wayIcons = new int[]{R.mipmap.ic_auth_zhengjian,R.mipmap.ic_auth_mobile, R.mipmap.ic_auth_zhifubao, R.mipmap.ic_auth_face,R.mipmap.ic_auth_jkycode};
    private String[] wayTitles = new String[]{"证件照认证", "手机号认证", "支付宝认证", "人脸识别认证", "健康云认证码认证"};
    private String[] wayDescriptions = new String[]{"上传本人与证件合照进行身份认证", "使用手机号进行身份认证", "使用支付宝账户进行身份认证", "通过人脸识别进行身份认证", "输入医生提供的认证码进行身份认证"};

    private WayAdapter adapter;

    @Override
    protected void initData(Bundle bundle){
        titleBar.setTitle("实名认证");
        WDPassAuth.init(this, "YOUR_WDPASS_APP_ID",WPEnviroment.PRODUCTOION);
        // The adapter is built from buildWayItems and set on the recyclerView found in initViews,
        // which also added the notice footer.
        adapter = new WayAdapter(this, buildWayItems());
        recyclerView.setAdapter(adapter);
		ActionTracker.logPage("page_smrz_smrz");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_authentication);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        // The footer is inflated without a parent and handed to the recycler view as its footer.
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_auth_notice, null);
        recyclerView.setFooterView(footerView);
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener(){

            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                WayItem wayItem = adapter.getItem(position);
                // Every method except mobile logs a click before acting. The document-photo method
                // maps to SDK type 1 and the Alipay method to type 0.
                switch (wayItem.wayType){
				case TYPE_ZJZRZ:
					ActionTracker.logClick("page_smrz_smrz","button_zjzrz");
					requestCertification(1);
					break;
                   case TYPE_ZFBRZ:
                   	ActionTracker.logClick("page_smrz_smrz","button_zfbrz");
					certify(0);
					break;
                   case TYPE_SJHRZ:
                       // Mobile and face verification need a bound mobile number; without one, the
                       // bind-mobile dialog is shown instead.
                       if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().mobile)) {
                      	 startActivity(new Intent(AuthWaysActivity.this, AuthMobileActivity.class));
                       } else {
                           showBindMobileDialog();
                       }
                   break;
                   case TYPE_FACE:
					   ActionTracker.logClick("page_smrz_smrz","button_rlsb");
                       if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().mobile)) {
                         startActivity(new Intent(AuthWaysActivity.this, AuthFaceIdcardActivity.class));
                       } else {
                           showBindMobileDialog();
                       }
                   break;
                   case TYPE_JKYCODE:
                   	ActionTracker.logClick("page_smrz_smrz","button_jkyrzmrz");
                       openCommunityPage();
                       break;

				}
            }
        });
    }

    /**
     * The string comparison sends a null or any other identifytype to the code-entry page.
     */
    private void openCommunityPage() {
        if ("2".equals(UserManager.getInstance().getCurrentUser().identifytype)) {//跳转到结果页
            startActivity(new Intent(this, AuthComResultActivity.class));
        } else {//跳转到输入认证码页面
            startActivity(new Intent(this, AuthCommunityActivity.class));
        }
    }

    /**
     * Builds one WayItem per index, so row order follows the order of the arrays.
     */
    private List<WayItem> buildWayItems() {
        List<WayItem> wayItems = new ArrayList<>();
        for (int i=0;i<wayIcons.length;i++) {
            WayItem wayItem = new WayItem();
            wayItem.wayType = wayTypes[i];
            wayItem.iconRes = wayIcons[i];
            wayItem.title = wayTitles[i];
            wayItem.description = wayDescriptions[i];
            wayItems.add(wayItem);
        }
        return wayItems;
    }

    /**
     * A true return from request is treated as an immediate grant; otherwise onGranted runs later.
     * Both paths set cameraGranted before certify, because canCertify(1) returns false without it.
     */
    private void requestCertification(final int type){
        permissionHelper = PermissionHelper.create(this);
        if(permissionHelper.request(Permission.CAMERA, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                cameraGranted = true;
                certify(type);
            }
        })){
            cameraGranted = true;
            certify(type);
        }
    }
    /**
     * Created lazily in the status-fetch onStart and reused on later fetches with show().
     */
    Dialog loadingDialog;
    /**
     * Runs only when canCertify allows the type. It shows a loading dialog and passes the current
     * uid and type to the SDK. The result is read as JSON with code and msg. An empty result only
     * dismisses the dialog. With code "200", type 1 opens AuthChooseActivity and closes this page,
     * while other types fetch the verification status under a non-cancellable dialog and then
     * toast msg. A missing code makes code.equals throw, and the catch absorbs it so nothing
     * further happens.
     */
    private void certify(final int type){
        if (canCertify(type)) {
            UiUtils.showLoadingDialog(this);
            WDPassAuth.certification(this, UserManager.getInstance().getCurrentUser().uid, type, new CertificationCallBack() {
                @Override
                public void onFinished(String result) {
                    UiUtils.dismissLoadingDialog(AuthWaysActivity.this);
                    LogUtils.log("dev-->" + result);
                   if (!TextUtils.isEmpty(result)) {
                       JSONObject resObj = JSON.parseObject(result);
                       try {
                           final String msg = resObj.getString("msg");
                           String code = resObj.getString("code");
                           if (code.equals("200")) {
                               if(type == 1){
                                   startActivity(new Intent(AuthWaysActivity.this,AuthChooseActivity.class));
                                   finish();
                               }else{
                                   UserManager.getInstance().fetchVerificationStatus(new RequestCallback<AuthStatus>() {
                                       @Override
                                       public void onStart() {
                                           super.onStart();
                                           if(loadingDialog == null){
                                               loadingDialog = UiUtils.showLoadingDialog(AuthWaysActivity.this);
                                               loadingDialog.setCanceledOnTouchOutside(false);
                                               loadingDialog.setCancelable(false);
                                           }else{
                                               loadingDialog.show();
                                           }
                                       }

                                       @Override
                                       public void onFinish() {
                                           super.onFinish();
                                           UiUtils.showToast(AuthWaysActivity.this,msg);
                                           if(loadingDialog != null){
                                               loadingDialog.cancel();
                                           }
                                           if(succeeded){
                                               finish();
                                           }
                                       }
                                   });
                               }

                           }
                       } catch (Exception e) {
                       }
                   }
                }
            });
        }
    }

    /**
     * Type 0 always passes. Type 1 needs cameraGranted, and type 2 also needs alipayAuthorized.
     * For example, certify(0) from the Alipay row goes ahead with no permission, while certify(1)
     * before the grant returns false and does nothing.
     */
    private boolean canCertify(int type) {
        return (type == 1 && cameraGranted) || (type == 2 && cameraGranted && alipayAuthorized) || (type == 0);
    }

    /**
     * One row of the method list; wayType drives the click switch and the other fields are only
     * displayed.
     */
    private class WayItem{
        public int wayType;
        public int iconRes;
        public String title;
        public String description;
    }

    /**
     * bind sets the icon as the view's background, not its image source.
     */
    private class WayViewHolder extends RecyclerView.ViewHolder{

        public ImageView iconView;
        public TextView titleView;
        public TextView descriptionView;

        public WayViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        }

        public void bind(WayItem wayItem){
           iconView.setBackgroundResource(wayItem.iconRes);
           titleView.setText(wayItem.title);
           descriptionView.setText(wayItem.description);
        }
    }

    /**
     * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, which use
     * the inherited inflater and getItem.
     */
    private class WayAdapter extends BaseRecyclerAdapter<WayItem, WayViewHolder> {

        public WayAdapter(Context context, List<WayItem> dataSet) {
            super(context, dataSet);
        }

        public WayViewHolder createHolder(ViewGroup parent, int viewType) {
            return new WayViewHolder(inflater.inflate(R.layout.item_choose_auth_way, parent, false));
        }

        public void bindHolder(WayViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public void onBindViewHolder(WayViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public WayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }


    /**
     * Logs through AppointmentRouter when the popup opens, on confirm and on cancel. Confirm opens
     * BindMobileActivity without closing this page, so going back returns here.
     */
    private void showBindMobileDialog(){
        AppointmentRouter.openBindPhonePopup();
        UiUtils.showConfirmDialogWithCancel(this, "温馨提示", "您好，欲享受本服务，请先绑定手机号！", "去绑定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRouter.clickBindPhoneQbd();
                startActivity(new Intent(AuthWaysActivity.this, BindMobileActivity.class));
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRouter.clickBindPhoneQx();
            }
        });
    }

    /**
     * Any CAfaceSuccessEvent closes the page unconditionally.
     */
    public void onEvent(CAfaceSuccessEvent event){
        finish();
    }

    /**
     * Closes the page only for a non-null event whose isVerification is true.
     */
    public void onEvent(VerificationEvent event){
        if (null!=event && event.isVerification){
            finish();
        }
    }

    /**
     * Dismisses the loading dialog on every pause so it does not stay up while another screen is
     * in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        UiUtils.dismissLoadingDialog(this);
    }
}
