/*
 * Checks the friends features across screens: the friends page opened from the main drawer,
 * incoming requests with their badge, answers and notification, searching people, following public
 * libraries, and another member's profile. Each test sets up the other side of a relation by
 * calling ac's friend methods directly as that party. It then reaches the reader's screens by
 * logging in through LoginActivity and picking drawer page 3, or by building a screen after login.
 * Which member is current matters: memberTwo saves member 2 as current before login so that
 * requests addressed to it are seen. Reflection reaches the private notification method of
 * NoticeService and the refresh listener held inside SwipeRefreshLayout.
 */
package com.selsatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.app.NoticeService;
import com.selsatec.app.R;
import com.selsatec.bean.Notice;
import com.selsatec.ui.FindActivity;
import com.selsatec.ui.FriendActivity;
import com.selsatec.ui.NewFriend;
import com.selsatec.ui.SearchFriendList;
import com.selsatec.ui.UserInfoActivity;
import com.selsatec.ui.WebActivity;
import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendTest extends AppTest {

    /** A row of a list once its adapter has that many rows. */
    private static View row(ListView list, int i) {
        // Waits for the adapter to exist and hold more than i rows; passing null as the recycled
        // view makes the adapter build a new row view on each call.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The second account's member 3 (王芳) asks member 2 (李小明) to be friends. */
    private void requestFromSecondAccount() throws Exception {
        // OK() is asserted so a refused request stops the test before any screen is opened.
        assertTrue(ac.addFriend("friend@example.com", "3", "reader@example.com", "2", "0").OK());
    }

    /** Member 2 (李小明) of the reader's account, made current before logging in (the login keeps it). */
    private com.selsatec.bean.MemberList.Member memberTwo() throws Exception {
        // Index 1 of the account's member list is taken as member 2, so the fixture order of
        // members matters.
        com.selsatec.bean.MemberList.Member two = ac.getMembers("reader@example.com", "", "", true).getMemberList().get(1);
        ac.saveCurMember(two);
        return two;
    }

    /** Login screen → main screen → drawer page 3, the friends page. */
    private MainActivity friendsPage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        MainActivity m = follow(login);
        // Logging in also starts NoticeService; reading it here takes it off the started-service
        // queue.
        assertEquals(NoticeService.class.getName(), shadowOf(m).getNextStartedService().getComponent().getClassName());
        // the home page (drawer page 0) loads first
        waitFor(() -> ((ListView) m.findViewById(R.id.home_list)).getAdapter() != null);
        ListView drawer = m.findViewById(R.id.left_drawer);
        // Position 3 is the friends page; the wait holds until its user list is in the view tree.
        drawer.performItemClick(null, 3, 3);
        waitFor(() -> m.findViewById(R.id.lvUsers) != null);
        return m;
    }

    /** The badge over the new-friends row: the last child of the frame that took message_count_image's place. */
    private static TextView badge(Activity m) {
        ViewGroup frame = m.findViewById(R.id.message_count_image);
        return (TextView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /**
     * Acts on the most recent dialog, so it must follow the click that opened it.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void friendsPageListsFriendsAndDeletesOne() {
        MainActivity m = friendsPage();
        ListView users = m.findViewById(R.id.lvUsers);
        assertEquals("王芳", text(row(users, 0), R.id.tvNick));
        assertEquals(View.GONE, badge(m).getVisibility());
        // The long-click listener is called directly with position 0, which opens the delete
        // confirmation answered next.
        users.getOnItemLongClickListener().onItemLongClick(users, null, 0, 0);
        confirm();
        waitFor(() -> "删除成功".equals(lastToast()));
        assertEquals(0, users.getAdapter().getCount());
        // once the page is left, it no longer listens for new friends
        ((ListView) m.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        // Runs the page switch now so the friends fragment is torn down and has unregistered its
        // receiver before the check.
        m.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shadowOf(m.getApplication()).getReceiversForIntent(
                new Intent(com.selsatec.adapter.NewFriendListAdapter.NEWFRIENDLISTADAPTER)).isEmpty());
    }

    @Test
    public void requestShowsBadgeAndIsAcceptedInNewFriend() throws Exception {
        requestFromSecondAccount();
        memberTwo();
        MainActivity m = friendsPage();
        // The badge shows only after the page's asynchronous load.
        waitFor(() -> badge(m).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(m).getText().toString());
        m.findViewById(R.id.new_friend_relavive).performClick();
        Activity nf = follow(m);
        View r = row((ListView) nf.findViewById(R.id.new_friend_list), 0);
        assertEquals("王芳", text(r, R.id.name_text));
        r.findViewById(R.id.accept_button).performClick();
        // The clicked row changes in place, and a row built anew for position 0 agrees, so the
        // adapter's data changed and not just the view.
        waitFor(() -> "已添加".equals(text(r, R.id.relation_text)));
        assertEquals("已添加为好友", lastToast());
        assertEquals("已添加", text(row((ListView) nf.findViewById(R.id.new_friend_list), 0), R.id.relation_text));
        ListView users = m.findViewById(R.id.lvUsers);
        // The main screen's friends list gains the new friend and the badge hides as the count
        // returns to zero, all without reopening the page.
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1 && badge(m).getVisibility() == View.GONE);
        assertEquals("王芳", text(row(users, 0), R.id.tvNick));
    }

    @Test
    public void rejectRequestInNewFriend() throws Exception {
        requestFromSecondAccount();
        memberTwo();
        login();
        // NewFriend is built directly after login, without the main screen.
        Activity nf = Robolectric.buildActivity(NewFriend.class).setup().get();
        ListView list = nf.findViewById(R.id.new_friend_list);
        View r = row(list, 0);
        r.findViewById(R.id.reject_button).performClick();
        waitFor(() -> "已拒绝".equals(text(r, R.id.relation_text)));
        assertEquals("已拒绝添加请求", lastToast());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.reject_button).getVisibility());
        // The root entry of member 2's message count drops to 0 once its only request is rejected.
        assertEquals(Integer.valueOf(0), ac.queryMessageCount(user().getUid(), "2").get("root"));
        // No relation with status 1 remains, so rejecting created no friendship.
        assertEquals(0, ac.queryFriends(user().getUid(), "2", "1", true).getFriendRelations().stream()
                .filter(f -> "1".equals(f.getStatus())).count());
    }

    @Test
    public void searchPeopleSendRequestAndKeepHistory() throws Exception {
        memberTwo();
        MainActivity m = friendsPage();
        shadowOf(m).clickMenuItem(R.id.action_add);
        Activity find = follow(m);
        find.findViewById(R.id.searchbar_linear).performClick();
        Activity search = follow(find);
        // The search field is in the action bar's custom view, not in the activity layout.
        EditText edit = search.getActionBar().getCustomView().findViewById(R.id.search_edit);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入名称", lastToast());
        edit.setText("王芳");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View r = row((ListView) search.findViewById(R.id.search_friend_list), 0);
        assertEquals("王芳", text(r, R.id.tvNick));
        r.findViewById(R.id.btnAddFriend).performClick();
        waitFor(() -> "等待验证".equals(text(r, R.id.relation_text)));
        assertEquals("好友请求已发送", lastToast());
        // Checked as the other account's member 3: the sent request raised its root count to 1.
        assertEquals(Integer.valueOf(1), ac.queryMessageCount("friend@example.com", "3").get("root"));

        edit.setText("没有这个人");
        // This search is started by the button beside the field instead of the keyboard action.
        search.getActionBar().getCustomView().findViewById(R.id.search_click_text).performClick();
        // the shown result stays until the answer comes
        requested("SearchFriends", 2);
        assertEquals(1, ((ListView) search.findViewById(R.id.search_friend_list)).getAdapter().getCount());
        waitFor(() -> "抱歉，未找到相关结果".equals(lastToast()));
        // ListView.getCount is 0 both when the adapter is emptied and when it is removed, so this
        // holds either way.
        assertEquals(0, ((ListView) search.findViewById(R.id.search_friend_list)).getCount());
        // A new search screen shows the failed query first in its history, so history outlives the
        // activity.
        Activity again = Robolectric.buildActivity(SearchFriendList.class).setup().get();
        View first = row((ListView) again.findViewById(R.id.search_history_list), 0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.history_linear).getVisibility());
        assertEquals("没有这个人", ((TextView) first).getText().toString());
    }

    @Test
    public void followRecommendedLibraryAndOpenItsPage() {
        MainActivity m = friendsPage();
        shadowOf(m).clickMenuItem(R.id.action_add);
        Activity find = follow(m);
        // The find screen's list holds recommended public libraries.
        View r = row((ListView) find.findViewById(R.id.lvUsers), 0);
        assertEquals("城市公共书房", text(r, R.id.tvNick));
        r.findViewById(R.id.btnAddFriend).performClick();
        waitFor(() -> "已关注".equals(text(r, R.id.relation_text)));
        // Following updates the common list on the main screen's friends page, behind the find
        // screen.
        ListView libs = m.findViewById(R.id.common_list);
        assertEquals("城市公共书房", text(row(libs, 0), R.id.tvNick));
        libs.performItemClick(null, 0, 0);
        WebActivity web = follow(m);
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Only the prefix is fixed; the member part of the address varies.
        assertTrue(url, url.startsWith("http://library.example/library/?member="));
        assertEquals("城市公共书房的图书馆", web.getActionBar().getTitle());
    }

    @Test
    public void recommendedLibrariesTellWhenTheServerFails() {
        MainActivity m = friendsPage();
        // Set after the friends page loaded, so only the find screen's QueryPublic request gets
        // status 500.
        server.on("QueryPublic", p -> 500);
        shadowOf(m).clickMenuItem(R.id.action_add);
        Activity find = follow(m);
        waitFor(() -> lastToast() != null && lastToast().contains("500"));
        // On failure the list is never given an adapter.
        assertEquals(null, ((ListView) find.findViewById(R.id.lvUsers)).getAdapter());
    }

    @Test
    public void friendsPageOpensTheirCountsShelvesFriendsAndLibrary() {
        MainActivity m = friendsPage();
        ListView users = m.findViewById(R.id.lvUsers);
        row(users, 0);
        users.performItemClick(null, 0, 0);
        UserInfoActivity ui = follow(m);
        TextView friends = ui.findViewById(R.id.tvFriendNum);
        // Label spacing differs between the two counts and the checks match it exactly.
        waitFor(() -> "好友   1".equals(friends.getText().toString()));
        assertEquals("关注  1", ((TextView) ui.findViewById(R.id.tvPublicNum)).getText().toString());
        ListView lib = ui.findViewById(R.id.lvLibrary);
        // For a friend the library row offers a link, and clicking it opens WebActivity.
        waitFor(() -> "去看看".equals(text(row(lib, 0), R.id.number)));
        lib.performItemClick(null, 0, 0);
        assertEquals(WebActivity.class.getName(), nextStarted(ui).getComponent().getClassName());
        ((ListView) ui.findViewById(R.id.lvRead)).performItemClick(null, 1, 1);
        Intent shelf = nextStarted(ui);
        assertEquals("在读", shelf.getStringExtra("category"));
        assertEquals("3", shelf.getStringExtra("memberId"));
        // Tapping the friends count opens FriendActivity with that member's own friends and
        // followed libraries.
        friends.performClick();
        Activity list = follow(ui);
        assertTrue(list instanceof FriendActivity);
        assertEquals("李明", text(row((ListView) list.findViewById(R.id.lvUsers), 0), R.id.tvNick));
        assertEquals("城市公共书房", text(row((ListView) list.findViewById(R.id.common_list), 0), R.id.tvNick));
    }

    @Test
    public void libraryOfANonFriendIsLocked() {
        login();
        // The member is passed whole as an extra; member 2 is not a friend of the current member.
        Intent i = new Intent().putExtra("member", memberTwoOf());
        UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
        ListView lib = ui.findViewById(R.id.lvLibrary);
        waitFor(() -> "仅好友可见".equals(text(row(lib, 0), R.id.number)));
        lib.performItemClick(null, 0, 0);
        assertEquals("加好友后才能查看对方图书馆", lastToast());
    }

    /**
     * Same lookup as memberTwo but without making the member current, with the checked exception
     * wrapped so the call fits inside an expression.
     */
    private com.selsatec.bean.MemberList.Member memberTwoOf() {
        try {
            return ac.getMembers("reader@example.com", "", "", true).getMemberList().get(1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void noticeOfNewRequestOpensNewFriendAgainAfterAllWereAnswered() throws Exception {
        memberTwo();
        login();
        // Only create is run; the test calls notification itself instead of waiting for the
        // service.
        NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
        // notification is private, taking a Context and a Notice, so it is reached by reflection.
        Method notify = NoticeService.class.getDeclaredMethod("notification", Context.class, Notice.class);
        notify.setAccessible(true);
        NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
        requestFromSecondAccount();
        // The service is both receiver and context; each call reads a fresh notice for member 2.
        notify.invoke(service, service, ac.getUserNotice(user().getUid(), "2"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您有 1 个好友请求等待处理", n.tickerText);
        // The sound is the raw resource addressed through the app's package.
        assertEquals("android.resource://com.selsatec.app/" + R.raw.notificationsound, n.sound.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewFriend.class.getName(), open.getComponent().getClassName());

        // A second request, from the reader's own member 1, makes the count 2.
        assertTrue(ac.addFriend("reader@example.com", "1", "reader@example.com", "2", "0").OK());
        notify.invoke(service, service, ac.getUserNotice(user().getUid(), "2"));
        // the count falls from 2 to 1: the notice still has its icon
        ac.acceptFriend(user().getUid(), "2", "friend@example.com", "3");
        notify.invoke(service, service, ac.getUserNotice(user().getUid(), "2"));
        assertTrue(shadowOf(nm).getAllNotifications().stream().allMatch(x -> x.icon == R.drawable.ic_notification));
        ac.rejectFriend(user().getUid(), "2", "reader@example.com", "1");
        notify.invoke(service, service, ac.getUserNotice(user().getUid(), "2"));
        // With every request answered, no notification remains.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // a public library's request is not among the requests that NewFriend lists
        assertTrue(ac.addFriend("library@example.com", "4", "reader@example.com", "2", "0").OK());
        notify.invoke(service, service, ac.getUserNotice(user().getUid(), "2"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // Member 1 asks again after being rejected, and the notification returns.
        assertTrue(ac.addFriend("reader@example.com", "1", "reader@example.com", "2", "0").OK());
        notify.invoke(service, service, ac.getUserNotice(user().getUid(), "2"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void refreshWithoutServerKeepsTheFriendsPage() throws Exception {
        MainActivity m = friendsPage();
        ListView users = m.findViewById(R.id.lvUsers);
        row(users, 0);
        server.close();
        SwipeRefreshLayout swipe = m.findViewById(R.id.swipe_container);
        // The listener is the library's private mListener field, reached by reflection so
        // onRefresh can be called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // The failed refresh keeps the rows already shown and the badge hidden.
        assertEquals("王芳", text(row(users, 0), R.id.tvNick));
        assertEquals(View.GONE, badge(m).getVisibility());
    }
}
