/*
 * Drives the app under Robolectric from its first launch to the furthest screen a sign-in reaches,
 * against a local server. The launcher activity is built from the manifest's launch intent, the
 * terms dialog is confirmed, the guide is paged to its end, and the login form is filled and
 * submitted. Each hop takes the next started activity from the application shadow and builds it.
 * show() idles the main looper, draws the window into a bitmap and numbers the files with mShots,
 * so the file names keep the order in which screens were reached.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import cn.solbetix.base.utils.SPUtil;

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

    /**
     * Counter put in front of each image name, so 1-, 2- and so on follow the order of the show
     * calls.
     */
    private int mShots;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            SPUtil.init(RuntimeEnvironment.getApplication());
            // The URL is stored before Application.onCreate is called by hand below, so the
            // setting is already there when start-up runs.
            SPUtil.putString("qipa_url", server.baseUrl());
            RuntimeEnvironment.getApplication().onCreate();

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            show(splash);
            // The splash opens its terms dialog during setup, and the most recent dialog is taken
            // to be that one.
            Dialog terms = ShadowDialog.getLatestDialog();
            show("terms dialog", terms.getWindow().getDecorView());
            terms.findViewById(id(splash, "tv_dialog_simple_confirm")).performClick();
            // Advances two seconds of main-looper time so work the splash posted with a delay runs
            // and starts the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            Activity guide = next(splash);
            ViewPager pages = guide.findViewById(id(guide, "vp_guide"));
            // Jumps straight to the last page, where the start button becomes visible, before the
            // image is taken and the button clicked.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            show(guide);
            guide.findViewById(id(guide, "btn_start")).performClick();

            Activity login = next(guide);
            ((EditText) login.findViewById(id(login, "et_account"))).setText("demo");
            ((EditText) login.findViewById(id(login, "password"))).setText("123456");
            show(login);
            login.findViewById(id(login, "tv_login")).performClick();
            Activity screen = login;
            // Login answers asynchronously, so the loop idles the looper every 20 ms for up to ten
            // real seconds and stops at the first started activity. If none starts, screen stays
            // the login screen, and that is the name printed.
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

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static int id(Activity activity, String name) {
        // Ids are looked up by name at run time, so no app R class is needed here; an unknown name
        // gives 0.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, so each call moves one hop forward; the peek
        // in the login loop leaves the intent in place for this call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    private void show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String name, View view) throws IOException {
        System.out.println("screen: " + name);
        // Width and height are kept at least 1 because createBitmap rejects zero sizes, which a
        // view that was never laid out reports.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // Spaces become underscores, so "terms dialog", taken as the second image, is written as
        // 2-terms_dialog.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++mShots) + "-" + name.replace(' ', '_') + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
