/*
 * Checks that starting from the guide's last page clears the first-run flag and opens the sign-in
 * screen.
 */
package com.solbetix.lander.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.ui.LoginActivity;

import com.solbetix.lander.tracker.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void theGuideIsShownOnceAndGoesOnToSignIn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        guide.findViewById(R.id.btn_start).performClick();
        // The default of true means this passes only if the guide wrote false.
        assertFalse(SPUtil.getBoolean("is_first_run", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
