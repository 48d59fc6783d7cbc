/*
 * Fragment counterpart of the activity base. It fetches the current user through a CC component
 * call in onCreate, starts a login observer that can replace that user, and creates a
 * LoadingDialog when attached to an activity. It can also poll a runnable on a Timer. onDestroy
 * dismisses the dialog, stops the observer and cancels polling, while onResume and onPause report
 * analytics page start and end under the class name.
 */
package cn.solbetix.base.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.solbetix.base.bean.User;
import cn.solbetix.base.login.ILoginObserver;
import cn.solbetix.base.login.LoginObserverDyComponent;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragment extends Fragment implements ILoginObserver {

    public LoadingDialog mLoadingDialog;
    public User mUser;

    protected Timer timer;
    /**
     * Ticks run on the timer thread; while the fragment has no activity the tick is dropped, but
     * the timer keeps running until cancelPolling.
     */
    public class MyTimerTask extends TimerTask {
        private Runnable mRunnable;

        public MyTimerTask(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            LogUtil.e("轮询 " + BaseFragment.this.getClass().getName());
            if(BaseFragment.this.getActivity() != null) {
                BaseFragment.this.getActivity().runOnUiThread(mRunnable);
            }
        }
    }
    /**
     * Replaces any running timer so only one loop exists; the first run is immediate, then one
     * runs every ms milliseconds.
     */
    protected void reStartPolling(Runnable task, long ms) {
        if(timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new MyTimerTask(task),0, ms);
    }
    protected void cancelPolling() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private LoginObserverDyComponent mLoginObserverDyComponent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Synchronous CC call; the "user_key_user" item seeds mUser until refreshLoginUser
        // replaces it.
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");

        startListenLoginState();

        // Without an activity the dialog stays null, which is why onDestroy checks for null before
        // dismissing.
        if(getActivity() != null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        if (mLoadingDialog != null && mLoadingDialog.isShow()) {
            mLoadingDialog.dismiss();
        }

        stopListenLoginState();

        cancelPolling();

        super.onDestroy();
    }

    @Override
    public void refreshLoginUser(User user) {

        mUser = user;
    }

    @Override
    public boolean isRefreshLoginUserRunOnMainThread() {
        return true;
    }

    protected void startListenLoginState() {
        if(mLoginObserverDyComponent == null) {
            mLoginObserverDyComponent = new LoginObserverDyComponent(this);
        }

        mLoginObserverDyComponent.start();
    }

    protected void stopListenLoginState() {
        if(mLoginObserverDyComponent != null) {
            mLoginObserverDyComponent.stop();
        }
    }

    /**
     * 判断某个界面是否在后台
     *
     * @return 是否在后台
     */
    public boolean isBackground() {
        // Without a context, the process lookup cannot run, so the answer is "not in background".
        if(getContext() == null) return false;

        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The system answers null while it lists no process.
        java.util.List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : processes == null
                ? new java.util.ArrayList<ActivityManager.RunningAppProcessInfo>() : processes) {
            // Same process-level test as the activity version: non-foreground importance of the
            // package's process means true.
            if (appProcess.processName.equals(getContext().getPackageName())) {
                try {
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        LogUtil.e("处于后台" + appProcess.processName);
                        return true;
                    } else {
                        LogUtil.e("处于前台" + appProcess.processName);
                        return false;
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only page start and end are reported here, not the resume/pause calls that take an
        // activity.
        UmengStatisticUtil.setPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengStatisticUtil.setPageEnd(this.getClass().getSimpleName());
    }
}
