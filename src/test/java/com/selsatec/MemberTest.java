/*
 * Drives the member-management screen against the server's members table. Each test logs in and
 * opens the screen from a bare host activity through UIHelper.showMemberManager, then waits for
 * the list rows. It acts on rows either by a tap or by a left swipe that opens a per-row menu.
 * Results are checked in three places: the list views, the static selection map in
 * MemberListAdapter, and the server's member rows or recorded requests. The toFrom argument
 * chooses what a tap does: from "MoreFragment" it switches the member and the screen stays open,
 * and from "HomeFragment" it switches and closes the screen.
 */
package com.selsatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsatec.adapter.MemberListAdapter;
import com.selsatec.app.R;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.AddMemberInfo;
import com.selsatec.ui.MemberManager;
import com.selsatec.ui.UpdateMemberInfo;
import com.selsatec.ui.frame.AppStart;
import com.selsatec.ui.frame.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.selsatec.stub.StandInServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberTest extends AppTest {

    /** Opens the member screen as HomeFragment or MoreFragment do, once its list has loaded. */
    private MemberManager open(String toFrom) {
        // The member list belongs to the logged-in account, so login must come first. A plain
        // Activity is used as host so the screen is launched the way a fragment would launch it,
        // without building the main screen.
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.showMemberManager(host, toFrom);
        MemberManager mm = follow(host);
        // This waits for laid-out child views, not just an adapter, because click and menuItem
        // reach rows through getChildAt and would get null before layout.
        waitFor(() -> list(mm).getChildCount() > 0);
        return mm;
    }

    private static ListView list(Activity mm) {
        return mm.findViewById(R.id.listMember);
    }

    private static void click(ListView lv, int row) {
        // The row's position doubles as its id. Idling the main looper afterwards runs the work
        // the click posted, such as the toast and the selection change, before the caller asserts.
        lv.performItemClick(lv.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a row to the left, then taps item `index` of the menu that opened. */
    private static void menuItem(ListView lv, int row, int index) {
        // Each row is a ViewGroup whose child at index 1 is its swipe menu. Opening the menu
        // scrolls the row horizontally by the menu's width.
        ViewGroup v = (ViewGroup) lv.getChildAt(row);
        // The y coordinate is the row's vertical middle in list coordinates, so the list hands the
        // whole gesture to this row.
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture goes down 5px from the right edge and moves left in 40px steps while x stays
        // above 0, then lifts at x=5. For example, a 480px-wide list gets moves at 440, 400, …,
        // 40. Every event shares the down time t.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lv.getWidth() - 5, y, 0));
        for (int x = lv.getWidth() - 40; x > 0; x -= 40)
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, y, 0));
        ViewGroup menu = (ViewGroup) v.getChildAt(1);
        // A fully opened row has scrolled exactly the menu's width. After the menu item is
        // clicked, the row must have closed back to 0.
        assertEquals(menu.getWidth(), v.getScrollX());
        menu.getChildAt(index).performClick();
        assertEquals(0, v.getScrollX());
    }

    private static boolean checked(int row) {
        // The map is keyed by row position. Boolean.TRUE.equals counts a missing or null entry as
        // unchecked.
        return Boolean.TRUE.equals(MemberListAdapter.getIsSelected().get(row));
    }

    private JsonObject member(String id) {
        // This is a linear scan on "memberid". When no row matches it returns null, which the
        // delete test uses to prove a member is gone.
        for (JsonObject m : server.table("members"))
            if (s(m, "memberid").equals(id)) return m;
        return null;
    }

    @Test
    public void listShowsTheAccountsMembersWithTheCurrentChecked() {
        ListView lv = list(open("MoreFragment"));
        // The account starts with two members, and the first is the current one.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("李明", ((TextView) lv.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        assertEquals("李小明", ((TextView) lv.getChildAt(1).findViewById(R.id.name_text)).getText().toString());
        assertTrue(checked(0));
        assertFalse(checked(1));
    }

    @Test
    public void switchingTheMemberIsKeptAfterANewStart() {
        MemberManager more = open("MoreFragment");
        click(list(more), 1);
        // Switching shows a toast, changes the app's current member and moves the check mark. From
        // MoreFragment the screen stays open.
        assertEquals("已切换", lastToast());
        assertEquals("2", ac.getCurMember().getMemberid());
        assertTrue(checked(1));
        assertFalse(checked(0));
        assertFalse(more.isFinishing());

        // With this preference written and three seconds of main-looper time passed, AppStart must
        // go on to MainActivity. The member chosen before that restart must still be current after
        // it.
        ac.getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        assertEquals("2", ac.getCurMember().getMemberid());

        // from the home page a tap switches and closes the screen
        MemberManager home = open("HomeFragment");
        // The screen opened again from the home page shows the member chosen before the restart as
        // checked.
        assertTrue(checked(1));
        click(list(home), 0);
        assertEquals("1", ac.getCurMember().getMemberid());
        assertTrue(home.isFinishing());
    }

    @Test
    public void addMemberRefusesAnEmptyNameThenSavesAndTheListReloads() {
        MemberManager mm = open("MoreFragment");
        // btnMember leads to AddMemberInfo, which the next line follows.
        mm.findViewById(R.id.btnMember).performClick();
        AddMemberInfo add = follow(mm);
        // Saving with the name still empty is refused by a toast before anything is sent.
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals("姓名不能为空", lastToast());

        ((EditText) add.findViewById(R.id.name_edit)).setText("李小红");
        add.findViewById(R.id.sex_table).performClick();
        // clickOnItem(1) picks the second entry of the sex dialog. The value shown in sex_text is
        // also the value the server row must hold.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("女", ((TextView) add.findViewById(R.id.sex_text)).getText().toString());
        shadowOf(add).clickMenuItem(R.id.action_save);
        waitFor(add::isFinishing);
        // The list reaches three rows only after the add screen has finished and the list has
        // reloaded. The new row is expected under memberid "5", owned by the logged-in account and
        // with isdefault "0".
        waitFor(() -> list(mm).getAdapter().getCount() == 3);
        JsonObject m = member("5");
        assertEquals("李小红", s(m, "name"));
        assertEquals("女", s(m, "sex"));
        assertEquals("reader@example.com", s(m, "uid"));
        assertEquals("0", s(m, "isdefault"));
    }

    @Test
    public void editMemberFromItsSwipeMenu() {
        MemberManager mm = open("MoreFragment");
        menuItem(list(mm), 1, 0);
        UpdateMemberInfo edit = follow(mm);
        EditText name = edit.findViewById(R.id.name_edit);
        assertEquals("李小明", name.getText().toString());
        // A name made only of a space must be refused just like an empty one.
        name.setText(" ");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("姓名不能为空", lastToast());

        name.setText("李晓明");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(edit::isFinishing);
        assertEquals("李晓明", s(member("2"), "name"));
        // The list reloads asynchronously after the edit screen finishes, so the row text is
        // polled rather than read once.
        waitFor(() -> "李晓明".equals(((TextView) list(mm).getChildAt(1).findViewById(R.id.name_text))
                .getText().toString()));
    }

    @Test
    public void deletingTheCurrentMemberMakesTheFirstCurrent() {
        MemberManager mm = open("MoreFragment");
        // Tapping row 1 first makes member 2 current. Item 1 of that row's swipe menu then deletes
        // it, so the current member must fall back to member 1 at row 0, and the selection map
        // must follow.
        click(list(mm), 1);
        menuItem(list(mm), 1, 1);
        waitFor(() -> list(mm).getAdapter().getCount() == 1);
        assertEquals(null, member("2"));
        assertEquals("1", ac.getCurMember().getMemberid());
        assertTrue(checked(0));
        assertFalse(checked(1));
    }

    @Test
    public void aFailedListLoadIsShownAndNotAnnounced() {
        login();
        // QueryMember now answers with status 500. The screen must show the code in a toast and
        // must not send its MEMBERMANAGER broadcast.
        server.on("QueryMember", p -> 500);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.showMemberManager(host, "MoreFragment");
        follow(host);
        waitFor(() -> "服务器出错，错误码：500".equals(lastToast()));
        assertTrue(shadowOf(ac).getBroadcastIntents().stream()
                .noneMatch(i -> MemberManager.MEMBERMANAGER.equals(i.getAction())));
    }

    @Test
    public void screenComingBackListensForAddsOnce() {
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.showMemberManager(host, "MoreFragment");
        // The screen goes through a full pause, stop, restart and resume cycle. Receivers are
        // counted only when their class is nested in MemberManager, and exactly one must listen
        // for ADDMEMBER afterwards, so coming back must not register a second one.
        Robolectric.buildActivity(MemberManager.class, nextStarted(host)).setup()
                .pause().stop().restart().resume();
        assertEquals(1, shadowOf(ac).getReceiversForIntent(new Intent(AddMemberInfo.ADDMEMBER)).stream()
                .filter(r -> r.getClass().getEnclosingClass() == MemberManager.class).count());
    }

    @Test
    public void deletingTheDefaultMemberIsRefused() {
        MemberManager mm = open("MoreFragment");
        // Row 0 is the default member. Item 1 of its menu must be refused with a toast, no
        // DeleteMember request may appear among the requests the server saw, and both rows must
        // stay.
        menuItem(list(mm), 0, 1);
        assertEquals("不能删除默认成员", lastToast());
        for (String r : server.seen)
            assertFalse(r, r.contains("DeleteMember"));
        assertEquals(2, list(mm).getAdapter().getCount());
    }
}
