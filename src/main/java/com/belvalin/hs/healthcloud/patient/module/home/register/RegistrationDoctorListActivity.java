/*
 * Hosts two tabs in a ViewPager: position 0 shows DoctorListFragment (by expert) and position 1
 * shows DoctorByDateFragment (by date). initViews reads the department codes and binds the pager
 * and tab strip, and setupContent then relies on those views, so it must run afterwards. Fragment
 * tags are recorded per position as the pager instantiates them. They are saved with the current
 * tab so that a recreated activity can find the existing fragments by tag. Tab selection and
 * leaving the page are reported to the router and to StatService.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;
import com.belvalin.hs.healthcloud.patient.module.router.PageRouter;

import java.util.HashMap;

/**
 * 预约挂号-医生列表界面
 */
public class RegistrationDoctorListActivity extends BaseRegistrationActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Maps tab position to the tag of the fragment the pager created there; it is saved and
     * restored with the instance state.
     */
    private HashMap<Integer, String> fragmentTags;
    /**
     * Tab to show when the page opens; it comes from the saved state, else from the intent's
     * position extra.
     */
    private int currentPosition = 0;
    private String deptCode;
    private String orgCode;

    private void setupPager() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Reuses a fragment already registered under this position's tag before creating a
                // new one; positions other than 1 get the expert list.
                String tag = fragmentTags.get(position);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (null == fragment) {
                    switch (position) {
                        case 1:
                            fragment = new DoctorByDateFragment();
                            break;
                        default:
                            fragment = new DoctorListFragment();
                            break;
                    }
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Exactly two tabs, matching the two cases handled in getItem.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is titled booking by expert, and any other position booking by date.
                return position == 0 ? "按专家预约" : "按日期预约";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // The tag is captured here because the pager assigns it; getItem and the saved
                // state depend on this map.
                fragmentTags.put(position, fragment.getTag());
                return fragment;
            }
        });
    }

    /*
	 * 读取页面入参
	 */
    private void readIntentCodes(){
        deptCode = getIntent().getStringExtra("hos_dept_code");
        orgCode = getIntent().getStringExtra("hos_org_code");
        
        // Reports the opening of the department list with both codes.
        AppointmentRouter.openDepartmentList(deptCode, orgCode);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {

        String deptName = getIntent().getStringExtra("hos_dept_name");

        // The title comes from the department-name extra.
        titleBar.setTitle(deptName);

        // After recreation the tag map and tab are restored, so getItem can reuse the fragments
        // the manager has kept.
        if (savedInstanceState != null) {
            fragmentTags = (HashMap<Integer, String>) savedInstanceState.getSerializable("tag");
            currentPosition = savedInstanceState.getInt("position");
        } else {
            fragmentTags = new HashMap<>(2);
            // A fresh start opens the tab given by the position extra, default 0.
            currentPosition = getIntent().getIntExtra("position", 0);
        }
        setupPager();
        // Jumps to the tab without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.register_doctor_list);
        
        readIntentCodes();
        
        viewPager = (ViewPager) findViewById(R.id.department_name_view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.department_name_tabs);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Tab 0 is reported as choosing by expert, and the other tab as choosing by date.
                if (position == 0) {
                    AppointmentRouter.clickAzjyy(deptCode, orgCode);
                    StatService.trackCustomKVEvent(RegistrationDoctorListActivity.this,
							"Jkyyyghdepartmentselectdoctor",null);
                } else {
                    AppointmentRouter.clickArqyy(deptCode, orgCode);
                    StatService.trackCustomKVEvent(RegistrationDoctorListActivity.this,
							"Jkyyyghdepartmentselectkey",null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected boolean requiresLogin() {
        // The page can only be used by a logged-in user.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the page is reported as a back action from the department list.
        AppointmentRouter.clickFh(PageRouter.PageIds.departmentListPage);
    	StatService.trackCustomKVEvent(this,
				"Jkyyyghdepartmentreturnkey",null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tag", fragmentTags);
        // Reads the live pager position so that the saved tab matches what the user last viewed.
        currentPosition = viewPager.getCurrentItem();
        outState.putInt("position", currentPosition);
    }
}
