/*
 * Exercises the rankings page of the main screen, the rank filter and a ranking's book list.
 * rankPage logs in through LoginActivity, waits for the home page and selects drawer item 2, so
 * that RankFragment fills content_frame. It stores the main activity in the field every helper
 * reads, so each test must call it first. Tabs are shown by clicking the title strip, and their
 * fragments are found by the tag a FragmentPagerAdapter gives its pages. Rows are read by
 * inflating adapter views directly, without layout. The filter's choice is saved in the app
 * property rank_filter_key1, and the tests check that tabs reload with it, that empty or unloaded
 * choices are refused, and that rankings open and share their books.
 */
package com.selsatec;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selsatec.app.R;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.NetRankTypeBook;
import com.selsatec.ui.RankFilter;
import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;
import com.selsatec.ui.frame.nav.RankFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rankings page, the rank filter and a ranking's books. */
public class RankTest extends AppTest {

    /**
     * This field is set by rankPage and read by tab, list and filter.
     */
    private MainActivity main;

    /** Logs in on the login screen, goes on to the main screen and picks the drawer's rankings page. */
    private void rankPage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        main = follow(login);
        // the home page (drawer page 0) loads first
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.read_text)).getText().toString()));
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer position 2 is the rankings page. The view argument may be null because only the
        // position is used here.
        drawer.performItemClick(null, 2, 2);
        // Running pending transactions puts RankFragment in place at once, so the instanceof check
        // sees it.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RankFragment);
    }

    /** Shows tab i by a click on its title; its list once it holds the rankings named. */
    private ListView tab(int i, String... titles) {
        // The tab view's first child is the strip, which holds one title view per tab in order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ranktabs)).getChildAt(0);
        strip.getChildAt(i).performClick();
        // The wait ends only when tab i's fragment exists, has an adapter and its row titles,
        // joined by commas, equal the names given. For example, ("a","b") matches the text "a,b".
        // A tab holding extra or fewer rankings therefore never matches.
        waitFor(() -> list(i) != null && list(i).getAdapter() != null && titles(list(i)).equals(String.join(",", titles)));
        return list(i);
    }

    private ListView list(int i) {
        Fragment f = ((RankFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.rankpager + ":" + i);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.net_rank_type_list);
    }

    private static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(i == 0 ? "" : ",").append(text(list.getAdapter().getView(i, null, list), R.id.rank_type_text));
        return sb.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The books of a ranking row, as its grid shows them. */
    private static String books(ListView list, int row) {
        // Each ranking row holds a grid of its books, read the same way through the grid's own
        // adapter.
        GridView grid = list.getAdapter().getView(row, null, list).findViewById(R.id.gridview);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            sb.append(i == 0 ? "" : ",").append(text(grid.getAdapter().getView(i, null, grid), R.id.book_name));
        return sb.toString();
    }

    /** Opens RankFilter from the page's menu item, with its three lists loaded. */
    private RankFilter filter() {
        // The MenuBuilder lets the test call the activity's own menu creation and selection
        // callbacks, just as the options panel would.
        Menu menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_filter));
        RankFilter f = follow(main);
        // The filter is ready when its recommended and online lists each show three rows. Its
        // third list, lvEryaRank, is checked separately because it holds two.
        waitFor(() -> ((ListView) f.findViewById(R.id.lvTuiJianRank)).getChildCount() == 3
                && ((ListView) f.findViewById(R.id.lvNetRank)).getChildCount() == 3);
        return f;
    }

    private static void toggle(RankFilter f, int listId, int pos) {
        ListView list = f.findViewById(listId);
        // Clicking a filter row flips that row's check box.
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    @Test
    public void launcherToEachTabsRankingsAndTheirBooks() {
        rankPage();
        assertEquals("排行榜", main.getTitle().toString());
        ListView net = tab(0, "畅销榜", "新书榜", "好评榜");
        assertEquals("三体,活着,小王子,平凡的世界（全三部）", books(net, 0));
        // the libraries' rankings are counted from the books they hold
        ListView local = tab(1, "藏书最多", "读过最多");
        assertTrue(books(local, 0).startsWith("三体,活着"));
        assertTrue(books(local, 1).startsWith("活着,"));
        tab(2, "编辑推荐", "亲子共读", "假期书单");
    }

    @Test
    public void filterKeepsTheChosenRankingsAndTheTabsFollow() {
        rankPage();
        ListView net = tab(0, "畅销榜", "新书榜", "好评榜");
        waitFor(() -> list(1) != null && list(1).getAdapter() != null);
        // The adapters shown before filtering are kept so the test can check they hold their rows
        // until reloaded data replaces them.
        ListAdapter[] shown = {net.getAdapter(), list(1).getAdapter()};
        RankFilter f = filter();
        assertEquals(2, ((ListView) f.findViewById(R.id.lvEryaRank)).getChildCount());
        // All eight rankings (3 + 3 + 2) start checked. Unchecking online rows 0 and 1 and
        // recommended row 2 leaves the five ids that the saved property must hold.
        toggle(f, R.id.lvNetRank, 0);
        toggle(f, R.id.lvNetRank, 1);
        toggle(f, R.id.lvTuiJianRank, 2);
        // Menu item 1 is the filter's confirm action; a valid choice saves and closes the screen.
        f.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(f.isFinishing());
        String saved = ac.getProperty("rank_filter_key1");
        assertEquals(5, saved.split(",").length);
        // Wrapping the list in commas makes ",1," match only a whole entry, so an id such as 11 or
        // 21 cannot cause a false match.
        assertFalse(("," + saved + ",").contains(",1,") || ("," + saved + ",").contains(",23,"));
        // the open tabs reload with the filter, and a page built later takes it too
        tab(0, "好评榜");
        // the lists shown keep their rows until the new ones arrive
        assertEquals(3, shown[0].getCount());
        assertEquals(2, shown[1].getCount());
        // A tab built after saving already applies the filter and shows only the recommended
        // rankings left checked.
        ListView recommended = tab(2, "编辑推荐", "亲子共读");
        // the filter opens again with the saved choice
        RankFilter again = filter();
        ListView nets = again.findViewById(R.id.lvNetRank);
        // The reopened filter restores its check boxes from the saved property: online row 0 is
        // off and row 2 is still on.
        assertFalse(((android.widget.CheckBox) nets.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((android.widget.CheckBox) nets.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
        ListAdapter before = recommended.getAdapter();
        again.onOptionsItemSelected(new RoboMenuItem(1));
        // Confirming again, even without changes, gives the recommended tab a new adapter, while
        // the old one keeps its two rows.
        waitFor(() -> recommended.getAdapter() != before);
        assertEquals(2, before.getCount());
    }

    @Test
    public void aGroupLeftEmptyIsRefused() {
        rankPage();
        RankFilter f = filter();
        // Unchecking both rows of the two-row group leaves that group empty. Confirm must then
        // show a toast, keep the screen open and save nothing.
        toggle(f, R.id.lvEryaRank, 0);
        toggle(f, R.id.lvEryaRank, 1);
        f.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("至少选择一个尔雅排行榜", lastToast());
        assertFalse(f.isFinishing());
        assertEquals(null, ac.getProperty("rank_filter_key1"));
    }

    @Test
    public void confirmAfterTheRankingsFailedToLoadKeepsTheFilter() {
        rankPage();
        // QueryRankTypes fails from here on, so the filter's lists never load. The filter
        // announces that there is nothing to choose, and confirm neither closes the screen nor
        // saves a property.
        server.on("QueryRankTypes", p -> 500);
        Menu menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_filter));
        RankFilter f = follow(main);
        waitFor(() -> "没有可选择的榜单".equals(lastToast()));
        f.onOptionsItemSelected(new RoboMenuItem(1));
        assertFalse(f.isFinishing());
        assertEquals(null, ac.getProperty("rank_filter_key1"));
    }

    @Test
    public void aRankingWithoutBooksIsSharedByItsTitle() {
        // Ranking 2's book list is emptied in the server's data before the page loads.
        for (JsonObject r : server.table("ranks"))
            if ("2".equals(r.get("rankId").getAsString())) r.add("isbns", new JsonArray());
        rankPage();
        ListView net = tab(0, "畅销榜", "新书榜", "好评榜");
        // Clicking a ranking's title opens NetRankTypeBook for that ranking.
        net.getAdapter().getView(1, null, net).findViewById(R.id.rank_type_text).performClick();
        NetRankTypeBook nb = follow(main);
        // Without books, the title is the ranking name alone. The next test sees a suffix in
        // parentheses after the name.
        assertEquals("新书榜", nb.getActionBar().getTitle());
        // Items 6 and 7 both share the ranking. Each starts a chooser whose EXTRA_INTENT is the
        // send intent. Their texts differ only in the separator between the name and the link: a
        // newline for 6 and an ideographic space, U+3000, for 7.
        nb.onOptionsItemSelected(new RoboMenuItem(6));
        Intent sent = nextStarted(nb).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("新书榜\nhttp://www.rankbooks.example/rank/?rankid=2"));
        nb.onOptionsItemSelected(new RoboMenuItem(7));
        sent = nextStarted(nb).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("新书榜\u3000http://www.rankbooks.example/rank/?rankid=2"));
    }

    @Test
    public void rankingsBooksOpenInBookDetailAndTheRankingIsShared() {
        rankPage();
        ListView net = tab(0, "畅销榜", "新书榜", "好评榜");
        View row = net.getAdapter().getView(1, null, net);
        row.findViewById(R.id.rank_type_text).performClick();
        NetRankTypeBook nb = follow(main);
        // With books, the title carries a suffix in parentheses after the ranking name.
        assertEquals("新书榜（12月）", nb.getActionBar().getTitle());
        ListView books = nb.findViewById(R.id.net_rank_type_book_list);
        assertEquals(2, books.getAdapter().getCount());
        assertEquals("路遥", text(books.getAdapter().getView(1, null, books), R.id.author));

        // The book is started with "from" set to "rank". Building BookDetail from that same intent
        // checks that it loads the tapped book.
        books.performItemClick(null, 1, 1);
        Intent i = nextStarted(nb);
        assertEquals("rank", i.getStringExtra("from"));
        BookDetail d = Robolectric.buildActivity(BookDetail.class, i).setup().get();
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.name_text).equals("平凡的世界（全三部）"));

        nb.onOptionsItemSelected(new RoboMenuItem(6));
        Intent share = nextStarted(nb);
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("rankid=2"));

        // a cover in a ranking's grid opens its book too
        GridView grid = row.findViewById(R.id.gridview);
        // The grid sits in a row of the main screen's rankings list, so the BookDetail start is
        // recorded on main rather than on nb. The first cover carries its own isbn.
        grid.performItemClick(null, 0, 0);
        Intent fromGrid = nextStarted(main);
        assertEquals(BookDetail.class.getName(), fromGrid.getComponent().getClassName());
        assertEquals("9787506365437", fromGrid.getStringExtra("isbn"));
    }
}
