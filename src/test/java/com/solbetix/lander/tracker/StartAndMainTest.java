/*
 * Tests the start of the app and the main screen. It covers how BaseApp sets the network base URL
 * and toasts, and how the splash screen's terms dialog routes to the guide, to sign-in or to the
 * main screen. It also covers the tab set per account type, the new-alarm badge and pressing back
 * twice to quit. Each test starts a fresh server and ends with AppTesting.tearDown. The splash
 * screen's delayed step is run by advancing the main looper's clock rather than by waiting.
 */
package com.solbetix.lander.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.RequestT;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.user.ComponentUser;
import cn.solbetix.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.solbetix.lander.tracker.adapter.MainPagerAdapter;
import com.solbetix.lander.tracker.ui.GuideActivity;
import com.solbetix.lander.tracker.ui.HomeFragment;
import com.solbetix.lander.tracker.ui.LocationFragment;
import com.solbetix.lander.tracker.ui.MainActivity;
import com.solbetix.lander.tracker.ui.SplashActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Env;

/** The start (BaseApp, Splash) and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

    @Before
    public void setUp() {
        Env.startServer();
    }

    @After
    public void tearDown() {
        AppTesting.tearDown();
    }

    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by two seconds so the splash screen's delayed work runs
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    private static String next(SplashActivity splash) {
        // Throws NullPointerException if no activity was started, so callers use it only where the
        // splash is expected to have routed.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void baseAppSetsUpToastPreferencesAndTheNetworkBase() {
        // Port 1 is never contacted here; only the stored value is checked.
        SPUtil.putString("qipa_url", "http://127.0.0.1:1/");
        // Running onCreate again makes the app read the stored URL anew.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("http://127.0.0.1:1/", RequestT.sBaseUrl);
        ToastHelper.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // With the stored URL emptied, a second onCreate falls back to the app's built-in base
        // URL.
        SPUtil.putString("qipa_url", "");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("https://www.gpsservice.example/", RequestT.sBaseUrl);
    }

    @Test
    public void theFirstLaunchAsksForTheTerms() {
        // The splash screen reads a stored token into User.sToken.
        SPUtil.putString("key_token", "T1");
        SplashActivity splash = splash();
        assertEquals("T1", User.sToken);
        // Cancelling the terms closes the splash screen without starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_simple_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The terms were not accepted, so a second start shows the dialog again.
        splash = splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_simple_confirm).performClick();
        // Confirming starts the next screen only after a delay, so the looper is advanced again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(SPUtil.getBoolean("is_agree", false));
        // A first run that has agreed to the terms goes to the guide, since is_first_run is still
        // unset.
        assertEquals(GuideActivity.class.getName(), next(splash));
    }

    @Test
    public void aLaterStartGoesToSignInOrToTheMainScreen() {
        // With the terms agreed and the first run over, the splash shows no dialog and routes on
        // sign-in state alone.
        SPUtil.putBoolean("is_agree", true);
        SPUtil.putBoolean("is_first_run", false);
        assertEquals(LoginActivity.class.getName(), next(splash()));
        assertNull(ShadowDialog.getLatestDialog());
        // After signing in, the same start goes to the main screen.
        Env.signIn();
        assertEquals(MainActivity.class.getName(), next(splash()));
    }

    @Test
    public void anAgentHasFourTabsOthersThree() {
        Env.signIn();
        // The default signed-in account gets four tabs, with home first and location second.
        MainActivity main = AppTesting.openMain();
        MainPagerAdapter pages = (MainPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_content)).getAdapter();
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tl_tab)).getTabCount());
        assertTrue(pages.getItem(0) instanceof HomeFragment);
        assertTrue(pages.getItem(1) instanceof LocationFragment);

        // Setting the signed-in account's type to 1 and opening a new main screen gives three
        // tabs, with location first.
        ComponentUser.sUser.AccountType = 1;
        main = AppTesting.openMain();
        pages = (MainPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_content)).getAdapter();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tl_tab)).getTabCount());
        assertTrue(pages.getItem(0) instanceof LocationFragment);
    }

    @Test
    public void theBadgeShowsNewAlarmsOutsideTheMessagesTab() {
        User user = Env.signIn();
        // The key is the user id followed by new_alarm_count. 120 is above 99, to check the capped
        // display.
        SPUtil.putInt(user.UserId + "new_alarm_count", 120);
        MainActivity main = AppTesting.openMain();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        TextView badge = tabs.getTabAt(2).getCustomView().findViewById(R.id.tv_new_msg);
        // Counts over 99 show as "99+", with one space on each side.
        assertEquals(" 99+ ", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Selecting tab 2, the messages tab, hides the badge.
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, badge.getVisibility());
        SPUtil.putInt(user.UserId + "new_alarm_count", 3);
        // While the messages tab is selected, the count notification keeps the badge hidden even
        // with a new stored count.
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals(View.GONE, badge.getVisibility());
        tabs.getTabAt(0).select();
        // Once another tab is selected, the same notification shows the stored count, here " 3 ".
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals(" 3 ", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void backTwiceCloses() {
        Env.signIn();
        MainActivity main = AppTesting.openMain();
        // The first back press only shows the toast and leaves the activity open; the second
        // finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_press_again_will_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
