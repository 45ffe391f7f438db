package com.selsatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsatec.app.R;
import com.selsatec.common.UIHelper;
import com.selsatec.stub.StandInServer;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.MyTweetsActivity;
import com.selsatec.ui.PostTweetComment;
import com.selsatec.ui.TweetComment;
import com.selsatec.ui.WebActivity;
import com.selsatec.ui.frame.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TweetTest extends AppTest {
    /**
     * Set only by feed(); tests that open screens from the main activity rely on feed() having run
     * first.
     */
    private MainActivity main;

    /** Logs in and opens the drawer's feed page (动态, position 4); waits for its list. */
    private ListView feed() {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home page (drawer page 0) loads first: its handler needs the page still shown
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.read_text)).getText().toString()));
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 4, 4);
        return tweets(main);
    }

    /**
     * Waits until the page's list view exists and has an adapter. The adapter is attached only
     * after the asynchronous load, so reading rows earlier would fail.
     */
    private static ListView tweets(Activity a) {
        waitFor(() -> a.findViewById(R.id.tweet_list) != null
                && ((ListView) a.findViewById(R.id.tweet_list)).getAdapter() != null);
        return a.findViewById(R.id.tweet_list);
    }

    /**
     * Builds row i straight from the adapter with no recycled view, so reading a row does not
     * depend on the list having been laid out.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The content text of every adapter row, in adapter order. Asserting on this list checks both
     * which tweets appear and their order.
     */
    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) out.add(text(row(list, i), R.id.content_text));
        return out;
    }

    private List<String> rows(String table, String key) {
        List<String> out = new ArrayList<>();
        for (JsonObject r : server.table(table)) out.add(StandInServer.s(r, key));
        return out;
    }

    @Test
    public void feedShowsOwnAndFriendsTweetsNewestFirst() {
        ListView list = feed();
        // member 2's tweet (same account, not a friend) stays out
        assertEquals(List.of("福贵的一生让人久久不能平静——《活着》读书笔记", "我给微信好友分享了《活着》",
                "我在朋友圈分享了《平凡的世界（全三部）》"), contents(list));
        View friend = row(list, 0);
        assertEquals("王芳", text(friend, R.id.member_name));
        assertEquals("发表了一篇读书笔记", text(friend, R.id.tweet_type));
        assertEquals("图书馆:  芳草书屋", text(friend, R.id.libname_text));
        assertEquals("活着", text(friend, R.id.book_name));
        // Row 0 is a friend's tweet, so its delete action is hidden. Row 1 is the member's own
        // tweet and shows it.
        assertEquals("评论(1)", text(friend, R.id.tweet_comment));
        assertEquals(View.GONE, friend.findViewById(R.id.delete_text).getVisibility());
        View own = row(list, 1);
        assertEquals("点赞(1)", text(own, R.id.like_count));
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete_text).getVisibility());

        // the book opens in BookDetail; sharing it there posts a tweet that leads the feed
        friend.findViewById(R.id.book_linear).performClick();
        BookDetail detail = follow(main);
        // Opening the book passes its ISBN and the origin "friend" to BookDetail as intent extras.
        assertEquals("9787506365437", detail.getIntent().getStringExtra("isbn"));
        assertEquals("friend", detail.getIntent().getStringExtra("from"));
        ImageView cover = detail.findViewById(R.id.head_image);
        // Waits for the cover image to arrive as a BitmapDrawable, then triggers menu item id 6.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        detail.onOptionsItemSelected(new RoboMenuItem(6));
        // The tweets table holds five rows after the share. The feed showed three because member
        // 2's tweet is left out, so it now shows four.
        waitFor(() -> server.table("tweets").size() == 5);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        waitFor(() -> contents(tweets(main)).size() == 4);
        assertEquals("我在朋友圈分享了《活着》", contents(tweets(main)).get(0));
    }

    @Test
    public void likeCountsOnceForTheLikingMember() {
        ListView list = feed();
        View friend = row(list, 2);
        friend.findViewById(R.id.like_count).performClick();
        waitFor(() -> "点赞成功".equals(lastToast()));
        // Liking the tweet that was at 点赞(0) updates the visible view to 点赞(1).
        assertEquals("点赞(1)", text(friend, R.id.like_count));
        // A row freshly rebuilt from the adapter also shows the new count, so the adapter's data
        // changed and not just the on-screen view.
        assertEquals("点赞(1)", text(row(list, 2), R.id.like_count));
        assertTrue(server.table("tweetLikes").stream().anyMatch(l ->
                StandInServer.s(l, "tweetId").equals("1") && StandInServer.s(l, "memberId").equals("1")));

        // A second like by the same member is refused by the server.
        friend.findViewById(R.id.like_count).performClick();
        waitFor(() -> "您已经赞过了".equals(lastToast()));
        assertEquals("点赞(1)", text(friend, R.id.like_count));
        // The tweetLikes table still holds two rows, so the repeated click stored nothing.
        assertEquals(2, server.table("tweetLikes").size());
    }

    @Test
    public void deleteOwnTweetAfterConfirm() {
        ListView list = feed();
        row(list, 1).findViewById(R.id.delete_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog alone removes nothing; the list keeps three rows until the positive button is
        // pressed.
        assertEquals(3, list.getAdapter().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", lastToast());
        assertFalse(rows("tweets", "id").contains("2"));
        // Deleting tweet "2" also removes the comments attached to it from tweetComments.
        assertFalse(rows("tweetComments", "tweetId").contains("2"));
        assertFalse(contents(list).contains("我给微信好友分享了《活着》"));
    }

    @Test
    public void openTweetAndCommentOnIt() {
        ListView list = feed();
        row(list, 0).findViewById(R.id.content_text).performClick();
        TweetComment tc = follow(main);
        ListView comments = tc.findViewById(R.id.tweet_comment_list);
        waitFor(() -> comments.getAdapter() != null);
        assertEquals("写得真好", text(comments.getAdapter().getView(0, null, comments), R.id.content_text));
        TextView likes = tc.findViewById(R.id.like_count);
        // Builds the expected label from the current one: strip every non-digit and add one, so
        // "点赞(3)" leads to "点赞(4)".
        String liked = "点赞(" + (Integer.parseInt(likes.getText().toString().replaceAll("\\D", "")) + 1) + ")";
        likes.performClick();
        waitFor(() -> "点赞成功".equals(lastToast()));
        assertEquals(liked, likes.getText().toString());

        tc.findViewById(R.id.tweet_comment).performClick();
        PostTweetComment post = follow(tc);
        // Request count taken before posting, so the check after it shows that an empty comment
        // was refused without contacting the server.
        int requests = server.seen.size();
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_tweet_comment));
        assertEquals("评论内容不能为空", lastToast());
        assertEquals(requests, server.seen.size());

        ((EditText) post.findViewById(R.id.editComment)).setText("我也想读");
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_tweet_comment));
        // Posting finishes PostTweetComment and opens a new TweetComment. That screen shows the
        // raised comment count and lists the new comment last, under the logged-in member's name.
        TweetComment again = follow(post);
        assertTrue(post.isFinishing());
        assertEquals("评论(2)", ((TextView) again.findViewById(R.id.tweet_comment)).getText().toString());
        ListView shown = again.findViewById(R.id.tweet_comment_list);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2);
        View mine = shown.getAdapter().getView(1, null, shown);
        assertEquals("我也想读", text(mine, R.id.content_text));
        assertEquals("李明", text(mine, R.id.member_name));
    }

    @Test
    public void webPageOpensTheBookItAsksFor() throws Exception {
        login();
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        // a tap on the page's app://book link, as the WebViewClient records it (Robolectric's WebView
        // would take the javascript: call it then loads for the page's address)
        Field target = WebActivity.class.getDeclaredField("targetUrl");
        // targetUrl is private, so reflection needs access before the field can be set.
        target.setAccessible(true);
        target.set(web, "app://book");
        Object app = shadowOf(view).getJavascriptInterface("app");
        Method setAppRule = app.getClass().getMethod("setAppRule", String.class);
        // The interface object's class is not necessarily public, so the reflected method is made
        // accessible before it is invoked.
        setAppRule.setAccessible(true);
        setAppRule.invoke(app, "{\"app://book\": {\"action\": \"native\", \"nativeName\": \"bookInfo\","
                + " \"params\": \"{\\\"bookID\\\": \\\"9787506365437\\\"}\"}}");
        Intent detail = nextStarted(web);
        assertEquals(BookDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("9787506365437", detail.getStringExtra("isbn"));
    }

    @Test
    public void myTweetsCommentedAndLikedLists() {
        ListView feed = feed();
        UIHelper.showLikeTweetsActivity(main);
        MyTweetsActivity none = follow(main);
        assertEquals("我点赞的动态", none.getTitle().toString());
        // Before any like by this member, the liked list shows the "无动态信息" toast and never gets an
        // adapter.
        waitFor(() -> "无动态信息".equals(lastToast()));
        assertNull(((ListView) none.findViewById(R.id.tweet_list)).getAdapter());

        // Likes the tweet at feed row 2 so the liked list filled below has exactly that entry.
        row(feed, 2).findViewById(R.id.like_count).performClick();
        waitFor(() -> "点赞成功".equals(lastToast()));

        UIHelper.showMyTweetsActivity(main);
        MyTweetsActivity mine = follow(main);
        assertEquals("我的动态", mine.getTitle().toString());
        // Only the member's own tweet appears under 我的动态.
        assertEquals(List.of("我给微信好友分享了《活着》"), contents(tweets(mine)));

        UIHelper.showCommentTweetsActivity(main);
        // The commented list holds only the friend's reading note that this member has commented
        // on.
        assertEquals(List.of("福贵的一生让人久久不能平静——《活着》读书笔记"), contents(tweets(follow(main))));

        UIHelper.showLikeTweetsActivity(main);
        assertEquals(List.of("我在朋友圈分享了《平凡的世界（全三部）》"), contents(tweets(follow(main))));
    }
}
