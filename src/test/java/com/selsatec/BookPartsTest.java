/*
 * Drives the book screens under Robolectric and checks both what each screen shows and the rows
 * the test server ends up holding. Every test first calls login, then opens a screen either by
 * building it from an intent or by following what a UIHelper call or an earlier screen started. It
 * then acts on the screen's views or menu and waits for the asynchronous answer before asserting.
 * The rows and book helpers read server tables directly, so saved values are checked from storage
 * rather than from the UI.
 */
package com.selsatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsatec.app.R;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.AddBookInfo;
import com.selsatec.ui.BookCategory;
import com.selsatec.ui.BookScan;
import com.selsatec.ui.Comment;
import com.selsatec.ui.MoreBookDetail;
import com.selsatec.ui.PostComment;
import com.selsatec.ui.UpdateRemark;
import com.selsatec.stub.StandInServer;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding books (scan, manual entry), remark, category, more detail and comments. */
public class BookPartsTest extends AppTest {

    /**
     * Tests rely on where each code sits in the server's fixture data, so a code can only be
     * swapped together with that data.
     */
    private static final String HUOZHE = "9787506365437";   // in member 1's library
    private static final String SHIJIE = "9787530212004";   // in the catalogue only
    private static final String UNKNOWN = "9780000000002";  // nowhere
    private static final String XIAOWANGZI = "9787020042494";   // in member 2's library only

    /**
     * Matches by exact string equality on one field, read through StandInServer.s, over the whole
     * table; no match gives an empty list, on which a caller's get(0) would throw.
     */
    private List<JsonObject> rows(String table, String key, String value) {
        return server.table(table).stream().filter(r -> StandInServer.s(r, key).equals(value))
                .collect(Collectors.toList());
    }

    /**
     * An ISBN can be in several members' libraries, so the isbn match is narrowed to one memberId;
     * the first such row is returned, or null when that member has none.
     */
    private JsonObject book(String memberId, String isbn) {
        return rows("books", "isbn", isbn).stream().filter(r -> StandInServer.s(r, "memberId").equals(memberId))
                .findFirst().orElse(null);
    }

