/*
 * Drives the reading page of the main screen. readPage logs in, waits for the home page, picks
 * drawer item 1 and returns the ReadFragment. tab(i, n) clicks tab i's title, checks that the
 * pager moved and waits for exactly n rows. Before the page opens, data is shaped by inserting
 * rows into the server's favorites and books tables, built with row(). The tests cover each tab's
 * contents, the BookDetail broadcast moving a book between tabs, receivers removed once the page
 * is left, wish-list removal through a context menu, ReadStat counts and their links into Library,
 * and a failing statistics request.
 */
package com.selsatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsatec.app.R;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.Library;
import com.selsatec.ui.ReadStat;
import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;
import com.selsatec.ui.frame.nav.ReadFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;

import static com.selsatec.stub.StandInServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading page: its tabs, the wish list, the statistics and ReadStat. */
public class ReadTest extends AppTest {

    /**
     * This field is set by readPage and read by tab and list.
     */
    private MainActivity main;

    /** Logs in on the login screen, goes on to the main screen and picks the drawer's reading page. */
    private ReadFragment readPage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        main = follow(login);
        // the home page (drawer page 0) loads first
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.read_text)).getText().toString()));
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer position 1 is the reading page. The transaction is executed at once so the
        // fragment can be returned.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        main.getSupportFragmentManager().executePendingTransactions();
        return (ReadFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Shows tab i by a click on its title and returns its list once loaded with n rows. */
    private ListView tab(int i, int n) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.readtabs)).getChildAt(0);
        strip.getChildAt(i).performClick();
        ViewPager pager = main.findViewById(R.id.readpager);
        assertEquals(i, pager.getCurrentItem());
        // The wait needs tab i's fragment view, its adapter and exactly n rows. A tab that loads
        // more or fewer rows never satisfies it.
        waitFor(() -> list(i) != null && list(i).getAdapter() != null && list(i).getAdapter().getCount() == n);
        return list(i);
    }

    private ListView list(int i) {
        Fragment f = ((ReadFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.readpager + ":" + i);
        // Tab fragments are found by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter assigns.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.readbooklist);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String name(ListView list, int pos) {
        return text(list.getAdapter().getView(pos, null, list), R.id.book_name);
    }

    private static JsonObject row(String... kv) {
        JsonObject o = new JsonObject();
        // kv alternates keys and values, so it must have an even length. With an odd count the
        // last key has no value and kv[i + 1] throws.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    @Test
    public void launcherToReadingPageEachTabListsItsBooks() {
        // One wish-list entry for member 1 gives tab 2 exactly one row.
        server.insert("favorites", row("userId", "reader@example.com", "memberId", "1", "isbn", "9787020042494",
                "name", "小王子"));
        ReadFragment page = readPage();
        assertEquals("读书", main.getTitle().toString());
        // The strip holds four tab titles.
        assertEquals(4, ((ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.readtabs)).getChildAt(0))
                .getChildCount());
        assertEquals("三体", name(tab(0, 1), 0));
        ListView read = tab(1, 2);
        assertEquals("活着", name(read, 0));
        assertEquals("明朝那些事儿（壹）", name(read, 1));
        assertEquals("小王子", name(tab(2, 1), 0));
        ListView stat = tab(3, 2);
        View li = stat.getAdapter().getView(0, null, stat);
        assertEquals("李明", text(li, R.id.member_name_text));
        // The first member's all-time read count of 2 matches the two books on the read tab.
        assertEquals("2", text(li, R.id.read_all_text));
        assertEquals("李小明", text(stat.getAdapter().getView(1, null, stat), R.id.member_name_text));
    }

    @Test
    public void statusChangedInBookDetailMovesTheBookBetweenTabs() {
        readPage();
        ListView reading = tab(0, 1);
        reading.performItemClick(null, 0, 0);
        Intent i = nextStarted(main);
        // A book opened from the reading tab passes its tab's category to BookDetail.
        assertEquals("在读", i.getStringExtra("category"));
        BookDetail d = Robolectric.buildActivity(BookDetail.class, i).setup().get();
        waitFor(() -> ((TextView) d.findViewById(R.id.name_text)).getText().length() > 0);
        // Menu item 3 is the action the trailing comment names, which changes the book's reading
        // status.
        d.onOptionsItemSelected(new RoboMenuItem(3));     // 读完
        waitFor(() -> "阅读状态已更新".equals(lastToast()));
        // the broadcast reaches the tabs: reading empties, read gains the book, this month counts it
        waitFor(() -> reading.getAdapter().getCount() == 0);
        // The read tab grows from two rows to three, with the moved book at position 1.
        assertEquals("三体", name(tab(1, 3), 1));
        ListView stat = tab(3, 2);
        waitFor(() -> text(stat.getAdapter().getView(0, null, stat), R.id.read_month_text).equals("1"));
        // once the page is left, its tabs no longer listen for such changes
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer item 0 replaces the reading page. Afterwards no registered BookDetail receiver
        // may have a class name containing ".nav.Read", which shows that the tabs unregistered.
        drawer.performItemClick(null, 0, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        for (BroadcastReceiver r : shadowOf(main.getApplication()).getReceiversForIntent(new Intent(BookDetail.BOOKDETAIL)))
            assertFalse(r.getClass().getName(), r.getClass().getName().contains(".nav.Read"));
    }

    @Test
    public void wishListBookRemovedByLongPress() {
        server.insert("favorites", row("userId", "reader@example.com", "memberId", "1", "isbn", "9787020042494",
                "name", "小王子"));
        readPage();
        ListView wish = tab(2, 1);
        // The long-click listener is called directly. Context-menu item 0 is then selected on
        // main, which routes it to the wish-list tab that registered the menu.
        wish.getOnItemLongClickListener().onItemLongClick(wish, null, 0, 0);
        main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(0));
        waitFor(() -> wish.getAdapter().getCount() == 0);
        assertEquals("已从心愿单移除", lastToast());
        assertTrue(server.table("favorites").isEmpty());
    }

    @Test
    public void readStatCountsOpenTheirBooks() {
        // LocalDate.toString gives yyyy-MM-dd, the form readDate takes. Giving member 2's
        // status-"1" books today's date puts them in this month and this year.
        String thisMonth = LocalDate.now().toString();
        String lastYear = LocalDate.now().minusYears(1).toString();
        // member 2: one book read this month, one given up last year, one still being read
        for (JsonObject b : server.table("books"))
            if (s(b, "memberId").equals("2") && s(b, "readStatus").equals("1")) b.addProperty("readDate", thisMonth);
        server.insert("books", row("userId", "reader@example.com", "memberId", "2", "isbn", "9787020090006",
                "name", "围城", "readStatus", "2", "readDate", lastYear));
        readPage();
        UIHelper.showReadStat(main, "reader@example.com", "2");
        ReadStat stat = follow(main);
        ListView counts = stat.findViewById(R.id.readbooklist);
        waitFor(() -> counts.getAdapter() != null);
        // Row 1 of the statistics list is member 2.
        View li = counts.getAdapter().getView(1, null, counts);
        assertEquals("李小明", text(li, R.id.member_name_text));
        assertEquals("1", text(li, R.id.read_month_text));
        assertEquals("1", text(li, R.id.read_year_text));
        assertEquals("2", text(li, R.id.read_all_text));

        // Tapping the all-time cell opens Library with that category and member 2. Library must
        // then list both books counted there.
        li.findViewById(R.id.read_all_linear).performClick();
        Intent i = nextStarted(stat);
        assertEquals("全部已读", i.getStringExtra("category"));
        assertEquals("2", i.getStringExtra("memberId"));
        Library lib = Robolectric.buildActivity(Library.class, i).setup().get();
        ListView books = lib.findViewById(R.id.librarybooklist);
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
        // The month cell opens Library with its own category.
        li.findViewById(R.id.read_month_linear).performClick();
        assertEquals("月已读", nextStarted(stat).getStringExtra("category"));
    }

    @Test
    public void readStatTellsWhenTheServerFails() {
        readPage();
        server.on("StatisticsBookStatusCount", p -> 500);
        UIHelper.showReadStat(main, "reader@example.com", "1");
        Activity stat = follow(main);
        waitFor(() -> lastToast() != null && lastToast().contains("500"));
        // When the request fails, the list never gets an adapter.
        assertEquals(null, ((ListView) stat.findViewById(R.id.readbooklist)).getAdapter());
    }
}
