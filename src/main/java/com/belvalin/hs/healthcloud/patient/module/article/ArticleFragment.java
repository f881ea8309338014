/*
 * Shows health articles as a tabbed pager. On start it requests the article categories, and once a
 * non-empty list arrives it installs a TabPagerAdapter with one ArticleListFragment page per
 * category. It then links the tab strip to the pager. Each page selection is logged as a click
 * carrying the selected tab's cat_id, and the same fetch is re-run when the callback asks for a
 * reload.
 */
package com.belvalin.hs.healthcloud.patient.module.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ArticleApi;
import com.belvalin.hs.healthcloud.patient.entity.ArticleTab;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.List;

public class ArticleFragment extends BaseFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Holds the category list it was given; page count and titles come straight from it, so a page
     * position indexes it directly.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<ArticleTab> tabs;

        public TabPagerAdapter(FragmentManager fm, List<ArticleTab> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        /**
         * Every call builds a new page; a click is logged when a page is selected. The button id is "button_" plus the tab's
         * cat_id, e.g. cat_id "12" gives "button_12". The page id here is a literal string, not a
         * PageIds constant.
         */
        @Override
        public Fragment getItem(int position) {
            LogUtils.debug("wllstyle->" + tabs.get(position).cat_id);
            // Passes the whole tab to the page, which takes its cat_id for its own list requests.
            return ArticleListFragment.newInstance(R.layout.fragment_article_list,tabs.get(position));
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).cat_name;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_home, null);
    }

    @Override
    protected void initViews() {
        viewPager = findView(R.id.pager);
        tabStrip = findView(R.id.tabs);
        tabStrip.setTabTextSize(16);
        // Attached before any adapter exists; the handler casts the pager's adapter back to
        // TabPagerAdapter to read the selected tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                ActionTracker.logClick("paga_jkzx_jkzx", "button_" + adapter.tabs.get(position).cat_id);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadTabs();
    }

    private void loadTabs() {
        new ArticleApi().getArticleCategories(new ResponseCallback<ArticleTab>(this) {
            @Override
            public void onSuccess(List<ArticleTab> responses) {
                super.onSuccess(responses);
                // A null response shows the empty state; a non-null but empty list passes false to
                // showEmpty, and showTabs then installs no adapter.
                if (null != responses) showTabs(responses);
                showEmpty(responses == null);
            }

            @Override
            public void onReload() {
                super.onReload();
                // Retries by re-issuing the whole category request.
                loadTabs();
            }
        });
    }

    private void showTabs(List<ArticleTab> responses) {
        if (responses != null && responses.size() > 0) {
            // Uses the child fragment manager so the pages belong to this fragment; the tab strip
            // is bound only after the pager has its adapter.
            viewPager.setAdapter(new TabPagerAdapter(this.getChildFragmentManager(), responses));
            tabStrip.setViewPager(viewPager);
        }
    }
}
