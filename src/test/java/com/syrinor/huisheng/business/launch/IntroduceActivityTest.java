/*
 * Robolectric tests for the three-page introduction screen. open starts it with a goto-page extra;
 * one test checks the seen flag in preferences, the cursor that follows each page and the enter
 * button shown only on the last page; the other checks which activity the enter button starts and
 * that the screen finishes.
 */
package com.syrinor.huisheng.business.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.syrinor.huisheng.R;
import com.syrinor.huisheng.business.MainActivity;
import com.syrinor.starcard.business.launch.LoginActivity;
import com.syrinor.starcard.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {

    private static IntroduceActivity open(String gotoPage) {
        return Robolectric.buildActivity(IntroduceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                IntroduceActivity.class).putExtra(IntroduceActivity.EXTRA_GOTO_PAGE, gotoPage)).setup().get();
    }

    @Test
    public void cursorFollowsPageEnterOnlyOnLastAndSeenIsRecorded() {
        SpUtils prefs = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        // The flag must be unset before the first open and set by it.
        assertFalse(prefs.getBoolean("introduce_version_name", false));
        IntroduceActivity activity = open("login");
        assertTrue(prefs.getBoolean("introduce_version_name", false));

        ViewPager pager = activity.findViewById(R.id.v_view_pager);
        ViewGroup cursors = activity.findViewById(R.id.ll_page_cursor);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, cursors.getChildCount());
        for (int page = 0; page < 3; page++) {
            // false turns off smooth scrolling so the page changes at once.
            pager.setCurrentItem(page, false);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page, cursors.getChildAt(i).isSelected());
            }
            // Page index 2 is the last of three.
            assertEquals(page == 2 ? View.VISIBLE : View.GONE,
                    activity.findViewById(R.id.btn_introduce_enter).getVisibility());
        }
    }

    @Test
    public void enterOpensLoginForLoginElseMainAndFinishes() {
        // null covers any value other than "login".
        for (String gotoPage : new String[]{"login", null}) {
            IntroduceActivity activity = open(gotoPage);
            ((ViewPager) activity.findViewById(R.id.v_view_pager)).setCurrentItem(2, false);
            activity.findViewById(R.id.btn_introduce_enter).performClick();
            // Lets the posted start and finish run before checking.
            shadowOf(Looper.getMainLooper()).idle();

            Intent next = shadowOf(activity).getNextStartedActivity();
            boolean login = "login".equals(gotoPage);
            assertEquals((login ? LoginActivity.class : MainActivity.class).getName(), next.getComponent().getClassName());
            // With a default of true, this means the login intent must carry KEY_OPEN_BACK as
            // false, while the MainActivity intent carries it as true or not at all.
            assertEquals(login, !next.getBooleanExtra(LoginActivity.KEY_OPEN_BACK, true));
            assertTrue(activity.isFinishing());
        }
    }
}
