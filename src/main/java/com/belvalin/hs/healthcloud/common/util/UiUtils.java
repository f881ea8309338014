/*
 * Gathers static Android UI helpers: unit conversion, bottom and sized dialogs, one tracked
 * loading dialog, one reused toast, alert and confirm dialogs, press tinting and in-place state
 * overlays. The loading dialog and the toast live in static weak references, so a new one replaces
 * or reuses the last instead of stacking. The overlay helpers tag an added loading, no-data or
 * error view with the parent's hashCode plus a state constant and hide the parent's other
 * children. The same tag is later looked up to remove the overlay and show the children again.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.hs.healthcloud.common.R;
import com.belvalin.hs.healthcloud.common.view.MenuDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UiUtils {
    /**
     * Holds the loading dialog last shown by showLoadingDialog or showLoadingDialogCancelable. It
     * is weak so this static field alone does not keep the dialog or its Activity reachable, and
     * it is null after a dismissal.
     */
    private static WeakReference<Dialog> dialogRef;
    /**
     * Holds the single Toast reused by showToastWithDuration; it is weak for the same reason, so a
     * new Toast is made once the old one has been collected.
     */
    private static WeakReference<Toast> toastRef = null;


    /**
     * sp转换成px
     */
    public static int spToPx(float spValue) {

        // Uses system-wide display metrics rather than a Context's, and adds 0.5 before the int
        // cast to round: 15 sp at scaledDensity 1.5 gives 22.5, plus 0.5 is 23.0, so 23.
        Resources res = Resources.getSystem();
        float scaleDensity = res.getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaleDensity + 0.5f);
    }

    /**
     * dp转成px
     */
    public static int dpToPx(int dpValue) {
        // Same rounding against system density: 10 dp at density 2.75 gives 27.5, plus 0.5 is
        // 28.0, so 28.
        Resources res = Resources.getSystem();
        float scale = res.getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int measureViewHeight(View view){
        // Both specs are UNSPECIFIED with size 0, so the view reports the height it wants with no
        // width or height limit; measure also overwrites the view's current measured size.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    /**
     * 底部显示菜单Dialog
     */
    public static Dialog showBottomMenuDialog(Activity context, View view) {
        // Full screen width and bottom gravity, with the height left to the menuDialog style and
        // the content.
        return showMenuDialog(context, view, false);
    }

    /**
     * 创建一个可指定宽高的Dialog,如果宽和高指定为0，则按view的自定义大小显示
     */
    public static Dialog showSizedDialog(Activity context, View view, int w, int h, boolean custom, int gravity) {
        // Content fills the window width and wraps its height; the window size is set separately
        // below.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // custom picks the keypad dialog style, otherwise the ordinary menu style.
        MenuDialog dialog = new MenuDialog(context, custom ? R.style.menuDialog_keypad : R.style.menuDialog);
        dialog.setContentView(view, params);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A 0 width or height keeps what the attributes already hold from the style, so the view's
        // own size governs. Any other value, including the MATCH_PARENT or WRAP_CONTENT constants,
        // is written as given.
        if (w != 0) {
            lp.width = w;
        }

        if (h != 0) {
            lp.height = h;
        }
        // Zero offsets and margins place the window flush against the edge chosen by the gravity
        // set below.
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.verticalMargin = 0.0f;
        lp.horizontalMargin = 0.0f;
        // The changed attributes only take effect once passed back to the window here.
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(gravity);
        dialog.show();
        return dialog;
    }

    /**
     * 显示底部宽度为屏幕宽度的Dialog
     */
    public static Dialog showBottomDialog(Activity context, View view, int h, boolean custom) {
        // An h of 0 leaves the height to the style and the view, as in showSizedDialog.
        return showSizedDialog(context, view, ScreenUtils.getScreenWidth(), h, custom, Gravity.BOTTOM);
    }

    public static Dialog showMenuDialog(Activity context, View view, boolean custom) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike showSizedDialog, the style here is menuDialog whatever custom is; custom only
        // affects the height.
        MenuDialog dialog = new MenuDialog(context, R.style.menuDialog);
        dialog.setContentView(view, params);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.getScreenWidth(); // 宽度
        if (custom) {
            // custom fixes the height at 40% of the screen height, e.g. 1920 px gives 768 px;
            // otherwise the style's height is kept.
            lp.height = (int) (ScreenUtils.getScreenHeight() * 0.4);
        }
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.verticalMargin = 0.0f;
        lp.horizontalMargin = 0.0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.show();
        return dialog;
    }


    public static Dialog showLoadingDialog(Activity act) {
        // A null message falls back to the default loading text.
        return showLoadingDialog(act, null);
    }

    public static Dialog showLoadingDialog(Activity act, String message) {
        // A null or finishing Activity gets no dialog and a null return, so callers must handle
        // null.
        if (act == null || act.isFinishing()) {
            return null;
        }

        // Dismisses any earlier tracked loading dialog first so only one is recorded; the new one
        // then takes its place in dialogRef.
        dismissLoadingDialog(act);
        Dialog loadingDialog = new Dialog(act, R.style.FullScreenDialog);
        dialogRef = new WeakReference<Dialog>(loadingDialog);
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_loading, null);
        // Content is half the screen width, e.g. 540 px on a 1080 px screen, and wraps its height.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txt = (TextView) v.findViewById(R.id.txtv_loading_text);
        // A null or empty message shows the default loading string resource.
        if (TextUtils.isEmpty(message)) {
            txt.setText(R.string.dialog_loading);
        } else {
            txt.setText(message);
        }
        loadingDialog.setContentView(v, lp);
        loadingDialog.show();

        return loadingDialog;
    }

    /**
     * Same as showLoadingDialog, with outside-touch cancelling set by cancelable, but the dialog
     * is not returned; dismissLoadingDialog still reaches it through dialogRef.
     */
    public static void showLoadingDialogCancelable(Activity act, String message, boolean cancelable) {
        if (act == null || act.isFinishing()) {
            return;
        }

        dismissLoadingDialog(act);
        Dialog loadingDialog = new Dialog(act, R.style.FullScreenDialog);
        dialogRef = new WeakReference<Dialog>(loadingDialog);
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_loading, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txt = (TextView) v.findViewById(R.id.txtv_loading_text);
        if (TextUtils.isEmpty(message)) {
            txt.setText(R.string.dialog_loading);
        } else {
            txt.setText(message);
        }
        // Only outside touches are governed here; back-key cancelling keeps the dialog's default.
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.setContentView(v, lp);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog(Activity act) {
        // When act is null or finishing, nothing is dismissed and dialogRef is left as it was. The
        // passed Activity is not compared with the dialog's owner; whichever dialog is recorded
        // gets dismissed.
        if (act == null || act.isFinishing()) {
            return;
        }

        if (dialogRef == null || dialogRef.get() == null) {
            return;
        }
        // Any exception from dismiss is swallowed, and finally still drops the reference so the
        // next call starts with none recorded.
        try {
            dialogRef.get().dismiss();
        } catch (Exception e) {

        } finally {
            dialogRef.clear();
            dialogRef = null;
        }
    }

    public static void showToast(Context context, int resId) {
        // resId must name a string resource, since context.getString resolves it before display.
        showToastWithDuration(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    private static void showToastWithDuration(Context context, String msg, int length) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            Toast toast;
            // A live Toast is reused by changing its text and duration, so quick successive calls
            // replace the visible message instead of queueing several toasts. A reused Toast keeps
            // the Context it was made with; the passed context is only used when a new one is
            // created.
            if (toastRef == null || toastRef.get() == null) {
                toast = Toast.makeText(context, msg, length);
                toastRef = new WeakReference<Toast>(toast);
            } else {
                toast = toastRef.get();
                toast.setText(msg);
                toast.setDuration(length);
            }
            toast.show();
        }
    }

    public static void showToastLong(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_LONG);
    }

    public static Dialog showFullWidthDialog(Context context, View view) {
        // Width 0 selects the default of five sixths of the screen width.
        return showDialogWithWidth(context, view, 0);
    }

    public static Dialog showDialogWithWidth(Context context, View view, int width) {
        Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        // 0 means five sixths of the screen width; multiplying before dividing keeps precision,
        // e.g. 1080 * 5 / 6 = 900.
        int w = width == 0 ? ScreenUtils.getScreenWidth() * 5 / 6 : width;
        dialog.setContentView(view, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside touches do not close it, but the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // Shown only when context is an Activity that is not finishing; otherwise the dialog is
        // built and returned unshown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static Dialog showAlertDialog(Context context, String msg, View.OnClickListener okClicker) {
        // Fixed literal title and button text are passed on to the single-button form.
        String title = "提示";
        String ok = "确定";
        return showAlertDialog(context, title, msg, ok, okClicker);
    }

    public static Dialog showAlertDialog(Context context, String title, String msg, String okText, final View.OnClickListener okListener) {
        // Builds a one-button notice: the left button and the divider are hidden, and an empty
        // title hides the title view instead of using a default.
        View confirmView = LayoutInflater.from(context).inflate(R.layout.layout_confirm, null);
        final Dialog dialog = UiUtils.showFullWidthDialog(context, confirmView);
        TextView titleTv = (TextView) confirmView.findViewById(R.id.tv_confirm_title);
        TextView messageTv = (TextView) confirmView.findViewById(R.id.tv_confirm_msg);
        Button leftBtn = (Button) confirmView.findViewById(R.id.btn_confirm_left);
        Button rightBtn = (Button) confirmView.findViewById(R.id.btn_confirm_right);
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        messageTv.setText(msg);
        setPressFeedback(rightBtn);
        leftBtn.setVisibility(View.GONE);
        confirmView.findViewById(R.id.di_confirm_line).setVisibility(View.GONE);
        // An empty okText falls back to the ok string resource.
        rightBtn.setText(TextUtils.isEmpty(okText) ? context.getString(R.string.ok) : okText);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before okListener runs, and a null listener makes the button
                // only close it.
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, String msg, View.OnClickListener okClicker) {
        String title = null;
        String ok = null;
        String cancel = null;
        // The nulls make the full form use the notice, ok and cancel string resources, and the
        // cancel button only closes the dialog.
        return showConfirmDialog(context, title, msg, ok, okClicker, cancel, null);
    }

    /**
     * Delegates to showAlertDialog, so this gives a single ok button that only closes the dialog,
     * and an empty title is hidden.
     */
    public static Dialog showConfirmDialog(Context context, String title, String msg) {
        String ok = null;
        return showAlertDialog(context, title, msg, ok, null);
    }

    public static Dialog showConfirmDialog(Context context, String title, String msg, String ok, View.OnClickListener okClicker) {
        String cancel = null;
        return showConfirmDialog(context, title, msg, ok, okClicker, cancel, null);
    }

    public static Dialog showConfirmDialog(Context context, String title, String msg, String ok,
                                           final View.OnClickListener okListener, String cancelTxt, final View.OnClickListener cancelListener) {
        View confirmView = LayoutInflater.from(context).inflate(R.layout.layout_confirm, null);
        final Dialog dialog = UiUtils.showFullWidthDialog(context, confirmView);
        TextView titleTv = (TextView) confirmView.findViewById(R.id.tv_confirm_title);
        TextView messageTv = (TextView) confirmView.findViewById(R.id.tv_confirm_msg);
        final Button leftBtn = (Button) confirmView.findViewById(R.id.btn_confirm_left);
        Button rightBtn = (Button) confirmView.findViewById(R.id.btn_confirm_right);
        // Unlike showAlertDialog, an empty title is replaced by the notice string rather than
        // hidden; empty button texts likewise fall back to the cancel and ok strings.
        titleTv.setText(TextUtils.isEmpty(title) ? context.getString(R.string.notice) : title);
        messageTv.setText(msg);
        leftBtn.setText(TextUtils.isEmpty(cancelTxt) ? context.getString(R.string.cancel) : cancelTxt);
        rightBtn.setText(TextUtils.isEmpty(ok) ? context.getString(R.string.ok) : ok);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first and then calls its listener if one was given.
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    public static Dialog showConfirmDialogWithCancel(Context context, String title, String msg, String ok,
                                                     View.OnClickListener okListener, String cancelTxt, View.OnClickListener cancelListener) {
        // Same result as the seven-argument showConfirmDialog.
        return showConfirmDialog(context, title, msg, ok, okListener, cancelTxt, cancelListener);
    }

    public static View.OnTouchListener createTouchFeedbackListener(final int colorRes, final Context context) {
        return new View.OnTouchListener() {
            // Picks one drawable to tint: an ImageView's image, else a TextView's first non-null
            // compound drawable in left, top, right, bottom order, else the view's background. A
            // view with none of these gets no feedback.
            private void applyFeedback(final View v, boolean highlight) {
                Drawable d = null;

                if (v instanceof ImageView) {
                    d = ((ImageView) v).getDrawable();
                } else if (v instanceof TextView) {
                    // 取第一个非空的compound drawable
                    Drawable[] ds = ((TextView) v).getCompoundDrawables();
                    for (int i = 0; i < ds.length; ++i) {
                        if (ds[i] != null) {
                            d = ds[i];
                            break;
                        }
                    }
                }

                if (d == null) {
                    d = v.getBackground();
                }

                if (d != null) {
                    // The tint is applied when the view is pressed. After 120 ms it is
                    // cleared again, even if the finger is still down.
                    if (highlight) {
                        // MULTIPLY darkens the drawable by the colour, and the delayed call runs
                        // applyFeedback(v, false) to clear it.
                        d.setColorFilter(context.getResources().getColor(colorRes), PorterDuff.Mode.MULTIPLY);
                        v.invalidate();
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                applyFeedback(v, false);
                            }
                        }, 120);
                    } else {
                        d.clearColorFilter();
                        v.invalidate();
                    }
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        applyFeedback(v, true);
                        break;
                    // Release or cancel clears the tint at once, which may come before the 120 ms
                    // timer; the timer then clears it again.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        applyFeedback(v, false);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still run.
                return false;
            }
        };
    }

    /**
     * Inflates the shared notice layout with no parent. When text is empty, s picks the default
     * message: the no-data text, the load-error text, or the loading text for any other state.
     */
    private static View createNoticeView(ViewGroup parent, Drawable img, String text, int s) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View noticeView = inflater.inflate(R.layout.layout_notice, null);

        TextView textView = (TextView) noticeView.findViewById(R.id.text_notice_tip);
        textView.setPadding(dpToPx(10), 0, dpToPx(10), 0);
        textView.setGravity(Gravity.CENTER);

        ImageView imgView = (ImageView) noticeView.findViewById(R.id.img_notice);

        if (TextUtils.isEmpty(text)) {
            if (s == STATE_NO_DATA) {
                textView.setText(R.string.notice_no_data);
            } else if (s == STATE_NOT_FOUND) {
                textView.setText(R.string.notice_load_error);
            } else {
                textView.setText(R.string.loading);
            }
        } else {
            textView.setText(text);
        }
        imgView.setImageDrawable(img);
        return noticeView;
    }


    /**
     * Each state's overlay is tagged with parent.hashCode() plus one of these, so the three tags
     * for one parent differ from each other.
     */
    private static final int STATE_LOADING = 16777200;
    private static final int STATE_NO_DATA = 16777201;
    private static final int STATE_NOT_FOUND = 16777202;

    public static void showLoading(ViewGroup parent) {
        showLoading(parent, "");
    }

    public static void showLoading(ViewGroup parent, String textMessage) {
        if (parent == null) {
            return;
        }
        // The drawable must be an AnimationDrawable because it is cast below; its animation starts
        // before the view is attached.
        Drawable img = parent.getResources().getDrawable(R.drawable.ic_page_load_anim);
        View loadingView = createNoticeView(parent, img, textMessage, STATE_LOADING);
        AnimationDrawable animationDrawable = (AnimationDrawable) img;
        animationDrawable.start();
        showLoadingView(parent, loadingView);
    }


    public static void showNoData(ViewGroup parent, View.OnClickListener onClickListener) {
        showNoData(parent, "", onClickListener);
    }

    public static void showNoData(ViewGroup parent, String textMessage, View.OnClickListener onClickListener) {
        showNoData(parent, textMessage, 0, onClickListener);
    }

    /**
     * parent must be non-null here, because getResources is called before showNoDataView checks
     * it. An imgResId of 0 picks the default no-data image.
     */
    public static void showNoData(ViewGroup parent, String textMessage, int imgResId, View.OnClickListener onClickListener) {
        if (imgResId == 0) {
            imgResId = R.mipmap.ic_no_data;
        }
        Drawable img = parent.getResources().getDrawable(imgResId);
        View loadingView = createNoticeView(parent, img, textMessage, STATE_NO_DATA);
        showNoDataView(parent, loadingView, onClickListener);
    }

    public static void showNetworkError(ViewGroup parent, View.OnClickListener onClickListener) {
        showNetworkError(parent, "", onClickListener);
    }

    public static void showNetworkError(ViewGroup parent, String textMessage, View.OnClickListener onClickListener) {
        showNetworkError(parent, textMessage, 0, onClickListener);
    }

    /**
     * Works like showNoData, but the default image is the network-failed one and the error state
     * sets the default text to the load-error string.
     */
    public static void showNetworkError(ViewGroup parent, String textMessage, int imgResId, View.OnClickListener onClickListener) {
        if (imgResId == 0) {
            imgResId = R.mipmap.ic_network_failed;
        }
        Drawable img = parent.getResources().getDrawable(imgResId);
        View loadingView = createNoticeView(parent, img, textMessage, STATE_NOT_FOUND);
        showErrorView(parent, loadingView, onClickListener);
    }

    public static void showLoadingView(ViewGroup parent, View loadingView) {
        // Clears every existing overlay for this parent first, so only the loading view remains
        // after the add.
        removeStateView(parent, STATE_LOADING);
        removeStateView(parent, STATE_NO_DATA);
        removeStateView(parent, STATE_NOT_FOUND);
        hideChildren(parent);
        addStateView(parent, loadingView, STATE_LOADING, null);
    }

    private static void addStateView(ViewGroup parent, View loadingView, int state, View.OnClickListener onClickListener) {
        // restoreContent removes any overlay already present and shows the children again, then
        // hideChildren hides them all; the new overlay is added afterwards so it alone stays
        // visible.
        restoreContent(parent);
        hideChildren(parent);
        // The tag is a boxed int: a parent hashCode of 1000 with STATE_NO_DATA gives 16778201. Int
        // overflow just wraps, and removeStateView computes the same sum, so the lookup still
        // matches.
        loadingView.setTag(parent.hashCode() + state);
        // Added last, the overlay fills the parent while the other children are GONE.
        parent.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClickListener != null) {
            loadingView.setOnClickListener(onClickListener);
        } else {
            // Without a listener the overlay swallows every touch, so nothing underneath receives
            // it; with one, a tap on the overlay runs it.
            loadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public static void showNoDataView(ViewGroup parent, View view, View.OnClickListener onClickListener) {
        if (parent != null) {
            // A null parent is ignored; the restore and hide steps are run again inside
            // addStateView.
            restoreContent(parent);
            hideChildren(parent);
            addStateView(parent, view, STATE_NO_DATA, onClickListener);
        }
    }

    public static void showErrorView(ViewGroup parent, View errorView, View.OnClickListener onClickListener) {
        if (parent != null) {
            restoreContent(parent);
            hideChildren(parent);
            addStateView(parent, errorView, STATE_NOT_FOUND, onClickListener);
        }
    }

    public static void restoreContent(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        boolean removedloading = removeStateView(parent, STATE_LOADING);
        boolean removednodata = removeStateView(parent, STATE_NO_DATA);
        boolean removederror = removeStateView(parent, STATE_NOT_FOUND);
        // The non-short-circuit | makes all three removals run even after the first one succeeds.
        if (removedloading | removednodata | removederror) {
            // Children are shown again only if an overlay was actually removed, so a call with no
            // overlay leaves visibility alone.
            showChildren(parent);
        }
    }

    public static void showChildren(ViewGroup parent) {
        // Makes every child visible, including ones that were hidden before any overlay was shown;
        // earlier visibility is not remembered.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int v = child.getVisibility();
            if (v != View.VISIBLE) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    private static boolean removeStateView(ViewGroup parent, int state) {
        boolean result = false;
        // Rebuilds the tag from the same hashCode-plus-state sum; findViewWithTag compares with
        // equals, so this boxed Integer matches the one set in addStateView.
        int tag = parent.hashCode() + state;
        View view = parent.findViewWithTag(tag);
        if (view != null) {
            parent.removeView(view);
            view.setTag(null);
            result = true;
        }

        return result;
    }

    public static void hideChildren(ViewGroup parent) {
        // Sets every current child to GONE, so the hidden children take no layout space.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int v = child.getVisibility();
            if (v != View.GONE) {
                child.setVisibility(View.GONE);
            }
        }
    }

    public static void setPressFeedback(View v) {
        if (v != null) {
            // Tints with the tc3 colour resource on touch down.
            v.setOnTouchListener(createTouchFeedbackListener(R.color.tc3, v.getContext()));
        }
    }

    public static void setRequiredHints(EditText... editTexts) {
        List<EditText> views = new ArrayList<>();
        // Each field gets its own focus listener, replacing any it had: the literal hint shows
        // while it is unfocused and is cleared while it is focused. No hint is set until the
        // field's focus first changes.
        for (EditText editText : editTexts) {
            views.add(editText);
        }
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        ((TextView) v).setHint("必填");
                    } else {
                        ((TextView) v).setHint("");
                    }
                }
            });
        }
    }

    public static void hideKeyboard(Activity act) {
        if (act == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when the input method is active and some view has focus, and hides the
        // keyboard through that view's window token.
        if (imm.isActive() && act.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }

    }

    public static void showKeyboard(Activity context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused the call is skipped; SHOW_IMPLICIT marks the request as not made
        // explicitly by the user.
        if (context.getCurrentFocus() != null)
            imm.showSoftInput(context.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }


}
