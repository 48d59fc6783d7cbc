/*
 * Signs both seeded IMEI accounts in through the real login screen and checks which page component
 * each sign-in calls. Components registered through ShouHuTests.answer record every call they get,
 * so the test waits on those lists and then reads the action names and parameters.
 */
package cn.solbetix.shouhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.solbetix.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Env;

/**
 * The seeded IMEI accounts sign in and are routed by their ExtraData IC: 17 to the guardian page,
 * 4 to the qiweishi page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeiAccountRoutingTest {

    /**
     * Unregisters every component registered in this test and stops the server, so the next test
     * starts with no recorded calls left over.
     */
    @After
    public void tearDown() {
        ShouHuTests.tearDown();
    }

    private static void signInOnTheLoginPage(String account) {
        // The password typed here matches the one ShouHuTests.start stores with the account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(cn.solbetix.user.R.id.et_account)).setText(account);
        ((EditText) login.findViewById(cn.solbetix.user.R.id.password)).setText("123456");
        login.findViewById(cn.solbetix.user.R.id.tv_login).performClick();
    }

    @Test
    public void icSeventeenOpensTheGuardianAndIcFourTheQiweishiPage() {
        // Only the guardian account is stored as the previous sign-in; both accounts are then
        // typed in by hand.
        ShouHuTests.start(ShouHuTests.GUARDIAN);
        List<CC> shouhu = ShouHuTests.answer("component_shouhu", cc -> CCResult.success());
        List<CC> qiweishi = ShouHuTests.answer("component_qiweishi", cc -> CCResult.success());

        signInOnTheLoginPage(ShouHuTests.GUARDIAN);
        // The routing call arrives asynchronously after the login click, so the test polls the
        // recorded calls.
        Env.waitFor(() -> !shouhu.isEmpty());
        assertEquals("shouhu_open_main_page", shouhu.get(0).getActionName());
        assertEquals(false, shouhu.get(0).getParamItem("is_auto_login"));

        signInOnTheLoginPage(ShouHuTests.QIWEISHI);
        Env.waitFor(() -> !qiweishi.isEmpty());
        assertEquals("qiweishi_open_main_page", qiweishi.get(0).getActionName());
        // A second guardian call here would mean the IC 4 account had been routed to both pages.
        assertTrue(shouhu.size() == 1);
    }
}
