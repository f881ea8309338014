/*
 * Shows the family summary page in one of two states: a role picker for adding a first relative,
 * or a data area with pending invitations and a health list of members. setHasMembers chooses the
 * state and, for the data area, calls loadHomeData. Its FamilyApi.loadMemberTop result flows
 * through showHomeData into showInvitations and showMembers. Replying to an invitation posts
 * FamilyUpdateEvent and tapping a member posts FamilyTabEvent; FamilyFragment handles both,
 * reloading its tabs or switching to that member's tab. Views are bound in initViews and used by
 * initData, so that order is required.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.entity.FamilyHomeBean;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberHeadResponse;
import com.belvalin.hs.healthcloud.patient.entity.FamilyRelation;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyTabEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FamilyHomeFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerView.OnItemClickListener {

    private FamilyHealthAdapter membersAdapter;

    /**
     * Sent with each home request: 0 for the first call and 1 for every later call, reloads
     * included.
     */
    private int pageNumber = 0;

    /**
     * Starts false; the click posted in initData flips it to true on first layout.
     */
    private boolean aboutExpanded;

    private TextView roleFatherView;
    private TextView roleMotherView;
    private TextView roleLoverView;
    private TextView roleSonView;
    private TextView roleDaughterView;
    private TextView roleMoreView;

    private FrameLayout noHealthDataLayout;
    private LinearLayout noDataLayout;
    private LinearLayout aboutFamilyLayout;
    private ImageView aboutArrow;
    private LinearLayout tipsLayout;
    private LinearLayout hasDataLayout;

    private LinearLayout message1Layout;
    private TextView name1View;
    private TextView desc1View;
    private TextView refuse1Button;
    private TextView agree1Button;

    private LinearLayout message2Layout;
    private TextView name2View;
    private TextView desc2View;
    private TextView refuse2Button;
    private TextView agree2Button;

    private LinearLayout message3Layout;
    private TextView name3View;
    private TextView desc3View;
    private TextView refuse3Button;
    private TextView agree3Button;

    private View divider1;
    private View divider2;

    private BaseRecyclerView healthDataList;

    public FamilyHomeFragment() {
    }

    /**
     * Stores the list under "tag"; initData reads it back only to count the entries.
     */
    public static FamilyHomeFragment newInstance(ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadBean> list) {
        FamilyHomeFragment fragment = new FamilyHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", list);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Shows a blocking loading dialog while the reply is sent and dismisses it in onFinish whether
     * or not the reply worked. Only a successful reply posts FamilyUpdateEvent. That makes
     * FamilyFragment rebuild its tabs and, through selectPage(0), refresh this page.
     */
    private void handleInvitation(FamilyHomeBean.InvitsationsBean invite, boolean agree) {
        FamilyApi.getInstance().replyInvitation(invite.id, agree, invite.relation_name, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyHomeFragment.this.activity);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (success) {
                    EventBus.getDefault().post(new FamilyUpdateEvent(true));
                }
                UiUtils.dismissLoadingDialog(FamilyHomeFragment.this.activity);
            }
        });
    }

    private void showHomeData(FamilyHomeBean familyHomeBean) {
        hasDataLayout.setVisibility(View.VISIBLE);
        // Invitations are drawn before members, and each of those methods handles its own null
        // input.
        showInvitations(familyHomeBean.invitsations);
        showMembers(familyHomeBean.memberInfos);
    }

    /**
     * A null or empty list becomes an empty list, so the adapter always gets a list; it is created
     * once and later refreshed through setData. An empty list also shows the empty-state overlay
     * in noHealthDataLayout, while a non-empty list restores the content.
     */
    private void showMembers(List<FamilyHomeBean.MemberInfosBean> list) {
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        if (membersAdapter == null) {
            membersAdapter = new FamilyHealthAdapter(activity, list);
            healthDataList.setAdapter(membersAdapter);
        } else {
            membersAdapter.setData(list);
        }
        if (list.isEmpty()) {
            UiUtils.showNoData(noHealthDataLayout, "您的家人健康良好，没有异常数据", R.mipmap.ic_empty_family, null);
        } else {
            UiUtils.restoreContent(noHealthDataLayout);
        }
    }

    // Shows at most three pending invitations
    private void showInvitations(List<FamilyHomeBean.InvitsationsBean> list) {
        // A null list returns before anything is hidden, so rows from an earlier response stay on
        // screen. An empty list hides all three rows and both dividers.
        if (list == null) {
            return;
        }
        // Everything starts hidden so a list shorter than last time leaves no stale rows. For
        // example, two invitations show rows 1 and 2 with divider1, and leave row 3 and divider2
        // hidden.
        message1Layout.setVisibility(View.GONE);
        message2Layout.setVisibility(View.GONE);
        message3Layout.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        if (list.size() > 0) {
            FamilyHomeBean.InvitsationsBean bean = list.get(0);
            message1Layout.setVisibility(View.VISIBLE);
            name1View.setText(bean.todo ? bean.nickname : bean.relation_name);
            desc1View.setText(bean.todo ? "请求添加你为家庭成员" : "等待对方通过家庭成员申请");
            agree1Button.setVisibility(bean.todo ? View.VISIBLE : View.GONE);
            refuse1Button.setVisibility(bean.todo ? View.VISIBLE : View.GONE);
            // The bean rides on the button tags so onClick knows which invitation to answer.
            agree1Button.setTag(bean);
            refuse1Button.setTag(bean);
        }
        if (list.size() > 1) {
            // Dividers appear only above rows 2 and 3, so a single invitation has none.
            divider1.setVisibility(View.VISIBLE);
            FamilyHomeBean.InvitsationsBean bean = list.get(1);
            message2Layout.setVisibility(View.VISIBLE);
            name2View.setText(bean.todo ? bean.nickname : bean.relation_name);
            desc2View.setText(bean.todo ? "请求添加你为家庭成员" : "等待对方通过家庭成员申请");
            agree2Button.setVisibility(bean.todo ? View.VISIBLE : View.GONE);
            refuse2Button.setVisibility(bean.todo ? View.VISIBLE : View.GONE);
            agree2Button.setTag(bean);
            refuse2Button.setTag(bean);
        }
        if (list.size() > 2) {
            divider2.setVisibility(View.VISIBLE);
            FamilyHomeBean.InvitsationsBean bean = list.get(2);
            message3Layout.setVisibility(View.VISIBLE);
            name3View.setText(bean.todo ? bean.nickname : bean.relation_name);
            desc3View.setText(bean.todo ? "请求添加你为家庭成员" : "等待对方通过家庭成员申请");
            agree3Button.setVisibility(bean.todo ? View.VISIBLE : View.GONE);
            refuse3Button.setVisibility(bean.todo ? View.VISIBLE : View.GONE);
            agree3Button.setTag(bean);
            refuse3Button.setTag(bean);
        }
    }

    /**
     * Every accept and refuse button routes to onClick, which tells them apart by view id.
     */
    private void bindMessageViews() {
        message1Layout = (LinearLayout) findView(R.id.ll_family_message1);
        name1View = (TextView) findView(R.id.tv_name1);
        desc1View = (TextView) findView(R.id.tv_des1);
        refuse1Button = (TextView) findView(R.id.btn_refuse1);
        agree1Button = (TextView) findView(R.id.btn_aggree1);

        message2Layout = (LinearLayout) findView(R.id.ll_family_message2);
        name2View = (TextView) findView(R.id.tv_name2);
        desc2View = (TextView) findView(R.id.tv_des2);
        agree2Button = (TextView) findView(R.id.btn_aggree2);
        refuse2Button = (TextView) findView(R.id.btn_refuse2);

        message3Layout = (LinearLayout) findView(R.id.ll_family_message3);
        name3View = (TextView) findView(R.id.tv_name3);
        desc3View = (TextView) findView(R.id.tv_des3);
        refuse3Button = (TextView) findView(R.id.btn_refuse3);
        agree3Button = (TextView) findView(R.id.btn_aggree3);

        divider1 = findView(R.id.dv1);
        divider2 = findView(R.id.dv2);

        agree1Button.setOnClickListener(this);
        agree2Button.setOnClickListener(this);
        agree3Button.setOnClickListener(this);
        refuse1Button.setOnClickListener(this);
        refuse2Button.setOnClickListener(this);
        refuse3Button.setOnClickListener(this);
    }

    /**
     * Also binds the invitation rows, so initViews needs no separate call to bindMessageViews.
     */
    private void bindHealthViews() {
        hasDataLayout = (LinearLayout) findView(R.id.has_data);
        healthDataList = (BaseRecyclerView) findView(R.id.family_health_data);
        noHealthDataLayout = (FrameLayout) findView(R.id.fl_no_health_data);
        bindMessageViews();
    }

    private void bindRoleViews() {
        noDataLayout = (LinearLayout) findView(R.id.ll_no_data);

        roleFatherView = (TextView) findView(R.id.tv_role_fa);
        roleMotherView = (TextView) findView(R.id.tv_role_ma);
        roleLoverView = (TextView) findView(R.id.tv_role_lv);
        roleSonView = (TextView) findView(R.id.tv_role_son);
        roleDaughterView = (TextView) findView(R.id.tv_role_dua);
        roleMoreView = (TextView) findView(R.id.tv_role_more);

        aboutFamilyLayout = (LinearLayout) findView(R.id.ll_about_family);
        aboutArrow = (ImageView) findView(R.id.ic_about_arrow);
        tipsLayout = (LinearLayout) findView(R.id.ll_tips);

        roleFatherView.setOnClickListener(this);
        roleMotherView.setOnClickListener(this);
        roleLoverView.setOnClickListener(this);
        roleSonView.setOnClickListener(this);
        roleDaughterView.setOnClickListener(this);
        roleMoreView.setOnClickListener(this);
        aboutFamilyLayout.setOnClickListener(this);
    }

    /**
     * The request callback gets hasDataLayout and the page value, and it drops results once the
     * fragment has no activity. A null body on success falls back to the shared empty state
     * instead of the data area.
     */
    private void loadHomeData() {
        FamilyApi.getInstance().loadMemberTop(new ResponseCallback<FamilyHomeBean>(hasDataLayout, pageNumber) {
            @Override
            public void onSuccess(FamilyHomeBean familyHomeBean) {
                super.onSuccess(familyHomeBean);
                if (familyHomeBean != null) {
                    showHomeData(familyHomeBean);
                } else {
                    showEmpty(true, "您的家人健康良好，没有异常数据", R.mipmap.ic_empty_family);
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                loadHomeData();
            }

            @Override
            public boolean shouldIgnoreResult() {
                return activity == null;
            }
        });
        // Set when the request is issued, not when it returns, so a reload or any later call
        // already sends 1.
        pageNumber = 1;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_home, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses healthDataList and aboutFamilyLayout, which initViews must already have bound.
        healthDataList.setOnItemClickListener(this);
        // Posted so the click runs after layout. It toggles aboutExpanded from false to true,
        // which opens the tips and turns the arrow from 0 to 180 degrees.
        aboutFamilyLayout.post(new Runnable() {
            @Override
            public void run() {
                aboutFamilyLayout.performClick();
            }
        });

        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing list counts as only the fixed tabs. For example, a list of two gives true
            // and shows the role picker, while a list of four gives false and loads the data.
            ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadBean> members = (ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadBean>) bundle.getSerializable("tag");
            setHasMembers(members == null ? true : members.size() == 2);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // The clicked member's id goes to FamilyFragment, which selects the tab with that id or
        // does nothing if none matches.
        EventBus.getDefault().post(new FamilyTabEvent(((FamilyHomeBean.MemberInfosBean) membersAdapter.getItem(position)).id));
    }

    // true means only the "all" and own tabs exist, so the add-family prompt is shown
    public void setHasMembers(boolean hasMembers) {
        // Before the view exists nothing happens; on first display, initData applies the arguments
        // instead. Each call with false starts a new home request.
        if (rootView != null) {
            noDataLayout.setVisibility(hasMembers ? View.VISIBLE : View.GONE);
            hasDataLayout.setVisibility(hasMembers ? View.GONE : View.VISIBLE);
            if (!hasMembers) {
                loadHomeData();
            }
        }
    }

    @Override
    protected void initViews() {
        bindRoleViews();
        bindHealthViews();
    }

    @Override
    public void onClick(View v) {
        // The three refuse ids share one branch and the three accept ids share another. A button
        // whose tag was never set by showInvitations does nothing.
        switch (v.getId()) {
            case R.id.btn_refuse1:
            case R.id.btn_refuse2:
            case R.id.btn_refuse3:
                if (v.getTag() != null) {
                    handleInvitation((FamilyHomeBean.InvitsationsBean) v.getTag(), false);
                }
                break;
            case R.id.btn_aggree1:
            case R.id.btn_aggree2:
            case R.id.btn_aggree3:
                if (v.getTag() != null) {
                    handleInvitation((FamilyHomeBean.InvitsationsBean) v.getTag(), true);
                }
                break;
            // Each fixed role button opens FamilyAddActivity with a preset FamilyRelation, codes 1
            // to 5, under "extra_relation". The more button opens the full role list instead.
            case R.id.tv_role_fa:
                FamilyRelation relation = new FamilyRelation(1, "爸爸");
                startActivity(new Intent(activity, FamilyAddActivity.class).putExtra("extra_relation", relation));
                break;
            case R.id.tv_role_ma:
                relation = new FamilyRelation(2, "妈妈");
                startActivity(new Intent(activity, FamilyAddActivity.class).putExtra("extra_relation", relation));
                break;
            case R.id.tv_role_lv:
                relation = new FamilyRelation(3, "爱人");
                startActivity(new Intent(activity, FamilyAddActivity.class).putExtra("extra_relation", relation));
                break;
            case R.id.tv_role_son:
                relation = new FamilyRelation(4, "儿子");
                startActivity(new Intent(activity, FamilyAddActivity.class).putExtra("extra_relation", relation));
                break;
            case R.id.tv_role_dua:
                relation = new FamilyRelation(5, "女儿");
                startActivity(new Intent(activity, FamilyAddActivity.class).putExtra("extra_relation", relation));
                break;
            case R.id.tv_role_more:
                StatService.trackCustomKVEvent(activity, "JkyFamilyMoreButton", null);
                startActivity(new Intent(activity, FamilyRoleActivity.class));
                break;
            case R.id.ll_about_family:
                // The flag is flipped before animating, so it picks the direction: opening turns
                // the arrow from 0 to 180 degrees and closing turns it back. The tips visibility
                // then follows the new flag.
                aboutExpanded = !aboutExpanded;
                // Rotate the arrow and toggle the tips
                if (aboutExpanded) {
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 180.0F);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewHelper.setRotation(aboutArrow, (Float) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                } else {
                    ValueAnimator animator = ValueAnimator.ofFloat(180.0F, 0.0F);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewHelper.setRotation(aboutArrow, (Float) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                }
                tipsLayout.setVisibility(aboutExpanded ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
