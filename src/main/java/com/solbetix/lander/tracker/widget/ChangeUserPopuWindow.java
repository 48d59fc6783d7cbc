/*
 * Wraps a focusable PopupWindow, 140 dp wide, that drops down below an anchor view and reports
 * which of its three rows was tapped. The constructor inflates the layout and wires every click
 * handler once. show displays the popup, and setOnItemClickLister registers the single callback.
 * Tapping a row passes its code to the listener and then closes the popup, while tapping the
 * container only closes it.
 */
package com.solbetix.lander.tracker.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.solbetix.base.utils.ScreenUtil;

import com.solbetix.lander.tracker.R;

/**
 * Drop-down popup offering device list, device search and logout.
 */
public class ChangeUserPopuWindow {
    /**
     * Codes passed to onItemClick, one for each row of the layout.
     */
    public static final int LL_DEVICE_LIST = 0;
    public static final int LL_SEARCH_DEVICE = 1;
    public static final int LL_LOGIN_OUT = 2;


    private View mRoot;
    private PopupWindow mPopupWindow;
    public interface OnItemClickLister{
        void onItemClick(int type);
    }

    private OnItemClickLister mListerner;

    public ChangeUserPopuWindow(Context context) {
        if (mRoot == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            mRoot = layoutInflater.inflate(R.layout.dialog_acount_change_less6, null);
            // The last argument makes the window focusable. ScreenUtil converts the 140 dp width
            // to pixels for this context, while the height wraps the content.
            mPopupWindow = new PopupWindow(mRoot, ScreenUtil.dip2px(context, 140), WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable is set so that, together with setOutsideTouchable, outside
            // touches can dismiss the window.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
            LinearLayout llContainer = mRoot.findViewById(R.id.ll_container);
            LinearLayout llDeviceList = mRoot.findViewById(R.id.ll_device_list);
            LinearLayout llSearchDevice = mRoot.findViewById(R.id.ll_search_device);
            LinearLayout llLoginOut = mRoot.findViewById(R.id.ll_login_out);



            llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });

            llDeviceList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before dismissal, so setOnItemClickLister must have
                    // run before any row is tapped.
                    mListerner.onItemClick(LL_DEVICE_LIST);
                    mPopupWindow.dismiss();
                }
            });
            llSearchDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListerner.onItemClick(LL_SEARCH_DEVICE);
                    mPopupWindow.dismiss();
                }
            });
            llLoginOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListerner.onItemClick(LL_LOGIN_OUT);
                    mPopupWindow.dismiss();
                }
            });

        }
    }

    public void show(View anchor){
        // Skips the call while the popup is already visible, so repeated taps on the anchor do not
        // show it again.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public void setOnItemClickLister(OnItemClickLister listerner){
        mListerner = listerner;
    }




}
