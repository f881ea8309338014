/*
 * Shows an invite screen with a QR code and three share buttons. initView binds the image and
 * buttons. initData then builds one Share from the app config's share section and renders the
 * config's common QR string into the bound image, so it relies on initView having run first. Each
 * button sends that same Share through ShareUtils at most once per activity instance, guarded by
 * one boolean per target.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloud.common.util.ShareUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;

import java.util.HashMap;
import java.util.Hashtable;

public class InviteFriendsActivity extends  BaseActivity implements View.OnClickListener {

    /**
     * Fixed once at class load from 180 dp; the same value sizes both the encoded matrix and the
     * bitmap, so the pixel loops map to the matrix one to one.
     */
    private static final int QR_WIDTH = UiUtils.dpToPx(180);
    private static final int QR_HEIGHT = UiUtils.dpToPx(180);
    private ImageView qrImage;
    private ShareUtils shareHelper;
    private TextView weixinShareText;
    private TextView friendsShareText;
    private TextView qqShareText;

    /**
     * Set on the first tap of the matching button and never reset, so later taps on it do nothing
     * until the activity is recreated.
     */
    private boolean weixinShared;
    private boolean friendsShared;
    private boolean qqShared;

    private Share share;

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("邀请好友");
        shareHelper = new ShareUtils();
        share = new Share();
        AppConfig.Share shareConfig = AppConfigManager.getInstance().getShare();
        // With no share config, the Share keeps its default fields and is still passed to the
        // share calls.
        if(shareConfig != null) {
            share.title = shareConfig.title;
            share.brief = shareConfig.desc;
            share.shareUrl = shareConfig.androidUrl;
            share.thumb = shareConfig.thumb;
        }

        createQrCode(AppConfigManager.getInstance().getCommon().qrCode);
    }

    /**
     * Encodes str as a QR code and draws it into qrImage; null or empty input returns without
     * touching the image.
     */
    public void createQrCode(String str) {
        if(str == null || "".equals(str) || str.length() < 1) {
            return;
        }
        try {
            Hashtable hints = new Hashtable();
            // The UTF-8 hint makes non-ASCII content encode in that charset.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

            // Row-major buffer: index = y * QR_WIDTH + x. For example, x=2, y=1 at width 540 gives
            // 542.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // For a 540-pixel side the buffer holds 291,600 ints, filled row by row.
            for (int y = 0; y < QR_HEIGHT; y++)
            {
                for (int x = 0; x < QR_WIDTH; x++)
                {
                    if (matrix.get(x, y))
                    {
                        // Set modules become opaque black and all others opaque white, in ARGB
                        // order.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    }
                    else
                    {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals the width because each row in the buffer is exactly QR_WIDTH long.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // An encoding failure leaves the image as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        HashMap map = new HashMap();
        map.put("page", "setting_invite");
        setContentView(R.layout.activity_invite_friends);
        qrImage = (ImageView) findViewById(R.id.iv_qr_code);

        weixinShareText = (TextView) findViewById(R.id.tv_weixin_share);
        friendsShareText = (TextView) findViewById(R.id.tv_friends_share);
        qqShareText = (TextView) findViewById(R.id.tv_qq_share);

        UiUtils.setPressFeedback(friendsShareText);
        UiUtils.setPressFeedback(weixinShareText);
        UiUtils.setPressFeedback(qqShareText);
        weixinShareText.setOnClickListener(this);
        friendsShareText.setOnClickListener(this);
        qqShareText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three share buttons fall through with no action.
        switch (view.getId()) {
            case R.id.tv_weixin_share:
                if(!weixinShared) {
                    shareHelper.shareToWechat(share, null);
                    weixinShared = true;
                }
                break;
            case R.id.tv_friends_share:
                if(!friendsShared) {
                    shareHelper.shareToMoments(share, null);
                    friendsShared = true;
                }
                break;
            case R.id.tv_qq_share:
                if(!qqShared) {
                    shareHelper.shareToQQ(share, null);
                    qqShared = true;
                }
                break;
        }
    }
}
