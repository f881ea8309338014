/*
 * Shows registration search results for doctors and hospitals, using a keyword and coordinates.
 * initData reads the keyword and coordinates from the intent and runs loadResults, and pressing
 * Enter in the search field reruns it with the edited keyword. When a response has at least one
 * non-empty doctor or hospital section, filterResults splits it into one row per section and hands
 * them to a new RegistrationSearchResultAdapter; an empty response shows the empty state instead.
 * Each outcome is logged under the same page name with its own state code.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationSearchResultData;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegistrationSearchResultActivity extends BaseActivity {

    private RegistrationSearchResultAdapter adapter;

    private TextView rightButton;
    private ClearEditText searchEdit;
    private ListView listView;

    private ImageLoader imageLoader;
    private String keyword;
    private double latitude;
    private double longitude;

    /**
     * Builds at most two group entries, doctor first and hospital second, each only when its
     * section has content. Example: 3 doctors and no hospitals yield a single TYPE_DOCTOR entry.
     * The caller has already ruled out a null data.
     */
    private List<RegistrationSearchResultData> filterResults(RegistrationSearchResultData data) {
        List<RegistrationSearchResultData> list = new ArrayList<RegistrationSearchResultData>();
        RegistrationSearchResultData oneGroup;
        if (data.doctor != null && data.doctor.content != null && data.doctor.content.size() > 0) {
            oneGroup = new RegistrationSearchResultData();
            oneGroup.type = RegistrationSearchResultData.TYPE_DOCTOR;
            oneGroup.doctor = data.doctor;
            list.add(oneGroup);
        }

        if (data.hospital != null && data.hospital.content != null && data.hospital.content.size() > 0) {
            oneGroup = new RegistrationSearchResultData();
            oneGroup.type = RegistrationSearchResultData.TYPE_HOSPITAL;
            oneGroup.hospital = data.hospital;
            list.add(oneGroup);
        }
        return list;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void setTitleBarStyle() {
        super.setTitleBarStyle();
        titleBar.setBackgroundResource(R.color.colorPrimary);
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_registration_searchresult);
        listView = (ListView) findViewById(R.id.lv);
        searchEdit = (ClearEditText) findViewById(R.id.title_edit);
        rightButton = (TextView) findViewById(R.id.title_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button logs a tracking event before closing the screen.
                StatService.trackCustomKVEvent(RegistrationSearchResultActivity.this, "Jkyyyghsearchresultreturnkey", null);
                finish();
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release of Enter triggers a search, so one press does not search
                // twice. A blank keyword hides the keyboard but loads nothing.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(RegistrationSearchResultActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keyword = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        loadResults();
                    }
                }
                // Returning false lets the edit text still handle the key itself.
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing coordinates default to 0, and the first load runs even when no keyword was
        // passed.
        keyword = getIntent().getStringExtra("text");
        latitude = getIntent().getDoubleExtra("latitude", 0d);
        longitude = getIntent().getDoubleExtra("longitude", 0d);
        imageLoader = new ImageLoader(this);
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
        }
        loadResults();
    }


    private void loadResults() {
        ReservationApi.getInstance().search(keyword, longitude, latitude, new ResponseCallback<RegistrationSearchResultData>((ViewGroup) listView.getParent()) {
            @Override
            public void onSuccess(RegistrationSearchResultData data) {
                super.onSuccess(data);
                // && binds tighter than ||, so the empty case is a null body or both sections
                // empty; one non-empty section is enough to show results.
                if (data == null ||
                        (data.doctor == null || data.doctor.content == null || data.doctor.content.size() <= 0)
                        && (data.hospital == null || data.hospital.content == null || data.hospital.content.size() <= 0)) {
                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("kw", keyword);
                    // State "2" marks an empty result, "1" below marks results shown, and "99" in
                    // onFailure marks a failed request.
                    map.put("state","2");
                    ActionTracker.logPage("page_yygh_ssjg",map);
                    showEmpty(true);
                } else {
                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("kw", keyword);
                    map.put("state","1");
                    ActionTracker.logPage("page_yygh_ssjg",map);
                    List<RegistrationSearchResultData> results = filterResults(data);
                    // Every successful search builds a fresh adapter, so a new keyword replaces
                    // the whole list instead of appending to it.
                    adapter = new RegistrationSearchResultAdapter(RegistrationSearchResultActivity.this, results, keyword, longitude, latitude);

                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                HashMap<String,String> map = new HashMap<String,String>();
                map.put("kw", keyword);
                map.put("state","99");
                ActionTracker.logPage("page_yygh_ssjg",map);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry repeats the request with the current keyword and coordinates.
                loadResults();
            }
        });
    }
}
