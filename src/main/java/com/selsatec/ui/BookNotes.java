/*
 * Writes a new reading note, or edits an existing one when the "action" extra equals "edit".
 * Editing fills the fields from the "note" extra. Otherwise a new Note gets the login uid, the
 * current member and the book's isbn and name from the intent. Saving copies the fields into the
 * note and calls updateNote or addNote on a worker thread. On success the matching broadcast is
 * sent and the screen closes.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.NoteList;
import com.selsatec.bean.Result;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 写读书笔记：章节、页码、内容、是否公开；action为"edit"时编辑传入的笔记
 */
public class BookNotes extends BaseActivity {
	// 写笔记后的广播
	public static String BOOK_NOTE_ACTIIN = "com.selsatec.ui.BookNotes.add_action";
	// 编辑笔记后的广播
	public static String BOOK_NOTE_ACTION_EDIT = "com.selsatec.ui.BookNotes.edit_action";

	private AppContext ac;
	private EditText chapterEdit;
	private EditText pageEdit;
	private EditText contentEdit;
	private CheckBox publicCheck;
	/**
	 * The object sent to the server. In edit mode it is the note passed in, so it keeps the fields
	 * it already had.
	 */
	private NoteList.Note note;
	/**
	 * Chooses both the server call (update or add) and which broadcast is sent after success.
	 */
	private boolean edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_notes);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ac = (AppContext) getApplication();
		chapterEdit = (EditText) findViewById(R.id.chapter_edit);
		pageEdit = (EditText) findViewById(R.id.page_edit);
		contentEdit = (EditText) findViewById(R.id.book_notes_edit);
		publicCheck = (CheckBox) findViewById(R.id.checkbox);

		Intent intent = getIntent();
		// Any other or missing action value means a new note.
		edit = "edit".equals(intent.getStringExtra("action"));
		if (edit) {
			// 编辑：显示原笔记
			note = (NoteList.Note) intent.getSerializableExtra("note");
			chapterEdit.setText(note.getBookChapter());
			pageEdit.setText(note.getBookPage());
			contentEdit.setText(note.getContent());
			// The public flag is stored as the string "1" or "0", and any other value shows as
			// unchecked.
			publicCheck.setChecked("1".equals(note.getIsPublic()));
		} else {
			note = new NoteList.Note();
			note.setUserId(ac.getLoginUid());
			note.setMemberId(ac.getCurMember().getMemberid());
			note.setMemberName(ac.getCurMember().getName());
			note.setBookIsbn(intent.getStringExtra("isbn"));
			note.setBookName(intent.getStringExtra("name"));
			note.setAttachment("");
		}
		// Both modes take the title's book name from the note.
		actionBar.setTitle("《" + note.getBookName() + "》读书笔记");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.book_notes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			// The fields are copied into the note before every save, so a retry after a failure
			// sends the latest text.
			note.setBookChapter(chapterEdit.getText().toString());
			note.setBookPage(pageEdit.getText().toString());
			note.setContent(contentEdit.getText().toString());
			note.setIsPublic(publicCheck.isChecked() ? "1" : "0");
			saveNote();
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	// 保存笔记
	private void saveNote() {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(BookNotes.this, res.getErrorMessage());
					if (res.OK()) {
						// 通知图书详情、笔记列表和笔记详情刷新
						sendBroadcast(new Intent(edit ? BOOK_NOTE_ACTION_EDIT : BOOK_NOTE_ACTIIN));
						finish();
					}
				} else {
					((AppException) msg.obj).makeToast(BookNotes.this);
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The Result or the caught AppException is handed back through msg, with what
					// set to 1 or -1.
					msg.obj = edit ? ac.updateNote(note) : ac.addNote(note);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopProgressDialog();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BookNotes");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookNotes");
		MobclickAgent.onPause(this);
	}
}
