/*
 * Starts its work on binding: onBind reads the download address and apk_name, starts a download
 * thread and returns a binder that gives the client the service, so it can set a progress
 * listener. The thread streams the response into the file and reports each new whole percentage
 * through a main-thread handler. It then reports 100 and starts the package installer; any I/O or
 * runtime failure is reported as -1.
 */
package cn.solbetix.update.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new version to the app's external files folder (YuntuAppUpdate/<apk_name>.apk),
 * reports its progress 0..100 (-1 when it fails) on the main thread, and opens the installer.
 */
public class UpdateService extends Service {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener mOnProgressListener;
    /**
     * Holds the last percentage reported, so report can skip repeats.
     */
    private int mProgress;

    @Override
    public IBinder onBind(Intent intent) {
        final String url = intent.getStringExtra("bundle_key_download_url");
        final File file = new File(getExternalFilesDir("/YuntuAppUpdate/"), intent.getStringExtra("apk_name") + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file);
            }
        }).start();
        // The binder is returned at once while the download runs on its own thread.
        return new DownloadBinder();
    }

    private void download(String url, File file) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http " + response.code());
            }
            // contentLength is -1 when the size is unknown, and then no percentage is sent until
            // the final 100.
            long total = response.body().contentLength();
            long done = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // 4096 of 8192 bytes gives 50; multiplying first keeps integer division
                        // from turning small fractions into 0.
                        report((int) (done * 100 / total));
                    }
                }
            }
            report(100);
            install(file);
        } catch (IOException | RuntimeException e) {
            report(-1);
        }
    }

    private void report(final int progress) {
        // A repeated percentage is dropped, so 50 reported twice is delivered once, but -1 is
        // always delivered.
        if (progress == mProgress && progress != -1) {
            return;
        }
        mProgress = progress;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so one set after the download started
                // still gets later reports.
                if (mOnProgressListener != null) {
                    mOnProgressListener.onProgress(progress);
                }
            }
        });
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public class DownloadBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }
}
