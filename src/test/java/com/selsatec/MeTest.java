/*
 * Covers the account screens: changing the password with an emailed code, the personal page's
 * rows, the "more" screen and the settings. Tests log in with AppTest's login() or through the
 * login screen, then drive clicks. They read results from the server's data and tables, from
 * toasts and from the next intent each screen started. opened pairs an action with the class name
 * of the screen it starts. A password change ends by clearing the task and the stored user, after
 * which only the new password signs in.
 */
package com.selsatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.ui.ForgetPassWord;
import com.selsatec.ui.ResetPassWord;
import com.selsatec.stub.StandInServer;
import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordWithVerificationCodeThenLogInAgain() {
        login();
        // Opened with from "more" while logged in, the screen fills the email field with the
        // current account.
        Activity forget = Robolectric.buildActivity(ForgetPassWord.class,
                new Intent().putExtra("from", "more")).setup().get();
        assertEquals("reader@example.com", ((TextView) forget.findViewById(R.id.email_edit)).getText().toString());
        forget.findViewById(R.id.get_code_button).performClick();
        waitFor(() -> "验证码已发送".equals(lastToast()));
        // The sent code is read from the server's data under a key built from the email.
        String code = server.data.get("verifyCode:reader@example.com").getAsString();

        // Always types a code that differs from the real one: if the real code is 000000 it types
        // 111111, otherwise 000000.
        type(forget, R.id.code_edit, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.btnCode).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));

        type(forget, R.id.code_edit, code);
        forget.findViewById(R.id.btnCode).performClick();
        Activity reset = follow(forget);
        assertTrue(reset instanceof ResetPassWord);
        type(reset, R.id.new_pass_edit, "abcdef");
        type(reset, R.id.new_pass_confirm_edit, "abcdef");
        reset.findViewById(R.id.sure_button).performClick();
        // Confirming the new password starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK and
        // clears the stored user id.
        Intent loginAgain = nextStarted(reset);
        assertEquals(LoginActivity.class.getName(), loginAgain.getComponent().getClassName());
        assertTrue((loginAgain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(user().getUid());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.uid, "reader@example.com");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.sign_in_button).performClick();
        // The old password is now refused with the server's message, and the new one signs in.
        waitFor(() -> "user/pwd not find".equals(lastToast()));
        login("reader@example.com", "abcdef");
        assertEquals("reader@example.com", user().getUid());
    }

    /** Login screen → main screen → drawer page 5, the personal page, once its counts arrived. */
    private MainActivity personalPage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.uid, "reader@example.com");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.sign_in_button).performClick();
        MainActivity m = follow(login);
        // Waits for the home page's read count before switching, then for tvFriendNum to exist and
        // hold text. That happens only once the personal page's counts have arrived.
        waitFor(() -> "2".equals(((TextView) m.findViewById(R.id.read_text)).getText().toString()));
        ListView drawer = m.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 5, 5);
        waitFor(() -> m.findViewById(R.id.tvFriendNum) != null
                && ((TextView) m.findViewById(R.id.tvFriendNum)).getText().length() > 0);
        return m;
    }

    private static String opened(Activity from, Runnable action) {
        action.run();
        // Returns the started component's short class name; the callers compare it against full
        // class names.
        return nextStarted(from).getComponent().getShortClassName();
    }

    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // Joins label and number with one space, e.g. "在读 1" for the second reading row.
        return ((TextView) row.findViewById(R.id.label)).getText() + " " + ((TextView) row.findViewById(R.id.number)).getText();
    }

    @Test
    public void personalPageShowsCountsAndEachRowOpensItsScreen() {
        MainActivity m = personalPage();
        assertEquals("李明", ((TextView) m.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals("好友   1", ((TextView) m.findViewById(R.id.tvFriendNum)).getText().toString());
        ListView tweets = m.findViewById(R.id.lvTweet), reads = m.findViewById(R.id.lvRead);
        // The first tweet row's number must equal the count of member 1's rows in the server's
        // tweets table.
        assertEquals("动态 " + server.table("tweets").stream().filter(t -> "1".equals(StandInServer.s(t, "memberId"))).count(),
                row(tweets, 0));
        assertEquals("在读 1", row(reads, 1));
        // The first three tweet rows open MyTweetsActivity and the fourth BookNoteList. The first
        // three reading rows open Library and the fourth ReadStat.
        String[] tweetScreens = { "com.selsatec.ui.MyTweetsActivity", "com.selsatec.ui.MyTweetsActivity",
                "com.selsatec.ui.MyTweetsActivity", "com.selsatec.ui.BookNoteList" };
        for (int i = 0; i < 4; i++) {
            int row = i;
            assertEquals(tweetScreens[i], opened(m, () -> tweets.performItemClick(null, row, row)));
        }
        String[] readScreens = { "com.selsatec.ui.Library", "com.selsatec.ui.Library", "com.selsatec.ui.Library",
                "com.selsatec.ui.ReadStat" };
        for (int i = 0; i < 4; i++) {
            int row = i;
            assertEquals(readScreens[i], opened(m, () -> reads.performItemClick(null, row, row)));
        }
        assertEquals("com.selsatec.ui.FriendActivity", opened(m, () -> m.findViewById(R.id.tvFriendNum).performClick()));
        assertEquals("com.selsatec.ui.UpdateMemberInfo", opened(m, () -> m.findViewById(R.id.head_image).performClick()));
    }

    @Test
    public void moreScreenRowsOpenTheirScreensAndLogOutClearsTheTask() {
        MainActivity m = personalPage();
        Fragment page = m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The menu item is handed to the fragment in content_frame, which opens the "more" screen.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.more_menu));
        Activity more = follow(m);
        ListView rows = more.findViewById(R.id.more_list);
        String[] screens = { "com.selsatec.ui.UpdateUserInfo", "com.selsatec.ui.MemberManager", "com.selsatec.ui.Setting",
                "com.selsatec.ui.WebActivity", "com.selsatec.ui.About" };
        for (int i = 0; i < screens.length; i++) {
            int row = i;
            assertEquals(screens[i], opened(more, () -> rows.performItemClick(null, row, row)));
        }
        // Row 5 starts nothing, row 6 starts a screen with from "more", and row 7 asks for
        // confirmation before logging out.
        rows.performItemClick(null, 5, 5);
        assertNull(shadowOf(more).getNextStartedActivity());
        rows.performItemClick(null, 6, 6);
        assertEquals("more", nextStarted(more).getStringExtra("from"));

        rows.performItemClick(null, 7, 7);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = nextStarted(more);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logging out restarts the login screen on a cleared task, finishes the "more" screen and
        // clears the stored user id.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(more.isFinishing());
        assertNull(user().getUid());
    }

    @Test
    public void settingsAreKept() {
        PreferenceActivity setting = Robolectric.buildActivity(com.selsatec.ui.Setting.class).setup().get();
        CheckBoxPreference sound = (CheckBoxPreference) setting.findPreference("sound");
        assertTrue(ac.isAppSound());
        // Unchecking the "sound" preference is read back at once through the application's
        // isAppSound.
        sound.setChecked(false);
        assertFalse(ac.isAppSound());
    }
}
