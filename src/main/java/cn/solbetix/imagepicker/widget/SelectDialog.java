/*
 * Shows a list of strings in a full-width dialog pinned to the bottom of the window, with a cancel
 * view below it. The caller supplies the theme, the strings and a listener. onCreate inflates the
 * layout and binds the list, so the names are read when the dialog is first shown. A row tap
 * dismisses the dialog and then passes the tap on. The cancel view and a touch outside only
 * dismiss it, and the listener is not called.
 */
package cn.solbetix.imagepicker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.solbetix.imagepicker.R;

import java.util.List;

/**
 * A choice sheet at the bottom of the screen: one row per name and a cancel row. Tapping a row
 * closes the sheet and tells the listener its position.
 */
public class SelectDialog extends Dialog implements View.OnClickListener {

    private final SelectDialogListener mListener;
    private final List<String> mNames;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        mListener = listener;
        mNames = names;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_select);
        Window window = getWindow();
        if (window != null) {
            // These are set after setContentView, so the window spans the full width and sits at
            // the bottom, as tall as its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView list = findViewById(R.id.lv_select_dialog);
        // The adapter shows the caller's list as given, one item_select_dialog row per string, in
        // list order.
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_select_dialog, mNames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                mListener.onItemClick(parent, view, position, id);
            }
        });
        // The cancel view is routed to onClick, which only dismisses.
        findViewById(R.id.tv_select_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
