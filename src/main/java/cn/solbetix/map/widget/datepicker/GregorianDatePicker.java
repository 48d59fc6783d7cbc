/*
 * Builds an AlertDialog holding five NumberPickers for year, month, day, hour and minute, once
 * only, and keeps their ranges inside a start and end time parsed at construction. Each wheel
 * change reads all five values and runs refresh again, narrowing every wheel from the ones before
 * it, so the shown time stays in range. OK formats the current values as text for the handler;
 * hidden hour and minute wheels still give their values. Subclasses change only the month length.
 */
package cn.solbetix.map.widget.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.solbetix.base.utils.TimeUtil;

import java.util.Locale;

/**
 * 日期时间选择
 * A dialog with wheels for year, month, day, hour and minute between a start and an end time,
 * all "yyyy-MM-dd HH:mm". The picked time goes to the handler on OK.
 */
public class GregorianDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Lowest month, day, hour and minute once a wheel before them has left the start; the year
     * always uses the start.
     */
    private static final int[] FIXED_MIN = {0, 1, 1, 0, 0};

    private final Context mContext;
    private final ResultHandler mHandler;
    private final int[] mStart;
    private final int[] mEnd;
    private final NumberPicker[] mPickers = new NumberPicker[5];
    private boolean mShowTime = true;
    private boolean mLoop;
    private AlertDialog mDialog;

    public GregorianDatePicker(Context context, ResultHandler handler, String startTime, String endTime) {
        mContext = context;
        mHandler = handler;
        mStart = parse(startTime, new int[]{1970, 1, 1, 0, 0});
        // A missing or unreadable end equals the start, so the range is then a single moment.
        mEnd = parse(endTime, mStart.clone());
    }

    /**
     * Whether the hour and minute wheels show.
     */
    public void showSpecificTime(boolean show) {
        mShowTime = show;
    }

    /**
     * Whether the wheels run round from the last value to the first.
     */
    public void setIsLoop(boolean loop) {
        mLoop = loop;
    }

    /**
     * Opens the dialog at the given time, brought into the range.
     */
    public void show(String time) {
        // The wheels and dialog are built on the first show and reused after that.
        if (mDialog == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < mPickers.length; i++) {
                mPickers[i] = new NumberPicker(mContext);
                mPickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                mPickers[i].setOnValueChangedListener((picker, oldVal, newVal) -> refresh(valuesOf()));
                row.addView(mPickers[i], new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            mDialog = new AlertDialog.Builder(mContext)
                    .setView(row)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> mHandler.handle(format(valuesOf())))
                    .create();
        }
        for (int i = 3; i < mPickers.length; i++) {
            mPickers[i].setVisibility(mShowTime ? View.VISIBLE : View.GONE);
        }
        // A missing or unreadable time opens at the end of the range.
        refresh(parse(time, mEnd.clone()));
        mDialog.show();
    }

    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Days of the month in this calendar.
     */
    protected int daysInMonth(int year, int month) {
        return TimeUtil.getMonthDays(year, month);
    }

    /**
     * Sets each wheel's range from the wheels before it: the start's value bounds a wheel while
     * every wheel before it stands on the start, and likewise for the end.
     */
    private void refresh(int[] values) {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < mPickers.length; i++) {
            int min = i == 0 || atStart ? mStart[i] : FIXED_MIN[i];
            // Take start 2020-03-15 10:30 and values 2020-02-20. The year 2020 stands on the
            // start, so the month runs 3 to 12 and 2 becomes 3. That also stands on the start, so
            // the day runs 15 to the month length and 20 stays. Since 20 is past the start, hour
            // and minute get 0-23 and 0-59.
            int max = i == 0 || atEnd ? mEnd[i] : fixedMax(i, values);
            int value = Math.max(min, Math.min(max, values[i]));
            // Writing the clamped value back means the day's maximum, read later in this loop,
            // uses the corrected year and month.
            values[i] = value;
            NumberPicker picker = mPickers[i];
            // The minimum is first lowered to at most its new value, so it stays under the new
            // maximum while that is set, and is then raised to its final value.
            picker.setMinValue(Math.min(picker.getMinValue(), min));
            picker.setMaxValue(max);
            picker.setMinValue(min);
            picker.setValue(value);
            picker.setWrapSelectorWheel(mLoop);
            atStart = atStart && value == mStart[i];
            atEnd = atEnd && value == mEnd[i];
        }
    }

    private int fixedMax(int i, int[] values) {
        switch (i) {
            case 1:
                return 12;
            case 2:
                return daysInMonth(values[0], values[1]);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    private int[] valuesOf() {
        int[] values = new int[mPickers.length];
        for (int i = 0; i < mPickers.length; i++) {
            values[i] = mPickers[i].getValue();
        }
        return values;
    }

    private static String format(int[] v) {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d", v[0], v[1], v[2], v[3], v[4]);
    }

    /**
     * "yyyy-MM-dd HH:mm" (or just the date) to its five numbers; the fallback when it does not
     * read.
     */
    private static int[] parse(String time, int[] fallback) {
        if (time == null) {
            return fallback;
        }
        // Any of '-', ':' or a space splits the text, so '2020-3-5' reads as 2020, 3, 5, 0, 0. Two
        // separators in a row leave an empty part, which fails to parse and gives the fallback.
        // Parts past the fifth are ignored.
        String[] parts = time.trim().split("[-: ]");
        if (parts.length < 3) {
            return fallback;
        }
        int[] v = new int[5];
        try {
            for (int i = 0; i < 5 && i < parts.length; i++) {
                v[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return fallback;
        }
        return v;
    }
}