    /**
     * Looks at every broadcast sent through ac so far and checks only that one has the action, not
     * how many there were or in what order.
     */
    private boolean broadcast(String action) {
        return shadowOf(ac).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The scanner stand-in opened with the intent: types the code, OK. */
    private static CaptureActivity typed(Intent i, String code) {
        // The intent is null for a first scan, or the request a screen under test started when it
        // reopens the scanner.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
        // The form is found by position: the first child of the content frame, whose child 0 is
        // the code field and child 1 the confirm button.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return capture;
    }

    /** The scanner stand-in's code handed on as HomeFragment does. */
    private <T extends Activity> T scan(String code) {
        // The code is read back from the result extra named result and handed on with the scanner
        // as context, so follow returns whatever screen showBookScan started, cast to the type the
        // caller expects.
        CaptureActivity capture = typed(null, code);
        UIHelper.showBookScan(capture, shadowOf(capture).getResultIntent().getStringExtra("result"));
        return follow(capture);
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void scannedBookFoundIsSavedToTheLibrary() {
        login();
        BookScan scan = scan(SHIJIE);
        // The lookup answers asynchronously; the title appearing is the point after which the
        // other fields are checked.
        waitFor(() -> text(scan, R.id.name_text).equals("平凡的世界（全三部）"));
        assertEquals("ISBN: " + SHIJIE, text(scan, R.id.isbn_text));
        assertEquals("定价:108.00", text(scan, R.id.fixed_price_text));
        assertEquals("李明", text(scan, R.id.buy_member_edit));
        ((EditText) scan.findViewById(R.id.buy_price_edit)).setText("88");
        ((EditText) scan.findViewById(R.id.remark_edit)).setText("生日礼物");
        scan.findViewById(R.id.save_button).performClick();
        waitFor(() -> "保存成功".equals(lastToast()));
        // category was never typed, so it comes from the catalogue record, and buyDate is today in
        // yyyy-MM-dd, so a run crossing midnight between save and check could fail.
        JsonObject row = book("1", SHIJIE);
        assertEquals("88", StandInServer.s(row, "buyPrice"));
        assertEquals("生日礼物", StandInServer.s(row, "remark"));
        assertEquals("小说", StandInServer.s(row, "category"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), StandInServer.s(row, "buyDate"));
        assertTrue(broadcast(BookScan.BOOKSCAN));
        // from the scanner: the scanner opens again over this screen, and the next code fills it
        assertFalse(scan.isFinishing());
        // getNextStartedActivityForResult removes the request from the queue, so the later peek
        // can only see a request made after the second save.
        Intent next = shadowOf(scan).getNextStartedActivityForResult().intent;
        CaptureActivity again = typed(next, XIAOWANGZI);
        // Robolectric does not pass results between separately built activities, so the scanner's
        // result is delivered to the scan screen by hand.
        shadowOf(scan).receiveResult(next, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        waitFor(() -> text(scan, R.id.name_text).equals("小王子"));
        scan.findViewById(R.id.save_button).performClick();
        // Both must hold: the second book saved for member 1 and a fresh scanner request, showing
        // that each save from the scanner reopens it.
        waitFor(() -> book("1", XIAOWANGZI) != null && shadowOf(scan).peekNextStartedActivityForResult() != null);
        // a cancelled scan closes the screen
        next = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void bookAlreadyInTheLibraryIsRefused() {
        login();
        BookScan scan = scan(HUOZHE);
        waitFor(() -> text(scan, R.id.name_text).equals("活着"));
        scan.findViewById(R.id.save_button).performClick();
        waitFor(() -> "这本书已在图书馆中".equals(lastToast()));
        assertFalse(scan.isFinishing());
        assertEquals(1, rows("books", "isbn", HUOZHE).stream()
                .filter(r -> StandInServer.s(r, "memberId").equals("1")).count());
    }

    @Test
    public void unknownCodeGoesToManualEntryWhichSaves() {
        login();
        BookScan scan = scan(UNKNOWN);
        // With nothing found, BookScan itself starts AddBookInfo and finishes, so follow is taken
        // from the scan screen.
        AddBookInfo add = follow(scan);
        assertEquals("没有查询到该图书", lastToast());
        assertTrue(scan.isFinishing());
        assertEquals(UNKNOWN, text(add, R.id.isbn_edit));

        // server.seen grows with each request, so an unchanged size after the empty save shows the
        // check stopped it before anything was sent.
        int sent = server.seen.size();
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals("ISBN与书名不能为空", lastToast());
        assertEquals(sent, server.seen.size());

        ((EditText) add.findViewById(R.id.book_name_edit)).setText("家常菜谱");
        ((EditText) add.findViewById(R.id.book_author_edit)).setText("张三");
        ((EditText) add.findViewById(R.id.edit_category)).setText("生活");
        shadowOf(add).clickMenuItem(R.id.action_save);
        waitFor(add::isFinishing);
        assertEquals("保存成功", lastToast());
        JsonObject row = book("1", UNKNOWN);
        assertEquals("家常菜谱", StandInServer.s(row, "name"));
        assertEquals("生活", StandInServer.s(row, "category"));
        assertTrue(broadcast(BookScan.BOOKSCAN));
    }

    @Test
    public void remarkIsEditedSavedAndReturned() {
        login();
        Intent i = new Intent(ac, UpdateRemark.class).putExtra("isbn", HUOZHE).putExtra("remark", "朋友推荐的好书");
        UpdateRemark edit = open(UpdateRemark.class, i);
        assertEquals("朋友推荐的好书", text(edit, R.id.remark_edit));
        ((EditText) edit.findViewById(R.id.remark_edit)).setText("值得再读");
        assertEquals("196", text(edit, R.id.tv_remark_words_sum));
        // The save item is found by the plain id 1, not a resource id.
        shadowOf(edit).clickMenuItem(1);
        waitFor(edit::isFinishing);

        assertEquals("修改成功", lastToast());
        assertEquals("值得再读", shadowOf(edit).getResultIntent().getStringExtra("remark"));
        assertEquals("值得再读", StandInServer.s(book("1", HUOZHE), "remark"));
        assertTrue(broadcast(UpdateRemark.UPDATEREMARK));
    }

    @Test
    public void leavingRemarkOrCategoryUnsavedReturnsTheOldValue() {
        login();
        UpdateRemark edit = open(UpdateRemark.class,
                new Intent(ac, UpdateRemark.class).putExtra("isbn", HUOZHE).putExtra("remark", "旧备注"));
        ((EditText) edit.findViewById(R.id.remark_edit)).setText("没保存");
        // Leaving by back still sets a result, carrying the remark the screen was opened with
        // rather than the edited text.
        edit.onBackPressed();
        assertEquals("旧备注", shadowOf(edit).getResultIntent().getStringExtra("remark"));

        BookCategory pick = open(BookCategory.class,
                new Intent(ac, BookCategory.class).putExtra("isbn", HUOZHE).putExtra("category", "小说"));
        shadowOf(pick).clickMenuItem(android.R.id.home);
        // Result code 10 is set both here, when leaving by home, and after a save.
        assertEquals(10, shadowOf(pick).getResultCode());
        assertEquals("小说", shadowOf(pick).getResultIntent().getStringExtra("category"));
        // No UpdateBookLibInfoFiled request was seen and the stored remark is still the fixture
        // value, so neither screen wrote anything when left unsaved.
        assertTrue(server.seen.stream().noneMatch(s -> s.contains("UpdateBookLibInfoFiled")));
        assertEquals("朋友推荐的好书", StandInServer.s(book("1", HUOZHE), "remark"));
    }

    @Test
    public void categoryIsPickedSavedAndReturned() {
        login();
        BookCategory pick = open(BookCategory.class,
                new Intent(ac, BookCategory.class).putExtra("isbn", HUOZHE).putExtra("category", "小说"));
        ListView list = pick.findViewById(R.id.category_list);
        assertEquals("小说", list.getItemAtPosition(list.getCheckedItemPosition()));
        @SuppressWarnings("unchecked")
        int history = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("历史");
        list.performItemClick(null, history, history);
        shadowOf(pick).clickMenuItem(R.id.action_save);
        waitFor(pick::isFinishing);

        assertEquals(10, shadowOf(pick).getResultCode());
        assertEquals("历史", shadowOf(pick).getResultIntent().getStringExtra("category"));
        assertEquals("历史", StandInServer.s(book("1", HUOZHE), "category"));
        assertTrue(broadcast(BookCategory.BOOKCATEGORY));
    }

    @Test
    public void moreDetailShowsTheMembersRecord() {
        login();
        MoreBookDetail more = open(MoreBookDetail.class,
                new Intent(ac, MoreBookDetail.class).putExtra("isbn", HUOZHE));
        waitFor(() -> text(more, R.id.name_text).equals("活着"));
        assertEquals("购买价格：20.00", text(more, R.id.buy_price_text));
        assertEquals("购买日期：2026-03-12", text(more, R.id.buy_date_text));
        assertEquals("购买人：李明", text(more, R.id.buy_member_text));
        assertEquals("备注：朋友推荐的好书", text(more, R.id.remark_text));

        open(MoreBookDetail.class, new Intent(ac, MoreBookDetail.class).putExtra("isbn", SHIJIE));
        waitFor(() -> "没有查询到该图书".equals(lastToast()));
    }

    @Test
    public void commentsAreListedNewestFirstPageByPage() {
        login();
        // Twelve comments on one ISBN, ids 101 to 112, all sharing one commentTime; a first page
        // of ten then needs a second load for the last two.
        for (int n = 1; n <= 12; n++) {
            JsonObject c = new JsonObject();
            c.addProperty("oid", String.valueOf(100 + n));
            c.addProperty("bookIsbn", SHIJIE);
            c.addProperty("useId", "friend@example.com");
            c.addProperty("commentContent", "评论" + n);
            c.addProperty("commentGrade", "8.0");
            c.addProperty("commentTime", "2026-01-01 10:00:00");
            server.insert("comments", c);
        }
        Bundle b = new Bundle();
        b.putString("isbn", SHIJIE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.showComment(caller, b);
        Comment list = follow(caller);
        ListView lv = list.findViewById(R.id.commentlist);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        lv.setSelection(9);   // scrolled to the last row: the next page loads
        waitFor(() -> lv.getAdapter().getCount() == 12);
        // getView with no recycled view builds row 0 fresh; its content being the twelfth comment
        // shows the list runs newest first.
        TextView first = lv.getAdapter().getView(0, null, lv).findViewById(R.id.contenttext);
        assertEquals("评论12", first.getText().toString());
    }

    @Test
    public void commentIsPostedAndEmptyTextRefused() {
        login();
        Bundle b = new Bundle();
        b.putString("isbn", HUOZHE);
        // from is set to DETAIL; after a post, the screen started is the Comment list for the same
        // ISBN.
        b.putString("from", "DETAIL");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.showPostComment(caller, b);
        // Keeping the started intent lets the test build PostComment from it, and later a second
        // form from the same intent.
        Intent i = nextStarted(caller);
        PostComment post = open(PostComment.class, i);
        shadowOf(post).clickMenuItem(R.id.action_post_comment);
        assertEquals("评分与内容不能为空", lastToast());
        assertTrue(server.seen.stream().noneMatch(s -> s.contains("AddComment")));

        // the draft is kept and comes back in a new form; clearing asks first
        ((EditText) post.findViewById(R.id.editComment)).setText("草稿");
        // The first form was neither saved nor closed, yet a new form shows its draft, so the
        // draft is kept outside the activity.
        PostComment again = open(PostComment.class, i);
        assertEquals("草稿", text(again, R.id.editComment));
        again.findViewById(R.id.comment_clearwords).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted to the main looper, so the clearing has happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(again, R.id.editComment));
        // Empty text gives the full count, so the counter shows characters left, not characters
        // typed.
        assertEquals("1000", text(again, R.id.tvCommentwordsNum));

        ((RatingBar) again.findViewById(R.id.rbScore)).setRating(4);
        ((EditText) again.findViewById(R.id.editComment)).setText("好书");
        shadowOf(again).clickMenuItem(R.id.action_post_comment);
        waitFor(again::isFinishing);
        Intent list = nextStarted(again);
        assertEquals(Comment.class.getName(), list.getComponent().getClassName());
        assertEquals(HUOZHE, list.getStringExtra("isbn"));
        JsonObject c = rows("comments", "commentContent", "好书").get(0);
        assertEquals("8.0", StandInServer.s(c, "commentGrade"));
        assertEquals("1", StandInServer.s(c, "memberId"));
        // A successful post clears the draft kept under temp_appcomment.
        assertNull(ac.getProperty("temp_appcomment"));
    }
}
