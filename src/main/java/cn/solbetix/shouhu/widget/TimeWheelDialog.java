/*
 * Builds, on the first show only, a full-width dialog pinned to the window bottom, with a
 * cancel/OK bar over two zero-padded NumberPicker wheels. Each show sets the wheels from a
 * date-time text and reapplies the looping and minute-visibility settings, so those setters take
 * effect at the next show. OK dismisses the dialog and hands the chosen time as "HH:mm" to the
 * OnPicked callback; cancel only dismisses it.
 */
package cn.solbetix.shouhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A bottom dialog of hour (and minute) wheels shared by the work mode pickers.
 */
class TimeWheelDialog {

    interface OnPicked {
        void onPicked(String time);
    }

    private final Context mContext;
    private final boolean mWithMinute;
    private final OnPicked mOnPicked;
    private final String mStart;
    private final String mEnd;
    /**
     * Together with mWithMinute, this decides both whether the minute wheel shows and whether its
     * value is reported; both must be true.
     */
    private boolean mShowSpecificTime = true;
    private boolean mIsLoop;
    /**
     * Created on the first show and reused afterwards, so the wheel fields stay the same across
     * shows.
     */
    private Dialog mDialog;
    private NumberPicker mHourWheel;
    private NumberPicker mMinuteWheel;

    TimeWheelDialog(Context context, boolean withMinute, String start, String end, OnPicked onPicked) {
        mContext = context;
        mWithMinute = withMinute;
        mStart = start;
        mEnd = end;
        mOnPicked = onPicked;
    }

    /**
     * 是否显示时分: false leaves only the hour wheel.
     */
    public void showSpecificTime(boolean show) {
        mShowSpecificTime = show;
    }

    /**
     * 是否循环滚动.
     */
    public void setIsLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }

    /**
     * Opens at the time of "yyyy-MM-dd HH:mm"; a text that does not read opens at now.
     */
    public void show(String time) {
        if (mDialog == null) {
            mDialog = create();
        }
        // A null time makes the parser throw NullPointerException, which is caught like an
        // unreadable text, so the calendar stays at the current time.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(time));
        } catch (ParseException | NullPointerException e) {
            // keeps now
        }
        mHourWheel.setWrapSelectorWheel(mIsLoop);
        // HOUR_OF_DAY runs 0 to 23, the hour wheel's range; a text ending in 08:30 sets 8 and 30.
        mHourWheel.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        mMinuteWheel.setWrapSelectorWheel(mIsLoop);
        mMinuteWheel.setValue(calendar.get(Calendar.MINUTE));
        // The minute wheel is still set above when hidden; only its visibility changes.
        mMinuteWheel.setVisibility(mWithMinute && mShowSpecificTime ? View.VISIBLE : View.GONE);
        mDialog.show();
    }

    private Dialog create() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(mContext);
        TextView cancel = new TextView(mContext);
        cancel.setText(android.R.string.cancel);
        TextView ok = new TextView(mContext);
        ok.setText(android.R.string.ok);
        // This is 16 dp in pixels: at density 2 it is 32, giving 32 px sides and 16 px top and
        // bottom.
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        ok.setPadding(pad, pad / 2, pad, pad / 2);
        bar.addView(cancel);
        // A zero-width spacer with weight 1 takes the free width and pushes OK to the right edge.
        bar.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setGravity(Gravity.CENTER);
        mHourWheel = wheel(23);
        mMinuteWheel = wheel(59);
        wheels.addView(mHourWheel);
        wheels.addView(mMinuteWheel);
        root.addView(wheels);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is assigned from create's return before any click can arrive, so it is
                // set here.
                mDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Hour 7 and minute 5 become "07:05"; with the minute wheel hidden, the minute is
                // always 0.
                int minute = mWithMinute && mShowSpecificTime ? mMinuteWheel.getValue() : 0;
                mOnPicked.onPicked(String.format(Locale.ENGLISH, "%02d:%02d", mHourWheel.getValue(), minute));
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow can return null, hence the check; when a window is present, the dialog spans
        // the width and sits at the bottom.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    private NumberPicker wheel(int max) {
        NumberPicker wheel = new NumberPicker(mContext);
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads wheel labels to two digits, so 3 shows as "03".
                return String.format(Locale.ENGLISH, "%02d", value);
            }
        });
        return wheel;
    }
}
