/*
 * Wraps TimeWheelDialog without the minute wheel, so the ResultHandler always gets a whole hour.
 */
package cn.solbetix.shouhu.widget;

import android.content.Context;

/**
 * 睡眠模式的整点选择: a dialog with an hour wheel; the result is "HH:00".
 */
public class HourPickerForSleepMode extends TimeWheelDialog {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * @param start earliest time "yyyy-MM-dd HH:mm" (the wheel picks a time of day, so it is kept only)
     * @param end   latest time "yyyy-MM-dd HH:mm"
     */
    public HourPickerForSleepMode(Context context, final ResultHandler handler, String start, String end) {
        // withMinute false hides the minute wheel and makes OK report minute 0, so hour 22 gives
        // "22:00".
        super(context, false, start, end, new TimeWheelDialog.OnPicked() {
            @Override
            public void onPicked(String time) {
                handler.handle(time);
            }
        });
    }
}
