/*
 * Base for home-page cards. The constructor builds either an empty vertical container or an
 * inflated layout with a title holder, and subclasses choose which by overriding the hook methods
 * it calls. useContainer, getLayoutRes, createHolder and getTitle all run from this constructor.
 * So a subclass override runs before that subclass's own field initializers and constructor body.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvalin.hs.healthcloud.patient.module.home.summary.HomeCardItem;

abstract class BaseHomeComponent<VH extends TitleViewHolder> implements HomeCardItem {
    View view;
    protected Context context;
    VH holder;
    ViewGroup container;

    BaseHomeComponent(Context context) {
        this.context = context;
        if (useContainer()) {
            container = createContainer();
        }
        // With a container, view, holder and title all stay unset, so getView returns null. Only
        // without a container is the layout inflated.
        if (container == null) {
            view = inflateView(getLayoutRes());
            if (view != null) {
                holder = createHolder();
                if (holder != null && holder.titleView != null) {
                    holder.titleView.setText(getTitle());
                }
            }
        }
    }

    @Override
    public View getView() {
        return view;
    }

    protected View inflateView(int layoutResId) {
        // A layout id of -1 means no layout: nothing is inflated and the holder is never created.
        if (layoutResId != -1) {
            return getInflater().inflate(layoutResId, null);
        }
        return null;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the default top margin of 20 is raw pixels, not dp.
        params.setMargins(0, getMarginTop(), 0, 0);
        return params;
    }

    protected boolean useContainer() {
        return false;
    }

    /**
     * 如果本View需要在容器中显示，则返回容器View
     */
    protected ViewGroup createContainer() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    protected abstract int getLayoutRes();

    abstract VH createHolder();

    LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    protected int getMarginTop() {
        return 20;
    }

    public String getTitle() {
        return null;
    }
}
