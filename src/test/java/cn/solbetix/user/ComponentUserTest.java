/*
 * Calls the user component's actions synchronously against the stub server. It then checks what
 * they leave in shared preferences, in User's static token and in the server's session store.
 * Env.signIn covers the stored-account login. The other tests cover that login being refused or
 * finding nothing stored, an open settings screen learning of a sign-in, and logout undoing it
 * all.
 */
package cn.solbetix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.ui.LoginActivity;
import cn.solbetix.user.ui.MainSettingActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class ComponentUserTest {

    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = Env.startServer();
    }

    @After
    public void tearDown() {
        Env.stopServer();
    }

    /**
     * A synchronous call to component_user, whose result is returned directly.
     */
    private CCResult call(String action) {
        return CC.obtainBuilder("component_user").setActionName(action).build().call();
    }

    @Test
    public void autoLoginSignsInAgainWithTheStoredAccount() {
        User user = Env.signIn();
        assertEquals("demo", user.UserAccount);
        assertEquals(User.sToken, SPUtil.getString("key_token", ""));
        // The server's session for the token records LoginType 2.
        assertEquals("2", mServer.store().session(User.sToken).get("LoginType").getAsString());
    }

    @Test
    public void autoLoginOfARefusedAccountClearsItAndAnswersAnError() {
        // Stores an account whose password the server refuses, so the action fails and the stored
        // account is cleared.
        SPUtil.putString("auto_login_key", new Gson().toJson(new User("demo", "wrong1")));
        assertFalse(call("user_login_without_interface_return").isSuccess());
        assertEquals("", SPUtil.getString("auto_login_key", ""));
    }

    @Test
    public void autoLoginWithNothingStoredAnswersAnError() {
        assertFalse(call("user_login_without_interface_return").isSuccess());
    }

    @Test
    public void aSignInReachesTheScreensThatAreOpen() {
        MainSettingActivity screen = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        // Opened before any sign-in, so its user has no account yet.
        assertNull(screen.mUser.UserAccount);
        Env.signIn();
        // The screen's user is updated after the sign-in without the screen being reopened.
        Env.waitFor(() -> "demo".equals(screen.mUser.UserAccount));
        assertEquals("demo", ((User) call("user_get_user").getDataItem("user_key_user")).UserAccount);
    }

    @Test
    public void signOutClearsTheLoginTellsTheServerAndOpensSignIn() {
        String token = Env.signIn().Token;
        call("user_logout");
        assertEquals("", SPUtil.getString("auto_login_key", ""));
        assertEquals("", SPUtil.getString("key_token", ""));
        // The local keys are cleared by the time call returns, but the server session is awaited
        // because it ends later.
        Env.waitFor(() -> mServer.store().session(token) == null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(User.sToken.isEmpty());
    }
}
