/*
 * Shows a centered spinner as a bare window through the WindowManager instead of a Dialog. The
 * constructor sets the layout parameters once. show() inflates the view on first use, starts its
 * rotation and attaches it. dismiss() detaches the view and drops it, so the next show() inflates
 * and animates a fresh one. A long press on the spinner calls dismiss(), and isShow follows the
 * last show or dismiss.
 */
package cn.solbetix.base.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import cn.solbetix.base.R;

import java.lang.ref.WeakReference;

public class LoadingDialog {
    WeakReference<Context> weakReference;
    private boolean isShow = false;
    private WindowManager mWm;
    private WindowManager.LayoutParams mParams;
    private View mView;

    public LoadingDialog(Context context) {
        weakReference = new WeakReference<>(context);
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        // The window takes no key focus, so input keeps going to the window behind it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 不获得焦点
        mParams.gravity = Gravity.CENTER;
    }

    public void show() {
        try {
            if (mView == null) {
                mView = View.inflate(weakReference.get(), R.layout.widget_loading_dialog, null);
                Animation mRotateAnimation = AnimationUtils.loadAnimation(weakReference.get(), R.anim.anim_rotate);
                mRotateAnimation.setInterpolator(new LinearInterpolator());
                mView.findViewById(R.id.iv_loading_outside).startAnimation(mRotateAnimation);
                mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dismiss();
                        return true;
                    }
                });
            }

            // A view that is already attached is removed first, so calling show() twice re-adds it
            // instead of adding an attached view again.
            if (mView.getParent() != null) {
                mWm.removeView(mView);
            }
            mWm.addView(mView, mParams);
            isShow = true;
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        if (mView != null) {
            if (mView.getParent() != null) {
                mWm.removeViewImmediate(mView);
            }
            // Dropping the view makes the next show() inflate it again and restart the rotation.
            mView = null;
            isShow = false;
        }
    }

    public boolean isShow() {
        return isShow;
    }
}
