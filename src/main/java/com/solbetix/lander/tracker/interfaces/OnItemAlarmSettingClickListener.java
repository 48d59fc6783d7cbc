/*
 * Reports an item tap with its new checked state, or a long press.
 */
package com.solbetix.lander.tracker.interfaces;

public interface OnItemAlarmSettingClickListener {

    void setOnItemClickListener(int position, boolean isChecked);

    void setOnItemLongClickListener(int position);

}
