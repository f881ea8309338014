/*
 * Holds one horizontal row of wheels that subclasses fill. It moves that row between two hosts: a
 * container passed to attachTo, or a bottom dialog that show builds on first use, with cancel and
 * confirm texts around a title. A View can have only one parent, so both paths first detach
 * wheelLayout from its current parent. The attached flag records the current host so subclasses
 * can choose when to report changes. Confirm dismisses the dialog and then calls the subclass's
 * onConfirm.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Common part of the pickers: a row of wheels that is either shown in a bottom dialog with
 * cancel/confirm buttons (show) or placed into a layout of the screen (attachTo).
 */
abstract class WheelPicker {

    protected final Activity activity;
    /** The row of wheels. */
    protected final LinearLayout wheelLayout;
    /**
     * Set true by attachTo and set false when show builds the dialog.
     */
    protected boolean attached;
    private String title;
    private boolean titleBold;
    /**
     * The title fields are read only while show builds the dialog, so setting them after the first
     * show leaves the existing header unchanged.
     */
    private int titleSizeSp = 16;
    private boolean cancelable = true;
    /**
     * Created on the first show and reused by later calls.
     */
    private Dialog dialog;

    WheelPicker(Activity activity) {
        this.activity = activity;
        wheelLayout = new LinearLayout(activity);
        wheelLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelLayout.setGravity(Gravity.CENTER);
        wheelLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * Converts dp to px with the screen density, truncating; 48 dp at density 2 gives 96 px.
     */
    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Called when the dialog's confirm button is tapped.
     */
    protected abstract void onConfirm();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleStyle(boolean bold, int sizeSp) {
        titleBold = bold;
        titleSizeSp = sizeSp;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setBackgroundRes(int resId) {
        wheelLayout.setBackgroundResource(resId);
    }

    /**
     * Puts the wheels into the given layout of the screen instead of a dialog.
     */
    public void attachTo(ViewGroup container) {
        // addView throws IllegalStateException for a view that already has a parent, so the row is
        // removed from any earlier host first.
        if (wheelLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) wheelLayout.getParent()).removeView(wheelLayout);
        }
        container.addView(wheelLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        attached = true;
    }

    /**
     * Shows the wheels in a dialog at the bottom of the screen.
     */
    public void show() {
        // Built once; later calls only reapply cancelability and show the same dialog.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            LinearLayout header = new LinearLayout(activity);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            TextView cancelButton = createHeaderText("取消", 15, false, Color.parseColor("#666666"));
            // A null title becomes empty text, so the centre slot keeps its place between the
            // buttons.
            TextView titleView = createHeaderText(title == null ? "" : title, titleSizeSp, titleBold,
                    Color.parseColor("#333333"));
            titleView.setGravity(Gravity.CENTER);
            TextView confirmButton = createHeaderText("确定", 15, false, Color.parseColor("#1E9CF0"));
            header.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
            // Zero width with weight 1 lets the title take all space between the two buttons,
            // pushing confirm to the right edge.
            header.addView(titleView, new LinearLayout.LayoutParams(0, dp(48), 1f));
            header.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
            content.addView(header);
            // Takes the wheels out of an attached container so they can live in the dialog.
            if (wheelLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) wheelLayout.getParent()).removeView(wheelLayout);
            }
            attached = false;
            content.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first; onConfirm then reads the wheels' current selection.
                    dialog.dismiss();
                    onConfirm();
                }
            });
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background, bottom gravity and full width make the white
                // content span the bottom of the screen.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
        // Applied on every show, so a setCancelable call between shows takes effect for both the
        // back key and taps outside.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    private TextView createHeaderText(String text, int sizeSp, boolean bold, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp on each side gives the cancel and confirm texts a wider touch area than their
        // text.
        view.setPadding(dp(16), 0, dp(16), 0);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}
