/*
 * Wraps TimeWheelDialog with the minute wheel enabled and passes the picked "HH:mm" text on to a
 * ResultHandler.
 */
package cn.solbetix.shouhu.widget;

import android.content.Context;

/**
 * 飞行模式的时分选择: a dialog with hour and minute wheels; the result is "HH:mm".
 */
public class HourAndMinutePickerForFlyMode extends TimeWheelDialog {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * @param start earliest time "yyyy-MM-dd HH:mm" (the wheels pick a time of day, so it is kept only)
     * @param end   latest time "yyyy-MM-dd HH:mm"
     */
    public HourAndMinutePickerForFlyMode(Context context, final ResultHandler handler, String start, String end) {
        // The callback captures handler and first uses it when OK is pressed, so a null handler
        // fails only then.
        super(context, true, start, end, new TimeWheelDialog.OnPicked() {
            @Override
            public void onPicked(String time) {
                handler.handle(time);
            }
        });
    }
}
