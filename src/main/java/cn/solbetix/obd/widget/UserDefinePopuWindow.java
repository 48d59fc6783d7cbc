/*
 * Puts a plain ListView inside a PopupWindow. The constructor builds the list and the window
 * settings. show then sizes the popup to its anchor before placing it below. A tap first dismisses
 * the popup and then passes the tap on unchanged, so position is the index into items.
 */
package cn.solbetix.obd.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 下拉选择框：锚点下方的一列选项，选中后关闭
 */
public class UserDefinePopuWindow extends PopupWindow {

    /**
     * The list shows items as given; a tap hands its position to listener and closes the popup.
     */
    public UserDefinePopuWindow(Context context, List<String> items, final AdapterView.OnItemClickListener listener) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dismiss comes first, so the popup is already closing when the caller's
                // listener runs.
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key input, so the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for outside touches to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Shows the list under anchor, as wide as it, moved by xOff and yOff pixels.
     */
    public void show(View anchor, int xOff, int yOff) {
        // An anchor that has not been laid out yet has width 0. In that case the popup falls back
        // to sizing itself to its content.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(anchor, xOff, yOff);
    }
}
