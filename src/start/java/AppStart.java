import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import cn.solbetix.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * The start: the stand-in server on 127.0.0.1, the app booted from its manifest with qipa_url
 * pointing at it, then the way a new user goes (agree, guide, sign in with the seeded account).
 * Prints each screen reached and writes a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int mShots;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            SPUtil.init(RuntimeEnvironment.getApplication());
            SPUtil.putString("qipa_url", server.baseUrl());
            RuntimeEnvironment.getApplication().onCreate();

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            show(splash);
            Dialog terms = ShadowDialog.getLatestDialog();
            show("terms dialog", terms.getWindow().getDecorView());
            terms.findViewById(id(splash, "tv_dialog_simple_confirm")).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            Activity guide = next(splash);
            ViewPager pages = guide.findViewById(id(guide, "vp_guide"));
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            show(guide);
            guide.findViewById(id(guide, "btn_start")).performClick();

            Activity login = next(guide);
            standInIfMissing("component_msg", "get_message_fragment", "msg_key_msg_fragment");
            ((EditText) login.findViewById(id(login, "et_account"))).setText("demo");
            ((EditText) login.findViewById(id(login, "password"))).setText("123456");
            show(login);
            login.findViewById(id(login, "tv_login")).performClick();
            Activity screen = login;
            for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                    screen = next(login);
                    show(screen);
                    break;
                }
                Thread.sleep(20);
            }
            System.out.println("furthest screen: " + screen.getClass().getSimpleName());
        } finally {
            server.stop();
        }
    }

    /**
     * The main screen gets some of its pages from other modules through CC. A module not in this
     * build answers nothing, so a blank page stands in for its page, and the run says so.
     */
    private static void standInIfMissing(final String component, final String action, final String key) {
        CCResult probe = CC.obtainBuilder(component).setActionName(action).build().call();
        if (probe.isSuccess() || !String.valueOf(probe.getErrorMessage()).startsWith("no component found")) {
            return;
        }
        System.out.println("not in this build: " + component + " (a blank page stands in for its page)");
        CC.registerComponent(new IDynamicComponent() {
            @Override
            public String getName() {
                return component;
            }

            @Override
            public boolean onCall(CC cc) {
                CC.sendCCResult(cc.getCallId(), action.equals(cc.getActionName())
                        ? CCResult.success(key, new Fragment()) : CCResult.error("not in this build"));
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    private void show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String name, View view) throws IOException {
        System.out.println("screen: " + name);
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++mShots) + "-" + name.replace(' ', '_') + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
