/*
 * Lists the members who wrote notes on one book, from the list in the "bookNoteInfos" extra, and
 * opens a member's notes when tapped. The book's image URL, name and author come from the intent.
 * They are passed on unchanged to the detail screen, together with the tapped entry's isbn, count,
 * uid and member id.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsatec.adapter.BookNoteInfoListAdapter;
import com.selsatec.app.R;
import com.selsatec.bean.BookNoteInfoList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;

import java.util.List;

/**
 * 写过这本书笔记的成员；点一位看他在这本书上的笔记
 */
public class BookNotesUserList extends BaseActivity {

	private List<BookNoteInfoList.BookNoteInfo> bookNoteInfos;
	private String imgUrl;
	private String name;
	private String author;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_notes_user_list);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// Row positions in the list view map directly to indexes in this list, which the click
		// handler relies on.
		bookNoteInfos = (List<BookNoteInfoList.BookNoteInfo>) getIntent().getSerializableExtra("bookNoteInfos");
		imgUrl = getIntent().getStringExtra("imgUrl");
		name = getIntent().getStringExtra("name");
		author = getIntent().getStringExtra("author");
		actionBar.setTitle("《" + name + "》读书笔记");

		ListView userList = (ListView) findViewById(R.id.book_note_user_list);
		// The "userList" mode string is passed to the adapter as shown.
		userList.setAdapter(new BookNoteInfoListAdapter(this, bookNoteInfos, "userList"));
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ISBN comes from the tapped entry, not from the intent, while name, author
				// and image come from the intent.
				BookNoteInfoList.BookNoteInfo info = bookNoteInfos.get(position);
				UIHelper.showBookNoteListDetail(BookNotesUserList.this, info.getIsbn(), imgUrl, name, author,
						info.getCount(), info.getUid(), info.getMemberId());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
