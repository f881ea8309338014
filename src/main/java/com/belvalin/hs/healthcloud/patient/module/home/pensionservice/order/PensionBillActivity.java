/*
 * Shows the bill photo paths passed in under PIC_KEY as a grid, with an upload count above it.
 * Tapping a photo opens a full-screen viewer at that position. loadPhotos reads the paths during
 * initView and shows a toast and finishes when none arrive. initData returns early when loadPhotos
 * left photoPaths null.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order;

import android.os.Bundle;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoViewActivity;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.view.ExpandGridView;

import java.util.ArrayList;

/**
 * 用户票据
 */
public class PensionBillActivity extends BaseActivity {

    private TextView hintView;
    private ExpandGridView gridView;
    /**
     * Extra key under which callers put an ArrayList of photo path strings, as the order detail
     * screen does.
     */
    public static String PIC_KEY = "key_pic";

    private ArrayList<String> photoPaths;


    @Override
    protected void initData(Bundle savedInstanceState) {
        if (photoPaths == null) {
            return;
        }

        // The count comes from the list that loadPhotos found, e.g. three paths show 3 in the
        // message.
        hintView.setText("已上传" + photoPaths.size() + "张票据");
        PhotoGridAdapter adapter = new PhotoGridAdapter(this, photoPaths);
        gridView.setAdapter(adapter);
        adapter.setOnPhotoClickListener(new PhotoGridAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                // The viewer receives the whole path list and the tapped position, so it can page
                // from the tapped photo.
                PhotoViewActivity.start(PensionBillActivity.this, photoPaths, position, 1);
            }
        });
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pension_bill);
        titleBar.setTitle("用户票据");
        hintView = (TextView) findViewById(R.id.tv_bill_title);
        gridView = (ExpandGridView) findViewById(R.id.gv_photos);

        loadPhotos();
    }

    public void loadPhotos(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey(PIC_KEY)) {
            photoPaths = bundle.getStringArrayList(PIC_KEY);
            bundle.remove(PIC_KEY);
        }
        // finish() does not end this method, so initData still runs afterward. An empty but
        // non-null list gets past its null check and builds an empty grid.
        if(photoPaths == null || photoPaths.size() <= 0){
            UiUtils.showToast(this, " 上传的票据票据为空");
            finish();
        }
    }
}
