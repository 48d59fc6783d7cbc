/*
 * Collects permission names, the messages to show when each is refused and two request flags
 * through chained calls, then runs the request with request(). On Android M and above, request()
 * drops permissions already granted and calls hasPermission() if none remain. Otherwise it copies
 * the flags onto the callback and passes the remaining list to a fragment on the Activity, or to
 * PermissionActivity when the context is not an Activity. The Context is held only weakly.
 */
package com.fenvatia.permission;

import android.app.Activity;
import android.content.Context;

import com.fenvatia.permission.bean.PermissionBean;
import com.fenvatia.permission.support.PermissionsPageManager;
import com.fenvatia.permission.ui.PermissionActivity;
import com.fenvatia.permission.ui.PermissionFragment;
import com.fenvatia.permission.utils.PermissionCheckUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DuPermission {
    private WeakReference<Context> mContext;
    private ArrayList<PermissionBean> mPermissions = new ArrayList<>();
    private boolean mIsShow = false;
    private boolean mNecessary = false;

    private DuPermission(Context context) {
        // A weak reference lets the Context be collected if the builder outlives it, which
        // request() then checks for.
        mContext = new WeakReference<Context>(context);
    }

    public static DuPermission with(Context context) {
        return new DuPermission(context);
    }

    public DuPermission permissions(String... permission) {
        // Clearing first makes a repeated call replace the list rather than add to it.
        mPermissions.clear();
        for (final String dangerousPermission : permission) {
            mPermissions.add(new PermissionBean(dangerousPermission));
        }
        return this;
    }

    public DuPermission showDialog(boolean isShow) {
        mIsShow = isShow;
        return this;
    }

    public DuPermission modifyDialogMsg(String... permissionMessage) {
        // Messages pair with permissions by position, so call permissions() first and pass no more
        // messages than permissions, or get(i) throws.
        for (int i = 0; i < permissionMessage.length; i++) {
            PermissionBean bean = mPermissions.get(i);
            if (bean != null) {
                bean.refuseMsg = permissionMessage[i];
            }
        }
        return this;
    }

    public DuPermission necessary(boolean necessary) {
        mNecessary = necessary;
        return this;
    }

    /**
     * 开始请求
     */
    public void request(PermissionCallback callback) {
        // Below M permissions are granted at install, so the callback is told so at once.
        if (PermissionsPageManager.isAndroidM()) {
            // These early returns end the request without calling the callback at all.
            if (mContext == null || mContext.get() == null) {
                return;
            }

            if (callback == null) {
                return;
            }

            if (mPermissions == null || mPermissions.isEmpty()) {
                return;
            }

            final Context context = mContext.get();
            // 去除已经通过的权限
            PermissionCheckUtil.filterPermissions(context, mPermissions);
            if (PermissionCheckUtil.allPermissionGranted(mPermissions)) {
                callback.hasPermission();
                return;
            }

            // The flags travel on the callback object to the fragment or activity that runs the
            // request.
            callback.mIsShow = mIsShow;
            callback.mNecessary = mNecessary;
            // Only an Activity context can host the fragment, so other contexts start
            // PermissionActivity instead.
            if (context instanceof Activity) {
                PermissionFragment.newInstant(mPermissions).prepareRequest((Activity) context, callback);
            } else {
                PermissionActivity.permissionRequest(context, mPermissions, callback);
            }
        } else if (callback != null) {
            callback.hasPermission();
        }
    }

    /**
     * start
     */
    public static void startPermissionPage(Context context) {
        PermissionsPageManager.startPermissionPage(context);
    }
}
