/*
 * Robolectric tests drive the user component's screens against a stub server that is started fresh
 * for each test, with an account already signed in. The screens covered are the Mine tab fragment
 * (obtained through a CC action), settings, password change, language, about, server choice and
 * sign-in. Each test opens an activity with open(), acts on its views, then checks the next
 * started intent through nextStarted(), a toast, stored preferences, the local user database or
 * the server's store. A Recorder registered as component_app captures the CC calls these screens
 * make to that component, so tests can assert on the last action name and its params.
 */
package cn.solbetix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.data.local.UserDatabase;
import cn.solbetix.user.data.local.entiry.UserBean;
import cn.solbetix.user.ui.AboutActivity;
import cn.solbetix.user.ui.ChangeIPActivity;
import cn.solbetix.user.ui.LanguageActivity;
import cn.solbetix.user.ui.LoginActivity;
import cn.solbetix.user.ui.MainSettingActivity;
import cn.solbetix.user.ui.ModifyPSWActivity;
import cn.solbetix.web.WebActivity;

import com.billy.cc.core.component.CC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testing.Env;
import testing.Recorder;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    /**
     * Kept so tests can read the server's store back, as the password-change test does for the
     * saved password.
     */
    private StubServer mServer;
    /**
     * Receives CC calls addressed to component_app, and last() returns the most recent one.
     */
    private Recorder mApp;

    @Before
    public void setUp() {
        // The server is started before signing in and before any screen opens, and it is stopped
        // in tearDown, so no state carries from one test to the next.
        mServer = Env.startServer();
        Env.signIn();
        // Registered per test and unregistered first in tearDown, so last() only reflects calls
        // made while this test runs.
        mApp = Recorder.register("component_app");
    }

    @After
    public void tearDown() {
        mApp.unregister();
        Env.stopServer();
    }

    /**
     * getNextStartedActivity removes the intent from the application's queue, so successive calls
     * return started activities in order and return null once the queue is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * setup() runs the create, start and resume steps, so views are inflated and click listeners
     * are bound when the activity is returned.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * The cast is unchecked because getAdapter() returns an adapter with a wildcard holder type.
     */
    @SuppressWarnings("unchecked")
    private static void clickRow(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a holder for the row directly instead of laying out the list, so the
        // click listener attached during binding runs without any measuring; for example,
        // clickRow(list, 1) binds item 1 and clicks it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void mineTabShowsTheAccountAndOpensSettingsAndAbout() {
        // The fragment is fetched the way the app fetches it, through component_user's
        // user_get_main_fragment action, under the key user_key_main_fragment.
        Fragment mine = CC.obtainBuilder("component_user").setActionName("user_get_main_fragment")
                .build().call().getDataItem("user_key_main_fragment");
        // The settings activity only hosts the fragment here.
        MainSettingActivity host = open(MainSettingActivity.class);
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        assertEquals("demo", ((TextView) mine.getView().findViewById(R.id.tv_name)).getText().toString());
        ListView rows = mine.getView().findViewById(R.id.lv_item);
        // Discards any intent queued while opening the host, so the asserts below see only the row
        // clicks.
        nextStarted();
        // performItemClick takes (view, position, id): row 0 must open settings and row 1 must
        // open about.
        rows.performItemClick(null, 0, 0);
        assertEquals(MainSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        rows.performItemClick(null, 1, 1);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void settingsStoresTheMapEngineAndOpensNotificationsAndTheWhiteList() {
        // Seeded with 1 so the test can see the stored type change to 4 after the Google option is
        // confirmed.
        MultilingualUtil.setMapType(1);
        MainSettingActivity settings = open(MainSettingActivity.class);
        settings.findViewById(R.id.rl_change_map_engine).performClick();
        // The engine picker is the latest alert dialog, and its custom view holds the option and
        // confirm buttons.
        View dialog = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
        dialog.findViewById(R.id.tv_filter_type_google).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(4, MultilingualUtil.getMapType());
        // Confirming the engine also calls component_app's app_open_main action, which the
        // recorder catches.
        assertEquals("app_open_main", mApp.last().getActionName());

        // The second half of the test uses a fresh settings screen.
        settings = open(MainSettingActivity.class);
        settings.findViewById(R.id.rl_new_message_alerts).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted().getAction());
        settings.findViewById(R.id.rl_white_list).performClick();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen receives its title through the web_key_title extra.
        assertEquals(settings.getString(R.string.white_list), web.getStringExtra("web_key_title"));
    }

    @Test
    public void signOutOpensSignInAndClosesSettings() {
        MainSettingActivity settings = open(MainSettingActivity.class);
        settings.findViewById(R.id.btn_login_out).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Signing out both starts the login screen and finishes settings.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changePasswordChecksLocallyThenSavesAndAsksForSignOut() {
        ModifyPSWActivity screen = open(ModifyPSWActivity.class);
        // Each row holds the old password, the new one, the confirmation and the expected toast.
        // The rows cover, in order: a mismatched confirmation, an empty old password, a wrong old
        // password (the signed-in one is "123456"), a new password that is too short, a new
        // password equal to the old, and a disallowed "-".
        String[][] cases = {
                {"123456", "abcdef", "abcdeg", screen.getString(R.string.modify_psw_psw_not_same)},
                {"", "abcdef", "abcdef", screen.getString(R.string.modify_psw_psw_not_null)},
                {"111111", "abcdef", "abcdef", screen.getString(R.string.falsepassword)},
                {"123456", "abc", "abc", screen.getString(R.string.lengthno)},
                {"123456", "123456", "123456", screen.getString(R.string.modify_psw_psw_not_equal)},
                {"123456", "abc-def", "abc-def", screen.getString(R.string.modify_psw_psw_match_regex)},
        };
        for (String[] c : cases) {
            ((EditText) screen.findViewById(R.id.et_old_psw)).setText(c[0]);
            ((EditText) screen.findViewById(R.id.et_new_psw)).setText(c[1]);
            ((EditText) screen.findViewById(R.id.et_confirm_psw)).setText(c[2]);
            // Every case is rejected on the device with a toast, so the screen stays open and the
            // loop reuses it.
            screen.findViewById(R.id.btn_confirm).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) screen.findViewById(R.id.et_old_psw)).setText("123456");
        ((EditText) screen.findViewById(R.id.et_new_psw)).setText("abc_123");
        ((EditText) screen.findViewById(R.id.et_confirm_psw)).setText("abc_123");
        // "abc_123" passes every local check, so the save goes to the server.
        screen.findViewById(R.id.btn_confirm).performClick();
        // The save completes asynchronously, so the test polls until the screen finishes.
        Env.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Only the length is compared: the server must hold a 32-character value, not the
        // 7-character text that was typed.
        assertEquals("8C2C6FA5D050C044330313AD1E98838E".length(), mServer.store().userByAccount("demo").get("Password").getAsString().length());
        // The local database row for the first user is updated to the new plain password
        // asynchronously, so the test polls for it.
        Env.waitFor(() -> "abc_123".equals(UserDatabase.getInstance(screen).getUsers().get(0).password));
    }

    @Test
    public void languageIsStoredAppliedAndTheScreensFollowIt() {
        LanguageActivity screen = open(LanguageActivity.class);
        // Row 1 selects fa_IR.
        clickRow(screen.findViewById(R.id.rv_language_list), 1);
        assertEquals("fa_IR", SPUtil.getString("current_language_sp", ""));
        assertTrue(MultilingualUtil.rtlLayout());
        assertEquals("fa", screen.getResources().getConfiguration().locale.getLanguage());
        // Changing the language restarts the app through component_app with is_auto_login set to
        // false, and it finishes the language screen.
        assertEquals(Boolean.FALSE, mApp.last().getParamItem("is_auto_login"));
        assertTrue(screen.isFinishing());
        MainSettingActivity settings = open(MainSettingActivity.class);
        // A newly opened screen picks up the stored language: a Persian title and a right-to-left
        // layout.
        assertEquals("تنظیمات", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, settings.getWindow().getDecorView().getLayoutDirection());

        // Row 2 switches back to English, and new screens then lay out left to right again.
        clickRow(open(LanguageActivity.class).findViewById(R.id.rv_language_list), 2);
        settings = open(MainSettingActivity.class);
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_LTR, settings.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementAndPolicy() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("V1.0.05", ((TextView) about.findViewById(R.id.tv_version_number)).getText().toString());
        about.findViewById(R.id.tv_agreement).performClick();
        assertEquals(about.getString(R.string.text_dialog_agreement), nextStarted().getStringExtra("web_key_title"));
        about.findViewById(R.id.tv_policy).performClick();
        assertEquals(about.getString(R.string.text_dialog_policy), nextStarted().getStringExtra("web_key_title"));
    }

    @Test
    public void theServerChoiceIsStoredAndShownOnSignIn() {
        ChangeIPActivity screen = open(ChangeIPActivity.class);
        // Picking row 3 stores 3 under ip_selected and returns RESULT_OK.
        clickRow(screen.findViewById(R.id.rv_ip_list), 3);
        assertEquals(3, SPUtil.getInt("ip_selected", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_select_ip).performClick();
        // The chooser's own intent is fed back with RESULT_OK and no data, so the login label must
        // come from the stored choice: the English language string followed by "IP".
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(login.getString(R.string.user_language_en) + "IP",
                ((TextView) login.findViewById(R.id.tv_select_ip)).getText().toString());
    }

    @Test
    public void typingASavedAccountFillsItsPassword() {
        // Adds a second saved account beside the signed-in one.
        UserDatabase.getInstance(RuntimeEnvironment.getApplication()).insertUser(new UserBean("other", "secret9", "2", 2));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test waits until the login screen's database sees both users, then idles the main
        // looper so any loaded results are delivered before typing starts.
        Env.waitFor(() -> UserDatabase.getInstance(login).getUsers().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_account)).setText("other");
        // Typing a saved account name fills in its password, and an unknown name must not leave
        // that password in the field.
        assertEquals("secret9", ((EditText) login.findViewById(R.id.password)).getText().toString());
        ((EditText) login.findViewById(R.id.et_account)).setText("nobody");
        assertFalse("secret9".equals(((EditText) login.findViewById(R.id.password)).getText().toString()));
    }
}
