package com.belvalin.hs.healthcloud.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Skeleton of every fragment. onCreateView asks the subclass for its content view (createView)
 * and keeps it as rootView; onViewCreated then calls the view hook (initViews) and the data hook
 * (initData).
 * <p>
 * Both hooks and the content factory are known under several names in the fragments. The default
 * of each name hands on to the next name, so a fragment overrides one of them:
 * createView, createContentView, onCreateView(inflater, state), onCreateContentView;
 * initViews, initView, bindViews, bindListeners; and initData, initActivity, onInit,
 * initArguments, setUpWebView.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity. */
    protected BaseActivity activity;
    /** The content view made by createView. */
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The content view made by createView.
     */
    public View getContentView() {
        return rootView;
    }

    /**
     * True while the fragment is attached to a host that is not finishing.
     */
    public boolean isAlive() {
        return isAdded() && activity != null && !activity.isFinishing();
    }

    /**
     * Starts the intent; animated slides in the new screen from the right.
     */
    public void openActivity(Intent intent, boolean animated) {
        if (activity instanceof BaseActivity) {
            activity.openActivity(intent, animated);
        } else {
            startActivity(intent);
        }
    }

    // ---- content view factory ----

    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return createContentView(inflater, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return onCreateView(inflater, savedInstanceState);
    }

    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return onCreateContentView(inflater, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    // ---- view hook ----

    protected void initViews() {
        initView();
    }

    protected void initView() {
        bindViews();
    }

    protected void bindViews() {
        bindListeners();
    }

    protected void bindListeners() {
    }

    // ---- data hook ----

    protected void initData(Bundle savedInstanceState) {
        initActivity(savedInstanceState);
    }

    protected void initActivity(Bundle savedInstanceState) {
        onInit(savedInstanceState);
    }

    protected void onInit(Bundle savedInstanceState) {
        initArguments(savedInstanceState);
    }

    protected void initArguments(Bundle savedInstanceState) {
        setUpWebView(savedInstanceState);
    }

    protected void setUpWebView(Bundle savedInstanceState) {
    }
}
