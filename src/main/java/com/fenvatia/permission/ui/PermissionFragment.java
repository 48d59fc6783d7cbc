/*
 * Headless fragment that carries out one request in stages and reports to a PermissionCallback.
 * newInstant stores a random request code and the beans in the arguments; prepareRequest files the
 * callback under that code in the static sContainer and adds the fragment, whose onActivityCreated
 * starts requestPermissions. Each call advances requestStep through the install-packages settings
 * page, the overlay settings page and finally the runtime request; settings pages return through
 * onActivityResult, runtime results through onRequestPermissionsResult. resolveResult then calls
 * the callback or shows the settings dialog, drops the code from sContainer and removes the
 * fragment.
 */
package com.fenvatia.permission.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.dupermission.R;

import com.fenvatia.permission.DuPermission;
import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.bean.PermissionBean;
import com.fenvatia.permission.support.PermissionsPageManager;
import com.fenvatia.permission.utils.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 请求权限时代替Activity接收回调方法的Fragment
 */
public class PermissionFragment extends Fragment {
    /**
     * Callbacks keyed by request code for requests in progress; static so the code stored in the
     * arguments can find its callback, with entries removed in resolveResult.
     */
    private static final SparseArray<PermissionCallback> sContainer = new SparseArray<>();
    private static final String PERMISSIONS_KEY = "permissions_key";
    private static final String REQUEST_CODE = "request_code";
    private int requestStep = 0;

    public static PermissionFragment newInstant(ArrayList<PermissionBean> permissions) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        //保证requestCode不与未完成的请求重复
        int requestCode;
        // A code is drawn from 0 to 65534, which fits in 16 bits, and drawn again while it is
        // already a key in sContainer, so it does not repeat a code whose request is still
        // registered.
        do {
            requestCode = new Random().nextInt(65535);
        } while (sContainer.get(requestCode) != null);
        bundle.putInt(REQUEST_CODE, requestCode);
        bundle.putParcelableArrayList(PERMISSIONS_KEY, permissions);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void prepareRequest(Activity activity, PermissionCallback callback) {
        sContainer.put(getArguments().getInt(REQUEST_CODE), callback);
        // The fragment is added without a view, tagged with the activity's class name; the commit
        // is asynchronous, so the request starts later from onActivityCreated.
        activity.getFragmentManager()
                .beginTransaction()
                .add(this, activity.getClass().getName())
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestStep = 0;
        requestPermissions();
    }

