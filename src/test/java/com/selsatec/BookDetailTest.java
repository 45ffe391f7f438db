package com.selsatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsatec.app.R;
import com.selsatec.bean.BookList;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.BookNoteList;
import com.selsatec.ui.BookNoteListDetail;
import com.selsatec.ui.BookNotes;
import com.selsatec.ui.BookNotesUserList;
import com.selsatec.ui.BookScan;
import com.selsatec.ui.NetBookDetail;
import com.selsatec.ui.NoteDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selsatec.stub.StandInServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailTest extends AppTest {

    static final String HUOZHE = "9787506365437", WEICHENG = "9787020090006", XWZ = "9787020042494";

    Menu menu;

    /** The item of the "更多" submenu, null when not offered. */
    android.view.MenuItem more(int id) {
        return menu.getItem(1).getSubMenu().findItem(id);
    }

    /** Opens BookDetail with the extras a library list gives (from "local") or the search's net list. */
    BookDetail open(String isbn, String from, String readStatus, String visible, String remark) {
        Bundle b = new Bundle();
        b.putString("isbn", isbn);
        b.putInt("position", 0);
        b.putString("from", from);
        b.putString("readStatus", readStatus);
        b.putString("bookVisible", visible);
        b.putString("remark", remark);
        b.putString("category", "小说");
        BookDetail d = Robolectric.buildActivity(BookDetail.class, new Intent().putExtras(b)).setup().get();
        menu = new com.android.internal.view.menu.MenuBuilder(d);
        d.onCreateOptionsMenu(menu);
        TextView name = d.findViewById(R.id.name_text);
        waitFor(() -> name.getText().length() > 0);
        return d;
    }

    JsonObject book(String member, String isbn) {
        for (JsonObject b : server.table("books"))
            if (s(b, "memberId").equals(member) && s(b, "isbn").equals(isbn)) return b;
        return null;
    }

    String text(BookDetail d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void storedBookShowsItsRecordAndNoteWriters() {
        login();
        BookDetail d = open(HUOZHE, "local", "1", "1", "朋友推荐的好书");
        assertEquals("活着", text(d, R.id.name_text));
        assertEquals("作者: 余华", text(d, R.id.author_text));
        assertTrue(text(d, R.id.category_text).matches("分类 *: 小说 *\\[更改\\]"));
        assertEquals("朋友推荐的好书", text(d, R.id.remark_text));
        waitFor(() -> d.findViewById(R.id.note_linear).getVisibility() == View.VISIBLE);
        assertEquals("1", text(d, R.id.note_count_text));
    }

    @Test
    public void readStatusIsSavedPerMemberAndMenuFollows() {
        login();
        BookDetail d = open(WEICHENG, "local", "", "0", "");
        assertTrue(more(2) != null);
        d.onOptionsItemSelected(new RoboMenuItem(2));
        waitFor(() -> "阅读状态已更新".equals(lastToast()));
        assertEquals("0", s(book("1", WEICHENG), "readStatus"));
        assertEquals(BookDetail.BOOKDETAIL, shadowOf(d.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(more(3) != null && more(2) == null);
        d.onOptionsItemSelected(new RoboMenuItem(3));
        waitFor(() -> "1".equals(s(book("1", WEICHENG), "readStatus")));
        assertEquals(10, shadowOf(d).getResultCode());
        waitFor(() -> "1".equals(shadowOf(d).getResultIntent().getStringExtra("readStatus")));
        assertEquals(10, s(book("1", WEICHENG), "readDate").length());
        d.onOptionsItemSelected(new RoboMenuItem(5));
        waitFor(() -> "".equals(s(book("1", WEICHENG), "readStatus")));
        d.onOptionsItemSelected(new RoboMenuItem(4));
        waitFor(() -> "2".equals(s(book("1", WEICHENG), "readStatus")));
        assertEquals("", s(book("2", WEICHENG) == null ? new JsonObject() : book("2", WEICHENG), "readStatus"));
    }

    @Test
    public void bookOutsideTheLibraryGetsNoStatus() {
        login();
        BookDetail d = open("9787530212004", "local", "", "", "null");
        d.onOptionsItemSelected(new RoboMenuItem(2));
        waitFor(() -> "图书馆中没有这本书".equals(lastToast()));
        assertEquals("", s(book("3", "9787530212004"), "readStatus").replace("0", ""));
        assertEquals(View.GONE, d.findViewById(R.id.linear_outside_look).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.relative_remark).getVisibility());
    }

    @Test
    public void visibilitySwitchIsSaved() {
        login();
        BookDetail d = open(WEICHENG, "local", "", "0", "");
        ImageView sw = d.findViewById(R.id.book_lib_open_img);
        sw.performClick();
        waitFor(() -> "1".equals(s(book("1", WEICHENG), "visible")));
        waitFor(sw::isEnabled);
        assertEquals(R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
        sw.performClick();
        waitFor(() -> "0".equals(s(book("1", WEICHENG), "visible")));
    }

    @Test
    public void wishListTakesTheBookOnce() {
        login();
        BookDetail d = open(WEICHENG, "local", "", "0", "");
        d.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(() -> "已加入心愿单".equals(lastToast()));
        JsonObject f = server.table("favorites").get(0);
        assertEquals("1", s(f, "memberId"));
        assertEquals(WEICHENG, s(f, "isbn"));
        assertEquals("围城", s(f, "name"));
        d.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(() -> "这本书已在心愿单中".equals(lastToast()));
        assertEquals(1, server.table("favorites").size());
    }

    @Test
    public void networkBookComesFromTheBookServiceAndGoesToBookScan() {
        login();
        BookDetail d = open(XWZ, "net", "", "", "null");
        assertEquals("[法] 圣埃克苏佩里", text(d, R.id.author_text));
        assertEquals("出版年份:2003-8", text(d, R.id.put_date_text));
        assertEquals(View.GONE, d.findViewById(R.id.relative_more).getVisibility());
        d.onOptionsItemSelected(new RoboMenuItem(9));
        Intent scan = nextStarted(d);
        assertEquals(BookScan.class.getName(), scan.getComponent().getClassName());
        assertEquals("BookDetail", scan.getStringExtra("from"));
        assertEquals("小王子", ((BookList.Book) scan.getSerializableExtra("book")).getName());
    }

    @Test
    public void sharingOpensTheShareSheetAndPostsATweet() {
        login();
        BookDetail d = open(HUOZHE, "local", "1", "1", "");
        ImageView cover = d.findViewById(R.id.head_image);
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        int seeded = server.table("tweets").size();
        d.onOptionsItemSelected(new RoboMenuItem(6));
        Intent sheet = nextStarted(d);
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://books.example/book/?isbn=" + HUOZHE));
        assertEquals("image/png", send.getType());
        waitFor(() -> server.table("tweets").size() == seeded + 1);
        JsonObject t = server.table("tweets").get(seeded);
        assertEquals("2", s(t, "tweetType"));
        assertEquals("我在朋友圈分享了《活着》", s(t, "tweetContent"));
        assertEquals("李明", s(t, "memberName"));

        d.onOptionsItemSelected(new RoboMenuItem(8));
        send = nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我推荐一本值得一读的好书《活着》"));
        waitFor(() -> server.table("tweets").size() == seeded + 2);
    }

    @Test
    public void editorClosedWithoutResultAndNoteOnABookWithoutStatus() {
        login();
        BookDetail d = open(WEICHENG, "local", null, "0", "");
        d.findViewById(R.id.relative_remark).performClick();
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("点击可编辑备注", text(d, R.id.remark_text));
        // a list that gave no read status: a note written then marks the book reading
        d.sendBroadcast(new Intent(BookNotes.BOOK_NOTE_ACTIIN));
        waitFor(() -> "0".equals(s(book("1", WEICHENG), "readStatus")));
    }

    @Test
    public void sharingBeforeTheCoverLoadsSendsNoPicture() {
        login();
        ImageLoader.getInstance().pause();
        BookDetail d = open(HUOZHE, "local", "1", "1", "");
        d.onOptionsItemSelected(new RoboMenuItem(6));
        assertEquals("text/plain", ((Intent) nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        BookNoteListDetail n = writersNotes(d);
        n.onOptionsItemSelected(new RoboMenuItem(7));
        assertEquals("text/plain", ((Intent) nextStarted(n).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        ImageLoader.getInstance().resume();
    }

    @Test
    public void notesTurnedPrivateLeaveTheListAndTheShare() {
        login();
        BookNoteListDetail n = writersNotes(open(HUOZHE, "local", "1", "1", ""));
        ListView notes = n.findViewById(R.id.booknotedetaillist);
        for (JsonObject note : server.table("notes")) note.addProperty("isPublic", "0");
        n.sendBroadcast(new Intent(BookNotes.BOOK_NOTE_ACTIIN));
        waitFor(() -> notes.getAdapter() == null);
        n.onOptionsItemSelected(new RoboMenuItem(6));
        assertEquals("没有公开的笔记", lastToast());
        assertNull(shadowOf(n).getNextStartedActivity());
    }

    @Test
    public void screensWhoseLoadFailedIgnoreCommentAndShare() {
        login();
        NetBookDetail nb = Robolectric.buildActivity(NetBookDetail.class,
                new Intent().putExtra("isbn", "9780000000002")).setup().get();
        waitFor(() -> server.seen.stream().anyMatch(r -> r.contains("/v2/book/isbn/9780000000002")));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        nb.findViewById(R.id.more_comment).performClick();
        nb.onOptionsItemSelected(new RoboMenuItem(R.id.action_comment));
        assertNull(shadowOf(nb).getNextStartedActivity());

        Bundle b = new Bundle();
        for (String k : new String[] {"readStatus", "bookVisible", "remark"}) b.putString(k, "");
        b.putString("isbn", "9780000000019");
        b.putString("from", "net");
        b.putString("category", "小说");
        BookDetail d = Robolectric.buildActivity(BookDetail.class, new Intent().putExtras(b)).setup().get();
        waitFor(() -> server.seen.stream().anyMatch(r -> r.contains("/v2/book/isbn/9780000000019")));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        d.findViewById(R.id.post_comment_text).performClick();
        d.onOptionsItemSelected(new RoboMenuItem(6));
        assertNull(shadowOf(d).getNextStartedActivity());

        NoteDetail nd = Robolectric.buildActivity(NoteDetail.class, new Intent().putExtra("noteId", "99")).setup().get();
        waitFor(() -> "没有可查看的笔记".equals(lastToast()));
        nd.onOptionsItemSelected(new RoboMenuItem(7));
        assertNull(shadowOf(nd).getNextStartedActivity());
    }

    /** The notes of the book's first note writer, opened from BookDetail's writers list. */
    BookNoteListDetail writersNotes(BookDetail d) {
        ListView writers = d.findViewById(R.id.note_list);
        waitFor(() -> writers.getAdapter() != null);
        click(writers, 0);
        BookNoteListDetail n = Robolectric.buildActivity(BookNoteListDetail.class, nextStarted(d)).setup().get();
        ListView notes = n.findViewById(R.id.booknotedetaillist);
        waitFor(() -> notes.getAdapter() != null);
        return n;
    }

    static void click(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A member's notes on a book as BookNoteList's row opens them; waits for the list. */
    BookNoteListDetail notesOf(String uid, String member, int rows) {
        Intent i = new Intent().putExtra("uid", uid).putExtra("memberId", member);
        BookNoteList l = Robolectric.buildActivity(BookNoteList.class, i).setup().get();
        ListView books = l.findViewById(R.id.booknotelist);
        waitFor(() -> books.getAdapter() != null);
        click(books, 0);
        Intent detail = nextStarted(l);
        assertEquals(2, detail.getIntExtra("noteSize", 0));
        BookNoteListDetail n = Robolectric.buildActivity(BookNoteListDetail.class, detail).setup().get();
        ListView list = n.findViewById(R.id.booknotedetaillist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return n;
    }

    /** NoteDetail as the note list opens it, with the menu that the screen builds. */
    NoteDetail note(ListView list, int pos) {
        click(list, pos);
        Intent i = nextStarted((android.app.Activity) list.getContext());
        NoteDetail n = Robolectric.buildActivity(NoteDetail.class, i).setup().get();
        TextView content = n.findViewById(R.id.tcvContent);
        waitFor(() -> content.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        menu = org.robolectric.util.ReflectionHelpers.getField(n, "menu");
        return n;
    }

    @Test
    public void noteWrittenFromBookDetailIsStoredAndMarksTheBookReading() {
        login();
        BookDetail d = open(WEICHENG, "local", "", "0", "");
        d.onOptionsItemSelected(new RoboMenuItem(10));
        BookNotes w = follow(d);
        ((EditText) w.findViewById(R.id.chapter_edit)).setText("第一章");
        ((EditText) w.findViewById(R.id.page_edit)).setText("5");
        ((EditText) w.findViewById(R.id.book_notes_edit)).setText("开头写得好");
        ((CheckBox) w.findViewById(R.id.checkbox)).setChecked(false);
        w.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(w::isFinishing);
        assertTrue(ShadowToast.showedToast("保存成功"));
        JsonObject n = server.table("notes").get(2);
        assertEquals("1", s(n, "memberId"));
        assertEquals("围城", s(n, "bookName"));
        assertEquals("0", s(n, "isPublic"));
        assertEquals("开头写得好", s(n, "content"));
        waitFor(() -> "0".equals(s(book("1", WEICHENG), "readStatus")));
    }

    @Test
    public void othersSeeOnlyPublicNotesThroughTheWritersList() {
        login();
        BookDetail d = open(HUOZHE, "local", "1", "1", "");
        {
            ListView writers = d.findViewById(R.id.note_list);
            waitFor(() -> writers.getAdapter() != null);
            click(writers, 0);
            Intent detail = nextStarted(d);
            assertEquals(2, detail.getIntExtra("noteSize", 0));
            assertEquals("3", detail.getStringExtra("memberId"));
        }
        d.findViewById(R.id.more_note).performClick();
        BookNotesUserList users = follow(d);
        ListView list = users.findViewById(R.id.book_note_user_list);
        assertEquals(1, list.getAdapter().getCount());
        click(list, 0);
        BookNoteListDetail n = Robolectric.buildActivity(BookNoteListDetail.class, nextStarted(users)).setup().get();
        ListView notes = n.findViewById(R.id.booknotedetaillist);
        waitFor(() -> notes.getAdapter() != null);
        assertEquals(1, notes.getAdapter().getCount());
        assertEquals("共1条笔记", ((TextView) n.findViewById(R.id.note_text)).getText().toString());
        assertNull(notes.getOnItemLongClickListener());

        NoteDetail one = note(notes, 0);
        assertNull(menu.findItem(2));
        ((android.widget.GridView) one.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        zoom.findViewById(R.id.imagezoomdialog_image).performClick();
        assertTrue(!zoom.isShowing());
        // a picture removed from the note elsewhere leaves the grid when the note reloads
        server.table("notes").get(0).addProperty("attachment", "");
        one.sendBroadcast(new Intent(BookNotes.BOOK_NOTE_ACTION_EDIT));
        waitFor(() -> ((android.widget.GridView) one.findViewById(R.id.image_grid)).getAdapter() == null);

        int seeded = server.table("tweets").size();
        one.onOptionsItemSelected(new RoboMenuItem(7));
        Intent send = nextStarted(one).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.notes.example/note/?note="));
        waitFor(() -> server.table("tweets").size() == seeded + 1);
        JsonObject t = server.table("tweets").get(seeded);
        assertEquals("3", s(t, "tweetType"));
        assertEquals("1", s(t, "tweetNoteId"));
        assertTrue(s(t, "tweetContent").endsWith("——《活着》读书笔记"));
    }

    @Test
    public void authorEditsAndDeletesNotesAndTheListFollows() {
        login("friend@example.com", "654321");
        BookNoteListDetail list = notesOf("friend@example.com", "3", 2);
        ListView notes = list.findViewById(R.id.booknotedetaillist);
        // the row of the note with a picture, reused for the note without one, shows no picture
        View pictured = notes.getAdapter().getView(1, null, notes);
        assertNull(((android.widget.GridView) notes.getAdapter().getView(0, pictured, notes).findViewById(R.id.image_grid)).getAdapter());
        NoteDetail n = note(notes, 0);
        assertEquals("未公开", ((TextView) n.findViewById(R.id.tvPublic)).getText().toString());
        n.onOptionsItemSelected(menu.findItem(2));
        BookNotes edit = follow(n);
        assertEquals("只写给自己看的一段感想。", ((EditText) edit.findViewById(R.id.book_notes_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.book_notes_edit)).setText("改过的感想");
        ((CheckBox) edit.findViewById(R.id.checkbox)).setChecked(true);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(edit::isFinishing);
        TextView content = n.findViewById(R.id.tcvContent);
        waitFor(() -> "改过的感想".equals(content.getText().toString()));
        assertEquals("公开", ((TextView) n.findViewById(R.id.tvPublic)).getText().toString());

        n.onOptionsItemSelected(menu.findItem(3));
        confirm();
        waitFor(n::isFinishing);
        assertEquals("删除成功", lastToast());
        waitFor(() -> notes.getAdapter().getCount() == 1);
        assertEquals(1, server.table("notes").size());

        notes.getOnItemLongClickListener().onItemLongClick(notes, null, 0, 0);
        confirm();
        waitFor(() -> server.table("notes").isEmpty());
        waitFor(() -> "共0条笔记".equals(((TextView) list.findViewById(R.id.note_text)).getText().toString()));
    }
}
