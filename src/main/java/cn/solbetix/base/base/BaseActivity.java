/*
 * Base class for the app's screens that prepares each activity before subclasses run. The locale
 * is set in attachBaseContext and again at the start of onCreate. onCreate then fetches the
 * current user through a CC component call, either attaches a SlidingLayout or locks portrait,
 * warns when offline, starts the login observer, creates a LoadingDialog and appends the activity
 * to a static list. That shared list lets the static helpers finish or recreate other screens, and
 * onDestroy removes the entry, stops the observer and cancels polling. Subclasses must implement
 * onClick, which addListener wires to view ids.
 */
package cn.solbetix.base.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.R;
import cn.solbetix.base.bean.LanguageModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.login.ILoginObserver;
import cn.solbetix.base.login.LoginObserverDyComponent;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.NetworkUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.base.widget.LoadingDialog;
import cn.solbetix.base.widget.SlidingLayout;

import com.billy.cc.core.component.CC;
import com.fenvatia.permission.utils.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ILoginObserver {

    /**
     * At most one polling timer per activity: reStartPolling replaces it and cancelPolling clears
     * it.
     */
    protected Timer timer;
    /**
     * Timer ticks run on the timer's background thread, so each tick logs the class name and hands
     * the runnable to the main thread through runOnUiThread.
     */
    public class MyTimerTask extends TimerTask {

        private Runnable mRunnable;

        public MyTimerTask(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            LogUtil.e("轮询 " + BaseActivity.this.getClass().getName());
            BaseActivity.this.runOnUiThread(mRunnable);
        }
    }
    /**
     * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is built each time. The
     * first run is immediate (delay 0), then repeats every ms milliseconds; for example, ms = 5000
     * runs at 0 s, 5 s, 10 s and so on.
     */
    protected void reStartPolling(Runnable task, long ms) {
        if(timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new MyTimerTask(task),0, ms);
    }
    /**
     * Nulling the field lets a second call, including the one in onDestroy, do nothing.
     */
    protected void cancelPolling() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Static and shared by every BaseActivity. Entries are appended at the end of onCreate and
     * removed in onDestroy, so index 0 is the oldest registered screen and the last index is the
     * newest.
     */
    private static List<Activity> sActivities = new ArrayList<>();
    public LoadingDialog mLoadingDialog;
    /**
     * Static, so a value set through setHeadStyle on one instance applies to onStart of every
     * BaseActivity started afterwards. Only 2 changes anything.
     */
    protected static int type = 0;
    public User mUser;
    /**
     * Created lazily by startListenLoginState and reused across start/stop.
     */
    private LoginObserverDyComponent mLoginObserverDyComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //初始化多语言
        MultilingualUtil.setLanguage(this);
        // setLanguage runs before super.onCreate so the language is applied before the activity's
        // own creation work.
        super.onCreate(savedInstanceState);

        // Synchronous CC call to the "component_user" component; the returned data item
        // "user_key_user" becomes the starting value of mUser, which refreshLoginUser later
        // replaces.
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");

        // enableSliding defaults to true; a subclass returning false skips the SlidingLayout and
        // gets a portrait lock instead, so portrait is fixed only on non-sliding screens.
        if (enableSliding()) {
            SlidingLayout layout = new SlidingLayout(this);
            layout.bindActivity(this);
        } else {
            setOrientation();
        }

        // Being offline only shows a toast; creation continues normally.
        if (!NetworkUtil.checkNetwork(this)) {
            ToastHelper.showToast(getString(R.string.check_net));
        }

        startListenLoginState();

        mLoadingDialog = new LoadingDialog(this);

        sActivities.add(this);
    }

    @Override
    protected void onStart() {
        // With header type 2, the header turns teal with a white back icon and white texts. Each
        // view is looked up by id and skipped when the current layout lacks it, so layouts without
        // these header views still start. This runs before super.onStart.
        if (type == 2) {
            View rlRoot = findViewById(R.id.rl_head_root);
            ImageView imageView = (ImageView) findViewById(R.id.head_iv_back);
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            TextView tvClearMsg = (TextView) findViewById(R.id.tv_clear_msg);
            TextView tvLeftMsg = (TextView) findViewById(R.id.tv_cancel);
            TextView mSearchBtn = (TextView) findViewById(R.id.tv_head_search_btn);
            if (rlRoot != null) {
                rlRoot.setBackgroundColor(Color.parseColor("#1DBFC0"));
            }
            if (imageView != null) {
                imageView.setImageResource(R.mipmap.icon_return_white);
            }
            if (tvTitle != null) {
                tvTitle.setTextColor(Color.parseColor("#ffffff"));
            }
            if (tvClearMsg != null) {
                tvClearMsg.setTextColor(Color.parseColor("#ffffff"));
            }
            if (tvLeftMsg != null) {
                tvLeftMsg.setTextColor(Color.parseColor("#ffffff"));
            }
            if (mSearchBtn != null) {
                mSearchBtn.setTextColor(Color.parseColor("#ffffff"));
            }

        }
        super.onStart();

    }
    public void setHeadStyle(int typeHead) {
        // Writes the static field, so the style choice is not limited to this instance.
        this.type = typeHead;
    }


    /**
     * 销毁除最后一个以外的所有Activity
     */
    @SuppressWarnings("null")
    public static void finishAll() {
        // The finishing loop stops before the last index, so the most recently registered activity
        // keeps running; with three entries, indexes 0 and 1 are finished.
        for (int i = 0; i < sActivities.size() - 1; i++) {
            Activity activity = sActivities.get(i);
            LogUtil.e("杀死了 " + activity.getLocalClassName());
            activity.finish();
        }
        for (int i = 0; i < sActivities.size() - 1; i++) {
            sActivities.remove(i);
        }

    }

    /**
     * 销毁除开第一个Activity
     */
    @SuppressWarnings("null")
    public static void go2MainPage() {
        // Starting at index 1 keeps the oldest registered activity and finishes every later one.
        for (int i = 1; i < sActivities.size(); i++) {
            sActivities.get(i).finish();
        }
        for (int i = 1; i < sActivities.size(); i++) {
            sActivities.remove(i);
        }

    }


    public static Activity getFirstActivity() {
        Activity firstActivity = null;
        if (BaseActivity.sActivities.size() > 0) {
            // Reads the last index, which is the most recently registered activity; returns null
            // when the list is empty.
            firstActivity = BaseActivity.sActivities.get(BaseActivity.sActivities.size() - 1);
        }
        return firstActivity;
    }

    @Override
    public abstract void onClick(View v);

    protected void addListener(int... ids) {
        for (int id : ids) {
            // Each id must exist in the current layout; otherwise findViewById returns null and
            // this line throws a NullPointerException.
            findViewById(id).setOnClickListener(this);
        }
    }

    protected void setOrientation() {
        // Reached from onCreate only when sliding is disabled.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setStatus() {
        // Called on every onResume and chooses status-bar handling by API level. On 23 and above,
        // content draws under a transparent bar with dark icons. On 21–22, content is laid out
        // under a bar colored colorPrimaryDark. On 19–20, the bar is made translucent and a
        // colored view of bar height is placed at the top. Below 19, the top child of the content
        // root is resized. Any exception is printed and ignored.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Window window = this.getWindow();
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= 21) {
                View decorView = this.getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//透明
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            } else if (Build.VERSION.SDK_INT >= 19) {
                // 在根布局顶部添加一个状态栏高度的占位View
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup mContentView = (ViewGroup) window.getDecorView();
                View statusBarView = new View(window.getContext());
                // Height comes from the platform dimen; 0 when it cannot be found, which gives an
                // invisible placeholder.
                int statusBarHeight = getStatusBarHeight(window.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                params.gravity = Gravity.TOP;
                statusBarView.setLayoutParams(params);
                statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                mContentView.addView(statusBarView);

            } else {
                View view = getWindow().getDecorView();
                // Below API 19, the code walks the decor view down to the first child of the
                // content view's first child.
                if (!(view instanceof ViewGroup)) {
                    return;
                }
                ViewGroup group = (ViewGroup) view;
                View view1 = group.findViewById(android.R.id.content);
                ViewGroup group1 = (ViewGroup) view1;
                View view2 = group1.getChildAt(0);
                ViewGroup group2 = (ViewGroup) view2;
                // A RelativeLayout in that slot is set to 48dp. Any other view whose height is
                // exactly 25dp is collapsed to 0; at density 2, 25dp is 50px.
                if (group2.getChildAt(0) != null && group2.getChildAt(0) instanceof RelativeLayout) {//4.4以下调整顶部布局高度
                    ViewGroup.LayoutParams params = group2.getChildAt(0).getLayoutParams();
                    params.height = ScreenUtil.dip2px(this, 48);
                    group2.getChildAt(0).setLayoutParams(params);
                } else if (group2.getChildAt(0) != null && group2.getChildAt(0) instanceof View && group2.getChildAt(0).getLayoutParams().height == ScreenUtil.dip2px(this, 25)) {
                    ViewGroup.LayoutParams params = group2.getChildAt(0).getLayoutParams();
                    params.height = ScreenUtil.dip2px(this, 0);
                    group2.getChildAt(0).setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no platform dimen by that name exists, which leads to the 0
        // fallback.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 关闭键盘
     */
    public void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the decor view's window token, so no focused view is needed;
        // nothing happens when the input method is not active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static SpannableStringBuilder getSpannableStringBuilder(int color, String permission, String permissionDetail) {
        // Concatenates both strings and colors only the second part. For example, permission
        // "Camera" (6 chars) plus detail ": take photos" (13 chars) gets the span from 6 to 19.
        // Exclusive edges mean text inserted at either boundary stays uncolored.
        SpannableStringBuilder builder = new SpannableStringBuilder(permission + permissionDetail);
        builder.setSpan(new ForegroundColorSpan(color), permission.length(), (permission.length() + permissionDetail.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status-bar setup is reapplied on each resume, then an analytics page start is
        // reported under the simple class name; onPause reports the matching end with the same
        // name.
        setStatus();
        //友盟统计
        UmengStatisticUtil.setPageStart(this.getClass().getSimpleName());
        UmengStatisticUtil.setPageOnresume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        UmengStatisticUtil.setPageEnd(this.getClass().getSimpleName());
        UmengStatisticUtil.setPageOnpause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a visible dialog, unregisters the activity from the shared list, stops login
        // listening and polling, and clears the static context held by PermissionCheckUtil, all
        // before super.onDestroy.
        if (mLoadingDialog != null && mLoadingDialog.isShow()) {
            mLoadingDialog.dismiss();
        }
        sActivities.remove(this);
        stopListenLoginState();
        cancelPolling();
        if(PermissionCheckUtil.sContext != null){
            PermissionCheckUtil.sContext = null;
        }
        super.onDestroy();
    }

    protected boolean enableSliding() {
        return true;
    }

    @Override
    public void refreshLoginUser(User user) {
        // Login-state callback; the shared user reference is swapped for the new one.
        mUser = user;
    }

    @Override
    public boolean isRefreshLoginUserRunOnMainThread() {
        return true;
    }

    protected void startListenLoginState() {
        // The same component instance is reused, so start can follow an earlier stop.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate. It reads the saved language code (default "en_US") and picks the
        // first language model whose abbreviation contains it. The base context is then wrapped in
        // a configuration with that model's locale. When nothing matches, the base context is
        // passed on unchanged.
        if (newBase != null) {
            String language = SPUtil.getString("current_language_sp", "en_US");
            LanguageModel targetLanguageModel = null;
            for (LanguageModel languageModel : MultilingualUtil.languageModelList) {
                if (languageModel.mAbbreviation.contains(language)) {
                    targetLanguageModel = languageModel;
                    break;
                }
            }
            if (targetLanguageModel != null) {
                Configuration config = newBase.getResources().getConfiguration();
                config.locale = targetLanguageModel.mLocale;
                newBase = newBase.createConfigurationContext(config);
            }
        }
        super.attachBaseContext(newBase);
    }

    public static void updateLanguageAll() {
        // Recreates every registered activity except the one at the last index.
        for (int i = 0; i < sActivities.size() - 1; i++) {
            Activity activity = sActivities.get(i);
            LogUtil.e(activity.getLocalClassName());
            activity.recreate();
        }
    }

    /**
     * 判断某个界面是否在后台
     *
     * @return 是否在后台
     */
    public boolean isBackground() {
        // Checks the whole app process, not this single activity: the result is true when the
        // process named after the package is not at foreground importance, and false when it is in
        // the foreground or is not listed.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The system answers null while it lists no process.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // Substituting an empty list makes the loop run zero times, so the method falls through to
        // false.
        for (ActivityManager.RunningAppProcessInfo appProcess : processes == null
                ? new ArrayList<ActivityManager.RunningAppProcessInfo>() : processes) {
            if (appProcess.processName.equals(getPackageName())) {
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
}
