package com.selsatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.selsatec.app.R;
import com.selsatec.ui.frame.AppStart;
import com.selsatec.ui.frame.GuideActivity;
import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Builds AppStart, then moves the main looper's clock three seconds forward so that work
     * AppStart posted with a delay of up to three seconds runs. Only then is the intent it started
     * read.
     */
    private Intent afterSplash() {
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStarted(start);
    }

    @Test
    public void firstStartShowsGuideOnceThenLogin() {
        Intent guide = afterSplash();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ((ViewPager) g.findViewById(R.id.guidePages)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        g.findViewById(R.id.btn_close_guide).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(g).getComponent().getClassName());
        // A second pass through the splash now lands on login, so after the close button the guide
        // is not shown again.
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void loginReachesMainScreenWithDefaultMember() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        Activity m = follow(login);
        assertTrue(m instanceof MainActivity);
        // With no member chosen, the current member after login is the one with id "1".
        assertEquals("1", ac.getCurMember().getMemberid());
        assertEquals("书香之家", user().getLibName());

        ListView drawer = m.findViewById(R.id.left_drawer);
        // The navigation drawer is expected to hold exactly six entries.
        assertEquals(6, drawer.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("账号不能为空", lastToast());
        ((EditText) login.findViewById(R.id.uid)).setText("reader@example.com");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("密码不能为空", lastToast());
        assertTrue(server.seen.isEmpty());

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // This toast text comes from the server's reply, which arrives asynchronously, hence the
        // wait rather than a direct assert.
        waitFor(() -> "user/pwd not find".equals(lastToast()));
        // A refused login starts no activity, leaves the login screen open and stores no user id.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(user().getUid());
    }

    @Test
    public void nextStartLogsInByItself() throws Exception {
        // Presets the guide flag in my_pref because this test starts from fresh preferences;
        // without it the splash would go to the guide instead of the main screen.
        ac.getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
        login();
        // Saves the account's second member (list index 1) as current. The assert below checks
        // that the automatic login keeps this member and does not return to member "1".
        ac.saveCurMember(ac.getMembers("reader@example.com", "", "", true).getMemberList().get(1));
        Intent next = afterSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", ac.getCurMember().getMemberid());
    }
}
