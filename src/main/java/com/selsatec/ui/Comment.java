/*
 * Shows all comments on the book whose ISBN comes in the intent extras, loading PAGE_SIZE at a
 * time and appending each page. The loading flag keeps the scroll listener from starting
 * overlapping requests. hasMore stops paging once a page comes back short, empty or failed. Each
 * request runs on a worker thread, and the main-thread handler appends the page and advances
 * pageIndex.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.selsatec.adapter.CommentListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.CommentList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 一本书的全部评论：按页加载，滚动到底部时加载下一页
 */
public class Comment extends BaseActivity {

	private static final int PAGE_SIZE = 10;
	private AppContext ac;
	private String isbn;
	private ListView commentListView;
	private CommentListAdapter adapter;
	private List<CommentList.Comment> comments = new ArrayList<CommentList.Comment>();
	/**
	 * The one-based page number of the next request, advanced only after a non-empty page arrives.
	 */
	private int pageIndex = 1;
	/**
	 * True from the start of a request until its handler finishes.
	 */
	private boolean loading;
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ac = (AppContext) getApplication();
		isbn = getIntent().getExtras().getString("isbn");

		commentListView = (ListView) findViewById(R.id.commentlist);
		adapter = new CommentListAdapter(this, comments);
		commentListView.setAdapter(adapter);
		commentListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚动到最后一条时加载下一页
				if (!loading && hasMore && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					getComments();
				}
			}
		});
		getComments();
	}

	@SuppressLint("HandlerLeak")
	private void getComments() {
		// Set before the thread starts so scroll events during the request cannot start a second
		// one.
		loading = true;
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<CommentList.Comment> page = (List<CommentList.Comment>) msg.obj;
					comments.addAll(page);
					adapter.notifyDataSetChanged();
					pageIndex++;
					// A page of 7 ends paging. A full page of 10 allows one more request, which
					// may come back empty as what 0.
					hasMore = page.size() == PAGE_SIZE;
				} else if (msg.what == 0) {
					hasMore = false;
					// The toast appears only when nothing has ever loaded. An empty later page
					// just stops paging.
					if (comments.size() == 0)
						UIHelper.ToastMessage(Comment.this, "暂无评论");
				} else {
					hasMore = false;
					((AppException) msg.obj).makeToast(Comment.this);
				}
				UIHelper.stopProgressDialog();
				loading = false;
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Page index and size are sent as strings, and the flag argument is passed as
					// given.
					CommentList list = ac.getComments(isbn, pageIndex + "", PAGE_SIZE + "", true);
					if (list.getCommentlist() != null && list.getCommentlist().size() > 0) {
						msg.what = 1;
						msg.obj = list.getCommentlist();
					} else {
						msg.what = 0;
					}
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Comment"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Comment");
		MobclickAgent.onPause(this);
	}
}
