/*
 * Shows an update prompt for the VersBean passed under "update_bean", after making sure
 * write-storage permission is held on Android M and above. When the user confirms, a link ending
 * in ".apk" starts an in-app download: the old apk file is deleted, UpdateService is bound with
 * the URL and app name, and a progress dialog is driven by the service's progress listener. Any
 * other link opens in an external viewer. The autoClose flag is shared by the prompt, the back key
 * and the confirm button: it finishes the activity on dismissal until the user confirms, then
 * keeps the activity alive during the download.
 */
package cn.solbetix.update.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.VersBean;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.update.R;
import cn.solbetix.update.service.UpdateService;

import java.io.File;

/**
 * 描述 App升级更新Activity
 */
public class UpdateActivity extends BaseActivity {
    /**
     * Request code checked in onRequestPermissionsResult, so that only this storage request leads
     * on to the update prompt.
     */
    private static final int REQUEST_CODE_WRITE_STORAGE = 1002;
    // 升级对象
    private VersBean mVersBean;
    //下载新版apk时的等待窗口
    private ProgressDialog mProgressDialog;
    /**
     * True only between a successful bindService and the unbind on a failure report, so the
     * failure path unbinds at most once.
     */
    private boolean isBindService;
    /**
     * Cleared only by the confirm button. While true, dismissing the prompt finishes the activity
     * and back works normally; once false, back presses are ignored.
     */
    boolean autoClose = true;

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setOrientation() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // showUpdateDialog and initDownloadDialog both dereference this bean, so the launching
        // intent must carry it.
        mVersBean = getIntent().getParcelableExtra("update_bean");
        // Below M, permissions are granted at install, so the prompt is shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // After an earlier denial, the user is not asked again but is shown an explanation
                // that can open system settings. Any dismissal ends the activity, so the update
                // must be launched again after granting.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new DialogSimple(this)
                            .setTitle(getString(R.string.update_permission_tip))
                            .setMessage(getString(R.string.update_permission_refuse))
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    UpdateActivity.this.finish();
                                }
                            })
                            .setPositiveButton(R.string.update_confirm, new DialogSimple.OnClickListener() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    UpdateActivity.this.startActivity(intent);
                                }
                            })
                            .show();

                } else {
                    // The result arrives in onRequestPermissionsResult, which either shows the
                    // prompt or finishes.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_STORAGE);
                }
            } else {
                showUpdateDialog();
            }
        } else {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        AlertDialog updateDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View dlgView = View.inflate(this, R.layout.dialog_update_discribtion, null);
        TextView tvDesc = dlgView.findViewById(R.id.tv_update_description);
        TextView tvVersionCode = dlgView.findViewById(R.id.tv_app_version);
        // A VerNo of 2.1, for example, displays as "( V2.1 )".
        tvVersionCode.setText("( V" + mVersBean.VerNo + " )");
        tvDesc.setText(mVersBean.UpdateDesc);
        dlgView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        dlgView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before dismiss so the dismiss listener below does not finish the
                // activity on confirm.
                autoClose = false;
                updateDialog.dismiss();
                // Only a URL ending in exactly ".apk" (case-sensitive) is downloaded in-app. Any
                // other link goes to an external viewer, and the activity closes.
                if (mVersBean.LinkAddr.endsWith(".apk")) {
                    initDownloadDialog();
                } else {
                    Uri uri = Uri.parse(mVersBean.LinkAddr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // Fires for cancel, back and confirm alike; autoClose alone decides whether the activity
        // ends.
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (autoClose) {
                    finish();
                }
            }
        });
        updateDialog.setView(dlgView);
        updateDialog.show();
    }

    private void removeOldApk() {
        // Removes any earlier "<app_name>.apk" under this external files subdirectory before a new
        // download starts.
        String missName = "/YuntuAppUpdate/";
        //下载路径
        String path = getExternalFilesDir(missName).getPath();
        File file = new File(path + "/" + getString(R.string.app_name) + ".apk");
        LogUtil.e("APK的存储路径：" + path + "/" + getString(R.string.app_name) + ".apk");
        // The isFile check keeps a directory of the same name from being deleted; a missing file
        // is simply skipped.
        if (file.exists() && file.isFile()) {
            file.delete();
        }

    }

    private void initDownloadDialog() {
        removeOldApk();
        Intent downloadService = new Intent(this, UpdateService.class);
        downloadService.putExtra("bundle_key_download_url", mVersBean.LinkAddr);
        downloadService.putExtra("apk_name", getString(R.string.app_name));
        // BIND_AUTO_CREATE starts the service if it is not running. The returned flag is kept so
        // the failure handler unbinds only a real binding.
        isBindService = bindService(downloadService, conn, BIND_AUTO_CREATE);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("正在下载...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled or closed by an outside touch, so it stays up until the
        // failure path dismisses it. Its only button hides the task without stopping the download.
        mProgressDialog.setCancelable(false);//设置为不能取消
        // With max 100, progress values are treated as percentages.
        mProgressDialog.setMax(100);//进度条
        mProgressDialog.setCanceledOnTouchOutside(false);
        //下载后台
        mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "后台下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Moves the whole task to the back; the activity, its binding and the listener
                // stay alive.
                moveTaskToBack(true);
            }
        });
        mProgressDialog.show();
    }

    /**
     * 服务连接成功，注册进度接口
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // This cast relies on UpdateService returning a DownloadBinder from its binding.
            final UpdateService.DownloadBinder binder = (UpdateService.DownloadBinder) iBinder;
            binder.getService().setOnProgressListener(new UpdateService.OnProgressListener() {

                @Override
                public void onProgress(int progress) {
                    // Zero and negative values leave the bar unchanged; -1 is the failure signal
                    // handled next.
                    if (progress > 0) {
                        mProgressDialog.setProgress(progress);//更新进度条
                    }
                    //进度值为-1时认为下载失败
                    if (progress == -1 && isBindService) {
                        // The isBindService check keeps a repeated -1 from unbinding twice, which
                        // would throw IllegalArgumentException.
                        unbindService(conn);//解绑服务
                        isBindService = false;
                        mProgressDialog.dismiss();
                        finish();
                    }
                }
            });
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other outcome, such as a denial or the empty result of an interrupted request,
        // finishes the activity.
        if (requestCode == REQUEST_CODE_WRITE_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showUpdateDialog();
        } else {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Shows the progress dialog again when the user returns after "后台下载". The field is
        // non-null only once a download has started.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // While a download is running (autoClose false), back is ignored so the activity and its
        // service binding are not destroyed.
        if (autoClose) {
            super.onBackPressed();
        }
    }
}
