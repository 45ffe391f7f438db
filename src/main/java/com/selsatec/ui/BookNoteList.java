/*
 * Shows the books for which a user or member has reading notes, loading them off the UI thread.
 * initData reads uid and memberId from the launching intent and starts a worker thread that asks
 * AppContext for the book note summaries. A Handler on the UI thread receives the outcome, then
 * binds the adapter or shows the empty layout, and closes the progress dialog. Tapping a row opens
 * the per-book note detail with that book's fields plus the same uid and memberId.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selsatec.adapter.BookNoteListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.BookNoteInfoList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 读书笔记列表
 * 
 */
public class BookNoteList extends BaseActivity {
	private AppContext ac;
	private ListView bookNoteList;
	/**
	 * Set by the worker thread before its message is sent, then read by the adapter and the row
	 * click listener; it is null until the first load answers.
	 */
	private List<BookNoteInfoList.BookNoteInfo> bookNoteInfos;
	private BookNoteListAdapter bookNoteListAdapter;
	private RelativeLayout layoutInfo;
	/**
	 * Both ids are overwritten in initData from the intent extras, which may themselves be null if
	 * the caller did not supply them.
	 */
	private String uid = "";
	private String memberId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_note_list);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// initView must run first, because the handler created during initData's load writes to
		// layoutInfo and bookNoteList.
		initView();
		initData();
	}

	private void initView() {
		layoutInfo = (RelativeLayout) this.findViewById(R.id.layoutInfo);
		bookNoteList = (ListView) this.findViewById(R.id.booknotelist);
		bookNoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes bookNoteInfos directly; the adapter was built from the same
				// list, so row and entry match.
				String isbn = bookNoteInfos.get(position).getIsbn();
				String bookImage = bookNoteInfos.get(position).getImage();
				String name = bookNoteInfos.get(position).getName();
				String author = bookNoteInfos.get(position).getAuthor();
				String noteSize = bookNoteInfos.get(position).getCount();

				UIHelper.showBookNoteListDetail(BookNoteList.this, isbn, bookImage, name, author, noteSize, uid,
						memberId);

			}

		});

	}

	private void initData() {
		ac = (AppContext) getApplication();
		uid = getIntent().getStringExtra("uid");
		memberId = getIntent().getStringExtra("memberId");
		// 获取笔记信息
		getBookNoteInfo(uid, memberId);
	}

	private void getBookNoteInfo(final String userId, final String memberId) {
		UIHelper.startProgressDialog(this);

		// Created on the UI thread, so it is bound to the main looper and handleMessage may touch
		// views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// what is 1 for a non-empty list, 0 for an empty or null result and -1 for an
				// AppException. Both 0 and -1 show layoutInfo instead of the list; -1 also toasts
				// the error.
				if (msg.what == 1) {
					bookNoteListAdapter = new BookNoteListAdapter(BookNoteList.this, bookNoteInfos);
					bookNoteList.setAdapter(bookNoteListAdapter);
					bookNoteListAdapter.notifyDataSetChanged();

					layoutInfo.setVisibility(View.GONE);
				} else {
					layoutInfo.setVisibility(View.VISIBLE);
					if (msg.what == -1) {
						((AppException) msg.obj).makeToast(BookNoteList.this);
					}
				}
				UIHelper.stopProgressDialog();
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				// Starts as success; each branch below then sets the final outcome.
				msg.what = 1;
				try {
					BookNoteInfoList infolist = ac.queryBookNoteInfo(userId, memberId, true);
					if (null != infolist && infolist.getBookNoteInfos().size() > 0) {
						bookNoteInfos = infolist.getBookNoteInfos();
						msg.what = 1;
					} else {
						// An empty list rather than null is stored, so bookNoteInfos is non-null
						// after any answered load.
						bookNoteInfos = new ArrayList<BookNoteInfoList.BookNoteInfo>();
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Reached in all three outcomes, so the handler always runs and stops the progress
				// dialog.
				handler.sendMessage(msg);
			}
		}.start();
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		int item_id = item.getItemId();
		switch (item_id) {

		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		// Returns true for every item, including ones this activity does not handle.
		return true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Also closes the dialog if the activity is destroyed while a load is still running.
		UIHelper.stopProgressDialog();
	}

}
