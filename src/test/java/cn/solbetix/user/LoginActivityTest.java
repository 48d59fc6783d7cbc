/*
 * Drives LoginActivity's form against the stub server: each test fills in account and password,
 * presses sign-in and checks the toast or the stored token. An empty account is refused at once
 * and needs no waiting. Server answers, good or bad, are waited for.
 */
package cn.solbetix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ActivityController<LoginActivity> mController;
    private LoginActivity mActivity;

    @Before
    public void setUp() {
        Env.startServer();
        // A fresh activity is built and fully set up for each test, after the server starts.
        mController = Robolectric.buildActivity(LoginActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    private void signIn(String account, String password) {
        ((EditText) mActivity.findViewById(R.id.et_account)).setText(account);
        ((EditText) mActivity.findViewById(R.id.password)).setText(password);
        mActivity.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void emptyAccountShowsItsToast() {
        signIn("", "123456");
        assertEquals(mActivity.getString(R.string.toast_username_cannot_be_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheFailureToast() {
        signIn("demo", "654321");
        Env.waitFor(() -> mActivity.getString(R.string.user_login_fail_text).equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in stores no token.
        assertEquals("", SPUtil.getString("key_token", ""));
    }

    @Test
    public void rightPasswordStoresTokenAndUser() {
        signIn("demo", "123456");
        Env.waitFor(() -> !SPUtil.getString("key_token", "").isEmpty());
        // The stored token matches User's static token, and the user is saved as JSON under
        // auto_login_key.
        assertEquals(SPUtil.getString("key_token", ""), User.sToken);
        assertTrue(SPUtil.getString("auto_login_key", "").contains("\"UserAccount\":\"demo\""));
    }
}
