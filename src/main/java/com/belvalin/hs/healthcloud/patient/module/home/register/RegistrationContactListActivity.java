/*
 * Lists the user's saved patients and preselects the one whose id came in the contact_id extra.
 * Tapping a row posts ContactAddSuccessEvent with needModify set and closes, returning that
 * patient to the confirmation screen. A header text shows how many more patients may be added out
 * of six, and the add entry is hidden once six exist. Any ContactAddSuccessEvent received while
 * the list is open triggers a reload, which is how a newly added patient appears.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationContactEntity;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationContactListResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.ContactAddSuccessEvent;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.ContactListAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class RegistrationContactListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list handed to the adapter and refreshed in place with clear and addAll, so the
     * adapter always sees this same list object.
     */
    private List<RegistrationContactEntity> contacts = new ArrayList<>();

    private BaseRecyclerView recyclerView;

    private ContactListAdapter adapter;

    private LinearLayout addContactLayout;
    private TextView countTextView;

    /**
     * Id of the patient currently chosen on the confirmation screen; null when the extra is
     * absent.
     */
    private String contactId;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_contact_list);

        titleBar.setTitle("我的就诊人");
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        addContactLayout = (LinearLayout) findViewById(R.id.ll_add_contact);
        addCountFooter();

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.tv_service_number).setOnClickListener(this);

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The clicked position indexes contacts directly, and the event's needModify of
                // true makes the confirmation screen switch to this patient.
                de.greenrobot.event.EventBus.getDefault().post(new ContactAddSuccessEvent(true, contacts.get(position)));
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        contactId = getIntent().getStringExtra("contact_id");
        adapter = new ContactListAdapter(this, contacts);
        recyclerView.setAdapter(adapter);

        // The first load passes mode 0, and a reload after an event passes 1.
        loadContacts(0);
    }

    private void loadContacts(int mode) {
        ReservationApi.getInstance().listContacts(new ResponseCallback<RegistrationContactListResponse>(this, mode) {
            @Override
            public void onSuccess(RegistrationContactListResponse response) {
                super.onSuccess(response);
                // A null or empty response leaves the previous rows in place, but the count text
                // and selection are still recomputed.
                if (null != response && !response.isListEmpty()) {
                    contacts.clear();
                    contacts.addAll(response.getList());
                }

                updateCountText();
                // Passes -1 when no row matches the incoming id.
                adapter.setSelectedPosition(findSelectedIndex());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReload() {
                super.onReload();
                loadContacts(0);
            }
        });
    }

    private int findSelectedIndex() {
        // Returns the first row whose id equals contactId, and -1 when the id is empty, the list
        // is empty or nothing matches.
        if (!TextUtils.isEmpty(contactId) && null != contacts && !contacts.isEmpty()) {
            for (int i = 0; i < contacts.size(); i++) {
                if (contactId.equals(contacts.get(i).id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void updateCountText() {
        // Six is the limit: with 4 patients the add entry stays visible and the text reads
        // 共6位，还可添加2位; with 6 the entry is hidden and the remaining count is 0.
        if (contacts.size() < 6) {
            addContactLayout.setVisibility(View.VISIBLE);
        } else {
            addContactLayout.setVisibility(View.GONE);
        }

        countTextView.setText(String.format("共%d位，还可添加%d位", 6, 6 - contacts.size()));
    }

    private void addCountFooter() {
        // Built in code with the app font, full screen width and a 32dp height, then installed as
        // the recycler's header; its fixed text shows until the first load finishes.
        countTextView = new TextView(this);
        CalligraphyUtils.applyFontToTextView(this, countTextView, uk.co.chrisjenx.calligraphy.CalligraphyConfig.get().getFontPath());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), UiUtils.dpToPx(32));
        countTextView.setLayoutParams(params);
        countTextView.setGravity(Gravity.CENTER);
        countTextView.setTextColor(ContextCompat.getColor(this, R.color.tc3));
        countTextView.setText("共6位，还可添加0位");

        countTextView.setTextSize(12);
        recyclerView.setHeaderView(countTextView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Intent intent = new Intent(this, RegistrationContactAddActivity.class);
                // need_show_tip is true when the list is non-empty, so the add screen posts
                // needModify false and the confirmation screen keeps its current patient while
                // this list reloads.
                intent.putExtra("need_show_tip", contacts.size() != 0);
                startActivity(intent);
                //埋点
                StatService.trackCustomKVEvent(this, "Jkyyyghmypatientnewadd", null);
                break;
            case R.id.tv_service_number:
                // Dials the registration phone number from the app config.
                IntentUtils.callPhone(this, AppConfigManager.getInstance().getRegistration().registration_tel);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        StatService.trackCustomKVEvent(this, "Jkyyyghmypatientreturnkey", null);
        super.onDestroy();
    }

    public void onEvent(ContactAddSuccessEvent event) {
        // Reloads on every event, including the one posted by tapping a row just before this
        // screen closes.
        loadContacts(1);
    }
}
