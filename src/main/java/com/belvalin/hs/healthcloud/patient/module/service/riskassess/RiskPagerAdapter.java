/*
 * Serves a fixed, caller-supplied list of fragments as ViewPager pages; the page count and the
 * fragment for each position come straight from that list, which must hold one fragment per index.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class RiskPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;

    public RiskPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
