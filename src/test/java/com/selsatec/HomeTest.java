/*
 * Drives the home page and the screens it opens through Robolectric, against the in-process server
 * inherited from AppTest. Each test logs in, builds MainActivity and uses waitFor until the
 * asynchronously loaded counts appear. It then clicks views, long-presses rows or picks menu
 * items, and checks the started intents, the toasts and the rows the server tables hold. Helpers
 * read TextViews by id, count adapter rows, fire the SwipeRefreshLayout listener by reflection,
 * and open a Library shelf and wait for its refresh to end. The fixture account shows 6 books, 4
 * of them member 1's, and tests that insert or delete server rows expect those numbers to move.
 */
package com.selsatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsatec.app.R;
import com.selsatec.stub.StandInServer;
import com.selsatec.ui.BookScan;
import com.selsatec.ui.Library;
import com.selsatec.ui.MemberManager;
import com.selsatec.ui.UpdateUserInfo;
import com.selsatec.ui.UserHome;
import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;
import com.selsatec.ui.frame.nav.HomeFragment;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home page, shelves (Library), UserHome, deleting, wish list, scan, shares, library info. */
public class HomeTest extends AppTest {

    /**
     * Inserting this ISBN for member 1 raises the account total on the home page from 6 to 7 and
     * the member's own count from 4 to 5; the pull-to-refresh and scan tests expect exactly that.
     */
    private static final String SHIJIE = "9787530212004";   // in the catalogue, not in the account

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText; a missing
     * id gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole decor view, so views inside fragments shown by the activity are found
        // as well.
        return text(a.getWindow().getDecorView(), id);
    }

    private static int rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // Reports 0 while the list has no adapter yet, so polling conditions can call it before
        // any data has loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The main screen after logging in, with the home page loaded. */
    private MainActivity home() {
        login();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both counts are awaited because they arrive asynchronously; returning earlier would let
        // tests read the page before it was filled.
        waitFor(() -> text(m, R.id.all_count_text).equals("6") && text(m, R.id.read_text).equals("2"));
        return m;
    }

    /** Library opened by a click on a home-page view. */
    private Library shelf(Activity from, int id) {
        // The click starts a Library screen, which follow takes from the starting activity.
        // Waiting until the SwipeRefreshLayout stops refreshing lets callers count the rows of a
        // loaded list.
        from.findViewById(id).performClick();
        Library lib = follow(from);
        waitFor(() -> !((SwipeRefreshLayout) lib.findViewById(R.id.swipe_container)).isRefreshing());
        return lib;
    }

    private static void pull(Activity a) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling its
        // onRefresh directly follows the same path as a pull-down gesture. If the field were
        // renamed, getDeclaredField would throw NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe_container))).onRefresh();
    }

    /** Long-presses a row of the shelf and picks a context-menu item. */
    private static void longPress(Library lib, int row, int item) {
        ListView list = lib.findViewById(R.id.librarybooklist);
        // Passes null for the row view and uses row as both position and id. The item is then
        // handed straight to onContextItemSelected without a menu being shown; in these tests 1
        // deletes, 2 adds to the wish list and 3 removes from it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        lib.onContextItemSelected(new RoboMenuItem(item));
    }

    private static JsonObject row(String table, String... kv) {
        JsonObject o = new JsonObject();
        // kv alternates keys and values, so row("books", "isbn", "x") yields {"isbn":"x"}; an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    @Test
    public void launcherToHomePageWithCountsAndPullToRefresh() throws Exception {
        // Signs in through LoginActivity's own fields and button, so the step from a successful
        // sign-in to MainActivity is covered too.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        MainActivity m = follow(login);
        // The first page placed in content_frame must be the home fragment.
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        waitFor(() -> text(m, R.id.all_count_text).equals("6") && text(m, R.id.wish_text).equals("0")
                && text(m, R.id.reading_text).equals("1") && text(m, R.id.read_text).equals("2"));
        assertEquals("书香之家(一星)", text(m, R.id.lib_name));
        assertEquals("开卷有益", text(m, R.id.motto_text));
        assertEquals("李明", text(m, R.id.member_name_text));
        assertEquals("4", text(m, R.id.book_count_text));
        assertEquals("1", text(m, R.id.reading_text));
        assertEquals("2", text(m, R.id.read_text));
        // categories of member 1, without the summary labels
        ListView cates = m.findViewById(R.id.home_list);
        assertEquals(3, cates.getAdapter().getCount());
        assertEquals("小说", text(cates.getAdapter().getView(0, null, cates), R.id.category_name_text));
        assertEquals("2", text(cates.getAdapter().getView(0, null, cates), R.id.count_text));
        // layoutInfo holds the empty-library hint, so it stays hidden while the account has books.
        assertEquals(View.GONE, m.findViewById(R.id.layoutInfo).getVisibility());

        // a book added elsewhere shows after a pull
        JsonObject b = row("books", "userId", "reader@example.com", "memberId", "1", "isbn", SHIJIE,
                "name", "平凡的世界", "category", "诗歌", "readStatus", "0");
        // The row goes straight into the server table, so only a refresh can show it. Its
        // readStatus "0" makes it count as reading (1 to 2), and its new category adds a fourth
        // category row.
        server.insert("books", b);
        pull(m);
        waitFor(() -> text(m, R.id.all_count_text).equals("7") && text(m, R.id.reading_text).equals("2"));
        assertEquals("5", text(m, R.id.book_count_text));
        assertEquals(4, cates.getAdapter().getCount());

        // a refresh that brings no stats leaves the rows and what they open
        server.on("CateStat", p -> StandInServer.root(new ArrayList<JsonObject>()));
        pull(m);
        // The empty stats answer raises only a toast; waiting for it makes sure that refresh has
        // finished before the rows are checked.
        waitFor(() -> "没有获取到数据".equals(lastToast()));
        // Row 3 is the category the inserted book added; clicking it must still start a screen
        // with that category, so the earlier rows survived the empty answer.
        cates.performItemClick(null, 3, 3);
        assertEquals("诗歌", nextStarted(m).getStringExtra("category"));
    }

    @Test
    public void pagesLeftBeforeTheirDataArrivedLetTheNextOneOpen() {
        login();
        // QueryUserInfo now answers with 500, so the personal page's request fails.
        server.on("QueryUserInfo", p -> 500);
        MainActivity m;
        // the stand-in answers under its lock: the home page, then the personal page, are left
        // before their counts (or the personal page's failure) arrive
        synchronized (server) {
            m = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView drawer = m.findViewById(R.id.left_drawer);
            // Drawer row 5 opens the personal page and row 3 the page holding lvUsers;
            // executePendingTransactions applies each switch at once, while the server is still
            // held.
            drawer.performItemClick(null, 5, 5);
            m.getSupportFragmentManager().executePendingTransactions();
            drawer.performItemClick(null, 3, 3);
            m.getSupportFragmentManager().executePendingTransactions();
        }
        ListView users = m.findViewById(R.id.lvUsers);
        // Waiting until both requests reached the server lets the late answers land on pages
        // already left. The users list must still fill with its one row.
        waitFor(() -> users.getAdapter() != null && server.seen.stream().anyMatch(r -> r.contains("/CateStat"))
                && server.seen.stream().anyMatch(r -> r.contains("/QueryUserInfo")));
        assertEquals(1, users.getAdapter().getCount());
    }

    @Test
    public void emptyLibraryShowsTheHintAndItsScanEntry() {
        // Removing every book row before login makes the home page load an empty library.
        for (JsonObject b : server.table("books")) server.delete("books", b);
        login();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // layoutInfo becomes visible only once the empty result has arrived, so it also serves as
        // the signal that loading finished.
        waitFor(() -> m.findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE);
        assertEquals("0", text(m, R.id.all_count_text));
        // The hint's text view opens the scanner for a result.
        m.findViewById(R.id.tvInfo).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void avatarSwitchesTheMemberAndTheHomePageFollows() {
        MainActivity m = home();
        // Counts ReadStat requests so far, so a later rise marks the reload caused by the member
        // list.
        long readStats = server.seen.stream().filter(r -> r.contains("/ReadStat")).count();
        m.findViewById(R.id.imageView1).performClick();
        MemberManager mm = follow(m);
        ListView members = mm.findViewById(R.id.listMember);
        // More than one child guarantees that row 1 exists to be clicked.
        waitFor(() -> members.getChildCount() > 1);
        // the list's own MEMBERMANAGER broadcast reloads the home page once: let that reload finish
        waitFor(() -> server.seen.stream().filter(r -> r.contains("/ReadStat")).count() > readStats);
        // Picking the second member finishes MemberManager. The home page then switches to that
        // member: own count 2 and two categories, while the account total stays 6.
        members.performItemClick(members.getChildAt(1), 1, 1);
        assertTrue(mm.isFinishing());
        waitFor(() -> text(m, R.id.member_name_text).equals("李小明") && text(m, R.id.book_count_text).equals("2"));
        assertEquals("6", text(m, R.id.all_count_text));
        assertEquals(2, rows(m, R.id.home_list));
    }

    @Test
    public void categoryAndStatusShelvesListTheirBooks() {
        MainActivity m = home();
        ListView cates = m.findViewById(R.id.home_list);
        // Row 0 is the first category. The intent carries the category, the "from" label and the
        // member id, and the Library built from it shows member name and category in its title.
        cates.performItemClick(null, 0, 0);
        Intent i = nextStarted(m);
        assertEquals("小说", i.getStringExtra("category"));
        assertEquals("藏书", i.getStringExtra("from"));
        assertEquals("1", i.getStringExtra("memberId"));
        Library lib = Robolectric.buildActivity(Library.class, i).setup().get();
        waitFor(() -> rows(lib, R.id.librarybooklist) == 2);
        assertEquals("李明—小说", lib.getActionBar().getTitle().toString());

        // Each status view on the home page opens a shelf: 1 book reading, 2 read, 4 in the
        // member's collection, and an empty wish list that shows its hint.
        Library reading = shelf(m, R.id.reading_linear);
        assertEquals(1, rows(reading, R.id.librarybooklist));
        assertEquals("三体", ((com.selsatec.bean.BookList.Book) ((ListView) reading.findViewById(R.id.librarybooklist))
                .getAdapter().getItem(0)).getName());
        assertEquals(2, rows(shelf(m, R.id.read_linear), R.id.librarybooklist));
        assertEquals(4, rows(shelf(m, R.id.book_count_linear), R.id.librarybooklist));
        Library wish = shelf(m, R.id.wish_linear);
        assertEquals(0, rows(wish, R.id.librarybooklist));
        assertEquals(View.VISIBLE, wish.findViewById(R.id.layoutInfo).getVisibility());
    }

    @Test
    public void userHomeShowsTheAccountAndItsDrillDowns() {
        MainActivity m = home();
        // a book bought today: in this month's and this year's intake
        server.insert("books", row("books", "userId", "reader@example.com", "memberId", "1", "isbn", SHIJIE,
                "name", "平凡的世界", "category", "小说", "buyDate", LocalDate.now().toString()));
        // The total view opens UserHome, which counts the whole account: 7 books with the one just
        // inserted, across 4 categories.
        m.findViewById(R.id.all_count_linear).performClick();
        UserHome uh = follow(m);
        waitFor(() -> text(uh, R.id.book_count_text).equals("7") && rows(uh, R.id.home_list) == 4);
        assertEquals("书香之家—总藏书", uh.getActionBar().getTitle().toString());
        // this month's and this year's intake match the lists they open
        waitFor(() -> !text(uh, R.id.month_text).equals("0"));
        String month = text(uh, R.id.month_text), year = text(uh, R.id.year_text);
        assertEquals(Integer.parseInt(month), rows(shelf(uh, R.id.month_linear), R.id.librarybooklist));
        assertEquals(Integer.parseInt(year), rows(shelf(uh, R.id.year_linear), R.id.librarybooklist));
        assertEquals(7, rows(shelf(uh, R.id.book_count_linear), R.id.librarybooklist));
        // a category row lists the whole account's books of it: 三体 of members 1 and 2
        ListView cates = uh.findViewById(R.id.home_list);
        // Finds the row by its label because row order follows the server's stats; scifi stays -1
        // if no such row exists.
        int scifi = -1;
        for (int k = 0; k < cates.getAdapter().getCount(); k++)
            if (text(cates.getAdapter().getView(k, null, cates), R.id.category_name_text).equals("科幻")) scifi = k;
        cates.performItemClick(null, scifi, scifi);
        Intent i = nextStarted(uh);
        assertEquals("总藏书", i.getStringExtra("from"));
        Library lib = Robolectric.buildActivity(Library.class, i).setup().get();
        waitFor(() -> rows(lib, R.id.librarybooklist) == 2);
    }

    @Test
    public void userHomeComingBackListensOnceAndStopsAtItsEnd() {
        MainActivity m = home();
        m.findViewById(R.id.all_count_linear).performClick();
        // Built from the started intent through an ActivityController, so its lifecycle can be
        // driven step by step.
        ActivityController<UserHome> uh = Robolectric.buildActivity(UserHome.class, nextStarted(m)).setup();
        // A stop, restart and resume cycle must not register a second receiver for
        // Library.LIBRARY, and destroy must unregister it.
        uh.pause().stop().restart().resume();
        assertEquals(1, receivers(UserHome.class, Library.LIBRARY));
        uh.pause().stop().destroy();
        assertEquals(0, receivers(UserHome.class, Library.LIBRARY));
    }

    private long receivers(Class<?> screen, String action) {
        // Counts receivers registered on the application for the action whose class is nested in
        // the given screen. Top-level receivers have a null enclosing class and are never counted.
        return shadowOf(ac).getReceiversForIntent(new Intent(action)).stream()
                .filter(r -> r.getClass().getEnclosingClass() == screen).count();
    }

    @Test
    public void deletedBookLeavesTheShelfAndTheCounts() throws Exception {
        MainActivity m = home();
        ((ListView) m.findViewById(R.id.home_list)).performItemClick(null, 0, 0);
        Library lib = Robolectric.buildActivity(Library.class, nextStarted(m)).setup().get();
        waitFor(() -> rows(lib, R.id.librarybooklist) == 2);
        // Item 1 asks for confirmation first; the positive button sends the delete.
        longPress(lib, 0, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        assertEquals(1, rows(lib, R.id.librarybooklist));
        // The server's own table confirms that one of the account's six books is gone.
        assertEquals(5, server.table("books").stream().filter(b -> StandInServer.s(b, "userId")
                .equals("reader@example.com")).count());
        // The home page updates its counts without a manual refresh.
        waitFor(() -> text(m, R.id.all_count_text).equals("5") && text(m, R.id.book_count_text).equals("3"));

        // a book the server no longer holds: refused
        for (JsonObject b : server.table("books")) server.delete("books", b);
        longPress(lib, 0, 1);
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除失败".equals(lastToast()));
        assertEquals(1, rows(lib, R.id.librarybooklist));
        // a shelf that reloads empty shows no rows, only its empty text
        pull(lib);
        // Reloading from the now empty server clears the rows and shows the hint instead.
        waitFor(() -> rows(lib, R.id.librarybooklist) == 0);
        assertEquals(View.VISIBLE, lib.findViewById(R.id.layoutInfo).getVisibility());
    }

    @Test
    public void wishListBookIsRemovedAndAddedFromAShelf() throws Exception {
        // A favorites row for member 1, present before login, makes the home page's wish count 1.
        server.insert("favorites", row("favorites", "userId", "reader@example.com", "memberId", "1",
                "bookIsbn", SHIJIE, "insertTime", "2026-01-01 10:00:00"));
        login();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(m, R.id.wish_text).equals("1"));
        Library wish = shelf(m, R.id.wish_linear);
        assertEquals(1, rows(wish, R.id.librarybooklist));
        longPress(wish, 0, 3);
        waitFor(() -> "已从心愿单移除".equals(lastToast()));
        assertEquals(0, rows(wish, R.id.librarybooklist));
        assertTrue(server.table("favorites").isEmpty());
        // The home page's wish count follows the removal without a refresh.
        waitFor(() -> text(m, R.id.wish_text).equals("0"));
        pull(wish);
        waitFor(() -> wish.findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE);

        // a book on the reading shelf goes back on the wish list by a long press
        Library reading = shelf(m, R.id.reading_linear);
        // Item 2 on the reading shelf adds that row's book to the wish list. The favorites table
        // was empty, so its first row must be that book.
        longPress(reading, 0, 2);
        waitFor(() -> "已加入心愿单".equals(lastToast()));
        assertEquals("三体", StandInServer.s(server.table("favorites").get(0), "name"));
        // The wish shelf that is already open gains the row and hides its hint without being
        // pulled.
        waitFor(() -> rows(wish, R.id.librarybooklist) == 1 && text(m, R.id.wish_text).equals("1"));
        assertEquals(View.GONE, wish.findViewById(R.id.layoutInfo).getVisibility());
    }

    @Test
    public void scanFromTheHomePageAddsTheBook() {
        MainActivity m = home();
        // The scan menu item starts CaptureActivity for a result. Feeding back an intent whose
        // "result" extra holds the ISBN makes MainActivity start BookScan.
        shadowOf(m).clickMenuItem(R.id.action_qrcode);
        ShadowActivity.IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(m).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", SHIJIE));
        BookScan bs = follow(m);
        // The book's name is looked up from the catalogue; saving it raises the account total to 7
        // and the member's count to 5.
        waitFor(() -> text(bs, R.id.name_text).equals("平凡的世界（全三部）"));
        bs.findViewById(R.id.save_button).performClick();
        waitFor(() -> text(m, R.id.all_count_text).equals("7") && text(m, R.id.book_count_text).equals("5"));
    }

    @Test
    public void libraryAndShelfAreShared() {
        MainActivity m = home();
        // Both share items start a chooser. For the library share, the wrapped send intent's text
        // carries the library title and a link with the member parameter.
        shadowOf(m).clickMenuItem(R.id.timeline);
        Intent chooser = nextStarted(m);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("李明的家庭图书馆——书香之家") && text.contains("http://library-share.example/library/?member="));
        shadowOf(m).clickMenuItem(R.id.weibo);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(m).getAction());

        Library reading = shelf(m, R.id.reading_linear);
        // On the reading shelf, the share item sends a text naming the shelf's book in title
        // brackets and a book-list link.
        reading.onOptionsItemSelected(new RoboMenuItem(7));
        Intent shelf = ((Intent) nextStarted(reading).getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(shelf.getStringExtra(Intent.EXTRA_TEXT).contains("《三体》"));
        assertTrue(shelf.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/booklist/?member="));
        // an empty shelf has nothing to share
        Library wish = shelf(m, R.id.wish_linear);
        // The empty wish shelf has nothing to share, so it only raises a toast.
        wish.onOptionsItemSelected(new RoboMenuItem(8));
        assertEquals("没有可以分享的书籍", lastToast());
    }

    @Test
    public void libraryInfoIsSavedAndShownOnTheHomePage() {
        MainActivity m = home();
        // Clicking the library name opens UpdateUserInfo with the current name and motto already
        // filled in.
        m.findViewById(R.id.lib_name).performClick();
        UpdateUserInfo u = follow(m);
        assertEquals("书香之家", text(u, R.id.library_name_edit));
        assertEquals("开卷有益", text(u, R.id.library_motto_edit));
        ((EditText) u.findViewById(R.id.library_name_edit)).setText("知书堂");
        ((EditText) u.findViewById(R.id.library_motto_edit)).setText("日有所进");
        // Item 1 saves; the screen finishes only after the server has answered.
        u.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(u::isFinishing);
        assertEquals("保存成功", lastToast());
        // The cached user takes the new name and keeps its password, and the server's users row
        // stores the motto under "libmotto".
        assertEquals("知书堂", user().getLibName());
        assertNotNull(user().getPwd());
        JsonObject saved = server.table("users").get(0);
        assertEquals("日有所进", StandInServer.s(saved, "libmotto"));
        // The home page shows the new name with the same level suffix appended.
        waitFor(() -> text(m, R.id.lib_name).equals("知书堂(一星)") && text(m, R.id.motto_text).equals("日有所进"));
    }
}
