// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * A time picker: one wheel (NumberPicker) for each picked field of year, month, day, hour, minute
 * and second, a cancel and a submit button. Submit hands the time, kept within the range, to the
 * listener.
 */
public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder mBuilder;
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private Dialog mDialog;

    public TimePickerView(TimePickerBuilder builder) {
        mBuilder = builder;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = createDialog();
        }
        Calendar shown = (Calendar) (mBuilder.date != null ? mBuilder.date : Calendar.getInstance()).clone();
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] != null && i != 2) {
                mWheels[i].setValue(valueOf(shown, i));
            }
        }
        fitDays();
        if (mWheels[2] != null) {
            mWheels[2].setValue(valueOf(shown, 2));
        }
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(mBuilder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(mBuilder.outSideCancelable);

        LinearLayout root = new LinearLayout(mBuilder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mBuilder.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(mBuilder.cancelText, mBuilder.cancelColor);
        TextView title = new TextView(mBuilder.context);
        title.setText(mBuilder.titleText);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBuilder.titleSize);
        TextView submit = button(mBuilder.submitText, mBuilder.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(mBuilder.context);
        wheels.setGravity(Gravity.CENTER);
        Calendar start = mBuilder.startDate;
        Calendar end = mBuilder.endDate;
        for (int i = 0; i < 6; i++) {
            if (mBuilder.type.length <= i || !mBuilder.type[i]) {
                continue;
            }
            // The wheels here are framework NumberPicker widgets, unlike the library, which draws
            // its own wheel views.
            NumberPicker wheel = new NumberPicker(mBuilder.context);
            // With no range set, years run 1900 to 2100, as in the library. With a range set, only
            // the year wheel is bounded here, and months, days and times keep their full spans.
            // The library instead narrows those wheels at either end of the range. Here picked()
            // moves an out-of-range time to the nearer end when the picker is confirmed.
            int[] range = {i == 0 ? 1900 : i == 2 ? 1 : 0, i == 0 ? 2100 : i == 1 ? 11 : i == 2 ? 31 : i == 3 ? 23 : 59};
            if (i == 0 && start != null && end != null) {
                range = new int[]{start.get(Calendar.YEAR), end.get(Calendar.YEAR)};
            }
            wheel.setMinValue(range[0]);
            wheel.setMaxValue(range[1]);
            if (i == 1) {
                String[] months = new String[12];
                for (int m = 0; m < 12; m++) {
                    months[m] = String.valueOf(m + 1);
                }
                wheel.setDisplayedValues(months);
            }
            wheel.setWrapSelectorWheel(mBuilder.cyclic);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> fitDays());
            mWheels[i] = wheel;
            wheels.addView(wheel);
            if (mBuilder.labels[i] != null && !mBuilder.labels[i].isEmpty()) {
                TextView label = new TextView(mBuilder.context);
                label.setText(mBuilder.labels[i]);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBuilder.contentTextSize);
                wheels.addView(label);
            }
        }
        root.addView(wheels);

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (mBuilder.listener != null) {
                mBuilder.listener.onTimeSelect(picked().getTime(), v);
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(mBuilder.dialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
        return dialog;
    }

    private TextView button(String text, int color) {
        TextView button = new TextView(mBuilder.context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (16 * mBuilder.context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        return button;
    }

    /** The day wheel holds the days of the picked month. */
    private void fitDays() {
        if (mWheels[2] == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mWheels[0] != null ? mWheels[0].getValue() : c.get(Calendar.YEAR),
                mWheels[1] != null ? mWheels[1].getValue() : 0, 1);
        mWheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The wheels' time, moved into the range when it lies outside. */
    private Calendar picked() {
        Calendar c = (Calendar) (mBuilder.date != null ? mBuilder.date : Calendar.getInstance()).clone();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] != null && i != 2) {
                c.set(FIELDS[i], mWheels[i].getValue());
            }
        }
        if (mWheels[2] != null) {
            c.set(Calendar.DAY_OF_MONTH, Math.min(mWheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        if (mBuilder.startDate != null && c.before(mBuilder.startDate)) {
            c = (Calendar) mBuilder.startDate.clone();
        }
        if (mBuilder.endDate != null && c.after(mBuilder.endDate)) {
            c = (Calendar) mBuilder.endDate.clone();
        }
        return c;
    }

    private static int valueOf(Calendar c, int i) {
        return c.get(FIELDS[i]);
    }
}
