package com.fenvatia.permission;

import com.fenvatia.permission.bean.PermissionBean;

import java.util.List;

/**
 * Subclass per request; request fills both flags before the request UI is started.
 */
public abstract class PermissionCallback {
    /**
     * 是否弹窗
     */
    public boolean mIsShow = false;

    /**
     * 是否必须
     */
    public boolean mNecessary = false;

    /**
     * permission callback
     *
     * @param deniedPermissions  deny permissions
     * @param refusedPermissions refuse permissions
     */
    public abstract void noPermissions(List<PermissionBean> deniedPermissions, List<PermissionBean> refusedPermissions);

    /**
     * such Permission Granted
     */
    public abstract void hasPermission();
}
