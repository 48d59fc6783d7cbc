/*
 * Shows a drop-down list of saved accounts under an anchor view. The list is a ListView inside a
 * PopupWindow, backed by a PopAdapter. setData must be called first: it stores a copy of the list
 * used for the size check and hands the accounts to the adapter. showPopup works as a toggle. It
 * dismisses an open window, or builds a new one only when there is at least one account.
 */
package cn.solbetix.user.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.user.R;
import cn.solbetix.user.adapter.PopAdapter;
import cn.solbetix.user.data.local.entiry.UserBean;

import java.util.ArrayList;
import java.util.List;

public class PopupAccountList {
    private PopupWindow mPopWindow;
    private ListView mPopLV;
    /**
     * Used only to decide whether the popup may open and how tall it is; the adapter gets the
     * caller's list directly.
     */
    List<UserBean> mAccountPasswordList = new ArrayList<>();
    private PopAdapter mAdapter;
    private Context mContext;

    public PopupAccountList(Context context, AdapterView.OnItemClickListener listener) {
        mPopLV = new ListView(context);
        mContext = context;
        mPopLV.setDivider(null);
        mPopLV.setEnabled(true);

        // 设置ListView的Item的点击事件
        mAdapter = new PopAdapter(context);
        mPopLV.setAdapter(mAdapter);
        mPopLV.setOnItemClickListener(listener);
    }

    public void setData(List<UserBean> users) {
        mAccountPasswordList.clear();
        mAccountPasswordList.addAll(users);
        mAdapter.setData(users);
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        mAdapter.setOnPopItemClickListener(listener);
    }

    /**
     * A second call while the window is showing only closes it, so the same button both opens and
     * closes the list.
     */
    public void showPopup(View anchor) {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            return;
        }
        if (mAccountPasswordList != null && mAccountPasswordList.size() > 0) {
            // 创建一个PopuWidow对象
            int height = mAccountPasswordList.size() > 4 ? ScreenUtil.dip2px(mContext, 50.0F) * 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width follows the anchor so the list lines up with the field it drops from; a new
            // window is created on every opening.
            mPopWindow = new PopupWindow(mPopLV, anchor.getWidth(), height, false);
            mAdapter.setPopWindow(mPopWindow);
            // 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setFocusable(true);
            mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.mipmap.rectangle2));

            //设置位置
            mPopWindow.showAsDropDown(anchor, 4, -10);
            if (mPopWindow != null) {
                mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // ACTION_OUTSIDE closes the list when a touch lands outside the window,
                        // since outside-touchable is off.
                        if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
                            mPopWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }
    /**
     * Needs a window from an earlier showPopup call.
     */
    public void dismiss() {
        mPopWindow.dismiss();
    }

    public interface OnPopItemClickListener {
        void onPopItemClick(int position);
    }
}