    /**
     * @description 开始patch权限请求，特殊权限或Android版本兼容性特殊处理在此完成
     */
    private void requestPermissions() {
        ArrayList<PermissionBean> permissions
                = getArguments().getParcelableArrayList(PERMISSIONS_KEY);
        int requestCode = getArguments().getInt(REQUEST_CODE);
        //对不同权限进行特别处理
        switch (requestStep) {
            // Cases fall through: each stage increments requestStep first, then either leaves for
            // a settings page with break or falls into the next stage. Example: with only
            // SYSTEM_ALERT_WINDOW missing, the first call moves step 0 to 1, falls into case 1,
            // moves to 2 and opens the overlay page; after return the next call goes straight to
            // default.
            case 0:
                //处理安装未知来源应用的权限
                requestStep++;
                if (PermissionCheckUtil.containsPermission(permissions
                        , Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        && !PermissionCheckUtil.isHasInstallPermission(getActivity())) {
                    //系统的权限引导页需要手动开启
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                            , Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, requestCode);
                    break;
                }
            case 1:
                //处理在顶部显示的权限
                requestStep++;
                if (PermissionCheckUtil.containsPermission(permissions
                        , Manifest.permission.SYSTEM_ALERT_WINDOW)
                        && !PermissionCheckUtil.isHasOverlaysPermission(getActivity())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                            , Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, requestCode);
                    break;
                }
            default:
                if (PermissionsPageManager.isAndroidM()) {
                    //保留未完成的权限请求
                    List<PermissionBean> todoPermission
                            = PermissionCheckUtil.getDeniedPermissions(permissions, true);
                    // When getDeniedPermissions leaves nothing to ask, the system dialog is
                    // skipped and resolveResult runs on the beans as they are.
                    if (!todoPermission.isEmpty()) {
                        String[] deniedPermissions = new String[todoPermission.size()];
                        for (int i = 0; i < todoPermission.size(); i++) {
                            deniedPermissions[i] = todoPermission.get(i).permission;
                        }
                        requestPermissions(deniedPermissions, requestCode);
                    } else {
                        PermissionCallback callback = sContainer.get(requestCode);
                        if (callback == null) {
                            return;
                        }
                        resolveResult(permissions, callback, requestCode);
                    }
                }
        }
    }

    /**
     * @description 部分权限返回时需要进行二次权限请求
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request's code continues; after a 200 ms delay on the main thread
        // requestPermissions runs again and resumes at the stage after the settings page that was
        // opened.
        if (requestCode == getArguments().getInt(REQUEST_CODE)) {
            //延迟后继续处理后续的权限请求
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermissions();
                }
            }, 200);
        }
    }

    /**
     * @description 收到系统的返回回调进行最终处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = sContainer.get(requestCode);
        if (callback == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // The system result for SYSTEM_ALERT_WINDOW is replaced by what
            // isHasOverlaysPermission reports now.
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissions[i])) {
                //针对在顶部显示权限返回的特殊处理
                if (PermissionCheckUtil.isHasOverlaysPermission(getActivity())) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    grantResults[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            //8.0以下系统视为已授予ANSWER_PHONE_CALLS与READ_PHONE_NUMBERS权限
            if (Manifest.permission.ANSWER_PHONE_CALLS.equals(permissions[i]) ||
                    Manifest.permission.READ_PHONE_NUMBERS.equals(permissions[i])) {
                grantResults[i] = PermissionsPageManager.isAndroidO() ?
                        grantResults[i] : PackageManager.PERMISSION_GRANTED;
            }
        }
        List<String> receivePermissions = Arrays.asList(permissions);

        ArrayList<PermissionBean> requestPermissions
                = getArguments().getParcelableArrayList(PERMISSIONS_KEY);

        // Results are matched to beans by name: with permissions [A, B] and grantResults [GRANTED,
        // DENIED], bean A gets hasPermission true and B false, while a bean whose name is absent
        // from the result keeps its earlier value.
        for (PermissionBean permission : requestPermissions) {
            if (receivePermissions.contains(permission.permission)) {
                permission.hasPermission =
                        grantResults[receivePermissions.indexOf(permission.permission)]
                                == PackageManager.PERMISSION_GRANTED;
            }
        }
        resolveResult(requestPermissions, callback, requestCode);
    }

    private void resolveResult(ArrayList<PermissionBean> requestPermissions
            , final PermissionCallback callback, int requestCode) {
        final List<PermissionBean> deniedPermission
                = PermissionCheckUtil.getDeniedPermissions(requestPermissions, false);
        if (deniedPermission.isEmpty()) {
            callback.hasPermission();
        } else {
            final List<PermissionBean> neverPermission = new ArrayList<>();
            //整理所有被拒绝的权限按照是否有永不询问区分
            for (PermissionBean permission : deniedPermission) {
                // neverPermission is the subset that checkPermissionPermanentDenied reports for
                // the current activity; both lists go to noPermissions in this order.
                if (PermissionCheckUtil.checkPermissionPermanentDenied(getActivity(), permission)) {
                    neverPermission.add(permission);
                }
            }
            // noPermissions is reached only from the dialog's buttons, so with mIsShow false a
            // denied request ends here without calling the callback.
            if (callback.mIsShow) {
                final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).create();
                View view = View.inflate(getActivity(), R.layout.dialog_open_permission_setting, null);
                TextView tvMsg = (TextView) view.findViewById(R.id.tv_time_select_msg);
                //仅使用第一个权限的提示信息
                if (!TextUtils.isEmpty(deniedPermission.get(0).refuseMsg)) {
                    tvMsg.setText(deniedPermission.get(0).refuseMsg);
                }
                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // With mNecessary set, the process exits before noPermissions, so a
                        // necessary request never reaches the denied handler.
                        if (callback.mNecessary) {
                            System.exit(0);
                        }
                        callback.noPermissions(deniedPermission, neverPermission);
                    }
                });
                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button opens the app's permission page through DuPermission,
                        // then takes the same exit-or-report step as cancel.
                        DuPermission.startPermissionPage(v.getContext());
                        dialog.dismiss();
                        if (callback.mNecessary) {
                            System.exit(0);
                        }
                        callback.noPermissions(deniedPermission, neverPermission);
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                // host is captured now because by the time the dialog is dismissed the fragment
                // has been removed below; the listener finishes PermissionActivity only once the
                // dialog is gone.
                final Activity host = getActivity();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (host instanceof PermissionActivity) {
                            host.finish();
                        }
                    }
                });
                dialog.setView(view);
                dialog.show();
            }
        }
        //防止再次使用相同的request_code受到之前回调的影响
        sContainer.remove(requestCode);

        //处理完成移除Fragment
        getFragmentManager().beginTransaction().remove(this).commit();
        // Without a dialog the host PermissionActivity is finished at once; with one, finishing
        // waits for the dismiss listener so the dialog is not torn down with its activity.
        if(getActivity() instanceof PermissionActivity && (deniedPermission.isEmpty() || !callback.mIsShow)){
            getActivity().finish();
        }
    }
}
