/*
 * Tests the search flow across Search and SearchList. Search takes a keyword in its action-bar
 * custom view, adds it to the history, finishes and opens SearchList with the keyword as
 * "searchText". SearchList shows matches from the member's own library, from friends' libraries
 * and, on demand or when both are empty, from the online book service. The online results come in
 * pages of 20 that continue when the scroll view is released at its bottom. The tests also cover
 * reruns on BookDetail's broadcast, refusal of an empty keyword, and the history's order, removal
 * of duplicates and clearing.
 */
package com.selsatec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selsatec.app.R;
import com.selsatec.app.AppException;
import com.selsatec.bean.BookList;
import com.selsatec.bean.SearchTextList.SearchText;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.Search;
import com.selsatec.ui.SearchList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /** The Search screen with its stored history shown. */
    private Search openSearch() {
        // The screen is ready once the history list has an adapter, even an empty one.
        Search s = Robolectric.buildActivity(Search.class).setup().get();
        waitFor(() -> ((ListView) s.findViewById(R.id.history_search_list)).getAdapter() != null);
        return s;
    }

    private static TextView bar(android.app.Activity a, int id) {
        // The search box and its button live in the action bar's custom view, not in the content
        // view.
        return (TextView) a.getActionBar().getCustomView().findViewById(id);
    }

    /** Types the keyword into Search and presses 搜索: SearchList opens with it. */
    private SearchList search(String keyword) {
        Search s = openSearch();
        bar(s, R.id.search_edit).setText(keyword);
        bar(s, R.id.search_click_text).performClick();
        // A typed search finishes Search. The wait for the keyword to reach the history comes
        // before SearchList is followed, so history checks in later tests see every search.
        assertTrue(s.isFinishing());
        waitFor(() -> keyword.equals(lastSaved()));
        SearchList list = follow(s);
        assertEquals(keyword, list.getIntent().getStringExtra("searchText"));
        return list;
    }

    /** The newest keyword in the stored history. */
    private String lastSaved() {
        try {
            // The history is read with a limit of 10 entries under "searchTextList". The stored
            // list puts the newest entry last. AppException is turned into an AssertionError so
            // callers need no throws clause.
            List<SearchText> h = ac.getHistorySearchText(10, "searchTextList").getSearchs();
            return h.isEmpty() ? null : h.get(h.size() - 1).getSearchKey();
        } catch (AppException e) {
            throw new AssertionError(e);
        }
    }

    private long bookSearches() {
        // Every recorded request for the book service's search path is counted, repeats included.
        return server.seen.stream().filter(r -> r.contains("/v2/book/search")).count();
    }

    private static int rows(android.app.Activity a, int id) {
        AdapterView<?> v = a.findViewById(id);
        // -1 means no adapter has been set yet, which is distinct from an adapter holding no rows.
        return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
    }

    private static Intent openRow(android.app.Activity a, int id, int position) {
        ((ListView) a.findViewById(id)).performItemClick(null, position, position);
        Intent detail = nextStarted(a);
        assertEquals(BookDetail.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Scrolls the results to their end and lifts the finger there, which pages on. */
    private static void toBottom(SearchList list) {
        ScrollView scroll = list.findViewById(R.id.search_scroll);
        // An exact 480×800 measure and layout give the scroll view a real height. Scrolling to the
        // content height minus the view height reaches the bottom: content 2000px tall scrolls to
        // 1200. The ACTION_UP there is what requests the next page.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 800);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void keywordInOwnAndFriendLibraryThenBookServiceOnTap() throws Exception {
        login();
        SearchList list = search("活着");
        // The friends' list is the one waited on; the own-library list is asserted right after.
        waitFor(() -> rows(list, R.id.friend_book_list) == 1);
        assertEquals(1, rows(list, R.id.self_book_list));
        // BookDetail's broadcast reruns the search; the shown rows stay until its results come
        Intent changed = new Intent(BookDetail.BOOKDETAIL);
        Object friends = ((ListView) list.findViewById(R.id.friend_book_list)).getAdapter();
        // The receivers are called directly, with SearchList as their context, instead of sending
        // the broadcast.
        for (android.content.BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed))
            r.onReceive(list, changed);
        // SearchBooks must have been requested twice: once by the first search and once by the
        // rerun. The own-library row stays shown while the friends' results are replaced.
        requested("SearchBooks", 2);
        assertEquals(1, rows(list, R.id.self_book_list));
        waitFor(() -> ((ListView) list.findViewById(R.id.friend_book_list)).getAdapter() != friends);
        assertEquals(1, rows(list, R.id.friend_book_list));
        assertEquals(View.GONE, list.findViewById(R.id.self_text).getVisibility());
        assertEquals("点击加载网络图书", text(list, R.id.net_book_text));
        // Until the prompt is tapped, the online list has no adapter at all.
        assertEquals(-1, rows(list, R.id.net_book_list));

        // An own-library row passes its isbn, "local" as its source, its reading status and its
        // remark on to BookDetail. A friend's row passes "friend" instead.
        Intent own = openRow(list, R.id.self_book_list, 0);
        assertEquals("9787506365437", own.getStringExtra("isbn"));
        assertEquals("local", own.getStringExtra("from"));
        assertEquals("1", own.getStringExtra("readStatus"));
        assertEquals("朋友推荐的好书", own.getStringExtra("remark"));
        Intent friend = openRow(list, R.id.friend_book_list, 0);
        assertEquals("9787506365437", friend.getStringExtra("isbn"));
        assertEquals("friend", friend.getStringExtra("from"));

        list.findViewById(R.id.net_book_relative).performClick();
        waitFor(() -> "网络书库".equals(text(list, R.id.net_book_text)));
        assertEquals(1, rows(list, R.id.net_book_list));
        // Once the online results have loaded, the prompt is disabled so a second tap cannot load
        // them again.
        assertFalse(list.findViewById(R.id.net_book_relative).isEnabled());
        Intent net = openRow(list, R.id.net_book_list, 0);
        assertEquals("net", net.getStringExtra("from"));
        assertEquals("9787506365437", net.getStringExtra("isbn"));
    }

    @Test
    public void keywordOnlyInFriendsLibrary() {
        login();
        SearchList list = search("路遥");
        waitFor(() -> rows(list, R.id.friend_book_list) == 1);
        assertEquals(0, rows(list, R.id.self_book_list));
        // self_text is the note shown when the member's own library has no match.
        assertEquals(View.VISIBLE, list.findViewById(R.id.self_text).getVisibility());
        assertEquals("点击加载网络图书", text(list, R.id.net_book_text));
        assertTrue(list.findViewById(R.id.net_book_relative).isEnabled());
        // another member's books are not found
        SearchList l2 = search("小王子");
        // When neither the member's library nor the friends' libraries match, the online section
        // loads without a tap.
        waitFor(() -> "网络书库".equals(text(l2, R.id.net_book_text)));
        assertEquals(0, rows(l2, R.id.self_book_list));
        assertEquals(0, rows(l2, R.id.friend_book_list));
    }

    @Test
    public void hotKeywordOnlyInBookServicePagesOnScrollToBottom() throws Exception {
        JsonArray catalogue = server.data.getAsJsonArray("catalogue");
        // Adding 25 catalogue books titled with "java", with isbns 9780000000001 to 9780000000025,
        // makes the online results span two pages: 20 books, then 5.
        for (int i = 1; i <= 25; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("isbn13", String.valueOf(9780000000000L + i));
            b.addProperty("title", "java 编程 " + i);
            b.add("author", new JsonArray());
            b.add("tags", new JsonArray());
            catalogue.add(b);
        }
        login();
        Search s = openSearch();
        ((AdapterView<?>) s.findViewById(R.id.hot_search_grid)).performItemClick(null, 0, 0);
        assertFalse(s.isFinishing());
        SearchList list = follow(s);
        assertEquals("java", list.getIntent().getStringExtra("searchText"));
        waitFor(() -> rows(list, R.id.net_book_list) == 20);
        assertEquals(View.VISIBLE, list.findViewById(R.id.friend_text).getVisibility());

        toBottom(list);
        // the next page is shown only through the handler, not added under the shown list
        requested("start=20&count=20", 1);
        Thread.sleep(300);
        assertEquals(20, rows(list, R.id.net_book_list));
        waitFor(() -> rows(list, R.id.net_book_list) == 25);
        BookList.Book first = (BookList.Book) ((ListView) list.findViewById(R.id.net_book_list)).getAdapter().getItem(20);
        assertEquals("java 编程 21", first.getName());
        assertTrue(server.seen.stream().anyMatch(r -> r.contains("start=20&count=20")));
        // a new search starts again from the first page, then pages on from 20
        bar(list, R.id.search_click_text).performClick();
        waitFor(() -> rows(list, R.id.net_book_list) == 20);
        toBottom(list);
        waitFor(() -> rows(list, R.id.net_book_list) == 25);
        assertEquals(2, server.seen.stream().filter(r -> r.contains("start=20&count=20")).count());
    }

    @Test
    public void backFromBookDetailItsBroadcastRerunsTheSearchOnce() {
        login();
        Intent i = new Intent().putExtra("searchText", "小王子");
        ActivityController<SearchList> c = Robolectric.buildActivity(SearchList.class, i).setup();
        SearchList list = c.get();
        waitFor(() -> rows(list, R.id.net_book_list) == 1);
        // After a full pause-to-resume cycle, one broadcast must trigger exactly one more book
        // search, bringing the total to 2. Waiting a further 1.5 seconds catches any duplicate
        // rerun that would arrive late.
        c.pause().stop().restart().start().resume();
        list.sendBroadcast(new Intent(BookDetail.BOOKDETAIL));
        waitFor(() -> bookSearches() == 2 && rows(list, R.id.net_book_list) == 1);
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(2, bookSearches());
        assertEquals(1, rows(list, R.id.net_book_list));
    }

    @Test
    public void nothingFoundAnywhere() {
        login();
        SearchList list = search("不存在的书");
        // Every section comes back empty: a toast appears, both empty notes show and the online
        // list has an adapter with no rows.
        waitFor(() -> "没有符合条件的书籍".equals(lastToast()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.self_text).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.friend_text).getVisibility());
        assertEquals(0, rows(list, R.id.net_book_list));
    }

    @Test
    public void emptyKeywordIsRefused() {
        login();
        Search s = openSearch();
        // Pressing search with no keyword is refused with a toast, and Search stays open.
        // SearchList, built with no "searchText" extra, refuses the same way. No request with
        // "Search" in its path may have been made.
        bar(s, R.id.search_click_text).performClick();
        assertEquals("请输入书名", lastToast());
        assertFalse(s.isFinishing());
        SearchList list = Robolectric.buildActivity(SearchList.class).setup().get();
        bar(list, R.id.search_click_text).performClick();
        assertEquals("请输入书名", lastToast());
        assertTrue(server.seen.stream().noneMatch(r -> r.contains("Search")));
    }

    @Test
    public void historyNewestFirstWithoutDuplicatesAndCleared() {
        login();
        search("活着");
        search("三体");
        // The three searches leave two entries. Repeating a keyword moves it to the newest place
        // instead of adding it again. The adapter lists entries newest first, while the stored
        // list keeps the newest last.
        search("活着");
        Search s = openSearch();
        ListView history = s.findViewById(R.id.history_search_list);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("活着", ((SearchText) history.getAdapter().getItem(0)).getSearchKey());
        assertEquals("三体", ((SearchText) history.getAdapter().getItem(1)).getSearchKey());
        assertEquals(View.VISIBLE, s.findViewById(R.id.clean_history).getVisibility());

        s.findViewById(R.id.clean_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.getAdapter().getCount() == 0);
        assertEquals(View.GONE, s.findViewById(R.id.clean_history).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.line).getVisibility());
    }
}
