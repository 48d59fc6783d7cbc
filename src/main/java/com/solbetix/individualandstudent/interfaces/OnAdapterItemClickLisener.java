/*
 * Callback an adapter uses to report a tap or a long press on the item at a list position.
 */
package com.solbetix.individualandstudent.interfaces;

import android.view.View;

public interface OnAdapterItemClickLisener {
    void onAdapterItemClick(View view, int position);
    void onAdapterItemLongClick(View view, int position);
}
