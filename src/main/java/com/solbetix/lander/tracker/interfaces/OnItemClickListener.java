/*
 * Reports a tap or a long press on a list item by position.
 */
package com.solbetix.lander.tracker.interfaces;

public interface OnItemClickListener {

    void setOnItemClickListener(int position);

    void setOnItemLongClickListener(int position);

}
