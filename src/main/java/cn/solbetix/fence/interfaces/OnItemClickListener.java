/*
 * Callback for a tap or a long press on the item at a given position.
 */
package cn.solbetix.fence.interfaces;

public interface OnItemClickListener {
    void setOnItemClickListener(int position);

    void setOnItemLongClickListener(int position);
}
