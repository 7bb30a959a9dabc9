// Stand-in for the pickerview library (not served by any registry): an options picker dialog with one
// NumberPicker wheel per level (the second level follows the first), handing the chosen indexes to the listener.
package com.bigkoo.pickerview.view;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.lang.reflect.Method;
import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<?> options1Items;
    private List<? extends List<?>> options2Items;
    private int option1;
    private int option2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = newWheel();
        wheel2 = newWheel();
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                option1 = newVal;
                if (OptionsPickerView.this.options.restoreItem) {
                    option2 = 0;
                }
                fillSecond();
                notifyChanged();
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                option2 = newVal;
                notifyChanged();
            }
        });
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheel2.setVisibility(View.GONE);
    }

    public OptionsPickerView setPicker(List<?> options1Items) {
        return setPicker(options1Items, null);
    }

    public OptionsPickerView setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        option1 = 0;
        option2 = 0;
        fill(wheel1, options1Items, 0);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        fillSecond();
        return this;
    }

    @Override
    protected void onConfirm(View v) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(option1, option2, 0, v);
        }
    }

    private void notifyChanged() {
        if (options.optionsSelectChangeListener != null) {
            options.optionsSelectChangeListener.onOptionsSelectChanged(option1, option2, 0);
        }
    }

    private void fillSecond() {
        if (options2Items == null) {
            return;
        }
        List<?> second = option1 < options2Items.size() ? options2Items.get(option1) : null;
        int size = second == null ? 0 : second.size();
        if (option2 >= size) {
            option2 = Math.max(0, size - 1);
        }
        fill(wheel2, second, option2);
    }

    private NumberPicker newWheel() {
        // Each level is an Android NumberPicker in this stub rather than the library's own
        // WheelView. Of the look settings, newWheel applies only the content text size, and only
        // from API 29 up, where NumberPicker.setTextSize exists.
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                    context.getResources().getDisplayMetrics()));
        }
        return wheel;
    }

    private static void fill(NumberPicker wheel, List<?> items, int value) {
        int size = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(1, size)];
        labels[0] = "";
        for (int i = 0; i < size; i++) {
            labels[i] = label(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(false);
    }

    /** The text of an item: strings as they are, beans by their getName(), else toString(). */
    private static String label(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof CharSequence) {
            return item.toString();
        }
        // Beans are labelled here by a getName() method found by reflection. The library instead
        // asks items that implement its IPickerViewData for getPickerViewText() and uses
        // toString() for the rest.
        try {
            Method getName = item.getClass().getMethod("getName");
            Object name = getName.invoke(item);
            if (name != null) {
                return name.toString();
            }
        } catch (Exception ignored) {
            // no getName(): fall back to toString()
        }
        return item.toString();
    }
}
