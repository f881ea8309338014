package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of one option (one wheel, setItems) or of a pair (two wheels, setPicker: the second
 * wheel's list can follow the first wheel's index). Shown as a bottom dialog (show, the listener
 * is told on confirm) or placed into a layout (attachTo, the listener is told on every change and
 * at once when it is set).
 */
public class OptionPicker<T> extends WheelPicker {

    private final WheelView firstWheel;
    private final WheelView secondWheel;
    private List<T> items = new ArrayList<>();
    private List<? extends List<T>> secondItems;
    private boolean linked;
    private OnWheelSelectListener listener;

    public OptionPicker(Activity activity) {
        super(activity);
        firstWheel = new WheelView(activity);
        secondWheel = new WheelView(activity);
        secondWheel.setVisibility(android.view.View.GONE);
        wheelLayout.addView(firstWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheelLayout.addView(secondWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        firstWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, int index) {
                if (secondItems != null && linked) {
                    secondWheel.setItems(texts(secondItems.get(index)));
                }
                notifyIfAttached();
            }
        });
        secondWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, int index) {
                notifyIfAttached();
            }
        });
    }

    /**
     * Text shown for item i; String.valueOf(item) unless overridden.
     */
    public String getItemText(int i) {
        return String.valueOf(items.get(i));
    }

    private List<String> texts(List<T> list) {
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                result.add(String.valueOf(item));
            }
        }
        return result;
    }

    /**
     * One wheel with the given options.
     */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        this.secondItems = null;
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            texts.add(getItemText(i));
        }
        firstWheel.setItems(texts);
        secondWheel.setVisibility(android.view.View.GONE);
    }

    /**
     * Two wheels: first shows firstItems, the second secondItems.get(first index) when linked,
     * otherwise always secondItems.get(0).
     */
    public void setPicker(List<T> firstItems, List<? extends List<T>> secondItems, boolean linked) {
        setItems(firstItems);
        this.secondItems = secondItems;
        this.linked = linked;
        secondWheel.setItems(texts(secondItems.get(linked ? firstWheel.getSelectedIndex() : 0)));
        secondWheel.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Unit shown beside the selected value of the last wheel.
     */
    public void setLabel(String label) {
        lastWheel().setLabel(label);
    }

    public void setLabels(String firstLabel, String secondLabel) {
        firstWheel.setLabel(firstLabel);
        secondWheel.setLabel(secondLabel);
    }

    public void setLabelVisible(boolean visible) {
        firstWheel.setLabelVisible(visible);
        secondWheel.setLabelVisible(visible);
    }

    private WheelView lastWheel() {
        return secondWheel.getVisibility() == android.view.View.VISIBLE ? secondWheel : firstWheel;
    }

    public void setSelectedIndex(int index) {
        firstWheel.setSelectedIndex(index);
        if (secondItems != null && linked) {
            secondWheel.setItems(texts(secondItems.get(firstWheel.getSelectedIndex())));
        }
    }

    public void setSelection(int firstIndex, int secondIndex) {
        setSelectedIndex(firstIndex);
        secondWheel.setSelectedIndex(secondIndex);
    }

    public void setCyclic(boolean cyclic) {
        firstWheel.setCyclic(cyclic);
        secondWheel.setCyclic(cyclic);
    }

    public void setLineSpacingMultiplier(float multiplier) {
        firstWheel.setLineSpacingMultiplier(multiplier);
        secondWheel.setLineSpacingMultiplier(multiplier);
    }

    /**
     * Colour resource of the selected text.
     */
    public void setTextColor(int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        firstWheel.setSelectedColor(color);
        secondWheel.setSelectedColor(color);
    }

    /**
     * Colour resources of the other texts and of the selected text; 0 keeps the current colour.
     */
    public void setTextColorRes(int normalRes, int selectedRes) {
        for (WheelView wheel : new WheelView[]{firstWheel, secondWheel}) {
            if (normalRes != 0) {
                wheel.setNormalColor(ContextCompat.getColor(activity, normalRes));
            }
            if (selectedRes != 0) {
                wheel.setSelectedColor(ContextCompat.getColor(activity, selectedRes));
            }
        }
    }

    /**
     * Text size in sp (sp true) or px.
     */
    public void setTextSize(boolean sp, int size) {
        float sizeSp = sp ? size : size / activity.getResources().getDisplayMetrics().scaledDensity;
        firstWheel.setTextSizeSp(sizeSp);
        secondWheel.setTextSizeSp(sizeSp);
    }

    /**
     * Colour resource of the lines around the selected row.
     */
    public void setDividerColor(int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        firstWheel.setDividerColor(color);
        secondWheel.setDividerColor(color);
    }

    public void setVisibleItemCount(int count) {
        firstWheel.setVisibleItemCount(count);
        secondWheel.setVisibleItemCount(count);
    }

    /**
     * Whether a fling keeps the wheels turning after the finger lifts.
     */
    public void setScrollable(boolean scrollable) {
        firstWheel.setFlingEnabled(scrollable);
        secondWheel.setFlingEnabled(scrollable);
    }

    public void setEnabled(boolean enabled) {
        firstWheel.setEnabled(enabled);
        secondWheel.setEnabled(enabled);
    }

    public void setWheelEnabled(boolean firstEnabled, boolean secondEnabled) {
        firstWheel.setEnabled(firstEnabled);
        secondWheel.setEnabled(secondEnabled);
    }

    public void setOnWheelSelectListener(OnWheelSelectListener listener) {
        this.listener = listener;
        notifyIfAttached();
    }

    private void notifyIfAttached() {
        if (attached) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null && firstWheel.getItemCount() > 0) {
            listener.onSelected(firstWheel.getSelectedIndex(),
                    secondItems != null ? secondWheel.getSelectedIndex() : 0, 0);
        }
    }

    @Override
    protected void onConfirm() {
        notifyListener();
    }

    /**
     * Selected indexes of the first and second wheel (0 when there is no second wheel).
     * Implementations override onSelected (or its other names onSelect, onWheelSelected).
     */
    public interface OnWheelSelectListener {
        default void onSelected(int first, int second, int third) {
            onSelect(first, second, third);
        }

        default void onSelect(int first, int second, int third) {
            onWheelSelected(first, second, third);
        }

        default void onWheelSelected(int first, int second, int third) {
        }
    }
}
