/*
 * Searches a keyword first in the user's own library, then in friends' libraries, then through a
 * network book search, showing each result set in its own list inside one scroll view. Each lookup
 * runs on a worker thread and posts a what code (1 found, 0 empty, -1 error) to a Handler on the
 * main thread. The own-library handler starts the friend lookup, and the friend handler either
 * runs the network lookup at once when both lists are empty or enables a tap-to-load row. Reaching
 * the bottom of the scroll view pages more network results, 20 at a time. Search keys are kept as
 * de-duplicated history, and broadcasts from other screens rerun the search.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.selsatec.adapter.SearchFriendBookListAdapter;
import com.selsatec.adapter.SearchListAdapter;
import com.selsatec.adapter.SearchNetBookListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.BookLibInfoList.BookLibInfo;
import com.selsatec.bean.BookList;
import com.selsatec.bean.BookList.Book;
import com.selsatec.bean.SearchTextList;
import com.selsatec.bean.SearchTextList.SearchText;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.ui.uc.ListViewOnScroll;
import com.selsatec.widget.EditTextWithDelete;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 搜索页面，在自己家的书库和网上搜索
 */

public class SearchList extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Handled only in onContextItemSelected, where it is consumed without any action.
	 */
	private static final int ITEM_1 = Menu.FIRST;
	/**
	 * Search history; getHistory replaces the whole object from storage and saveHistory appends to
	 * it, so a save before the load finishes works on the empty list created here.
	 */
	private SearchTextList sTextList = new SearchTextList();
	private EditTextWithDelete searchEdit;// 搜索框
	private TextView searchClickText;// 搜索
	private ImageView backImage;// 返回
	private ScrollView searchScroll;
	private ListViewOnScroll selfBookList, friendBookList, netBookList;
	private TextView selfText, friendText, netBookText;
	private RelativeLayout netBookRelative;
	private SearchListAdapter adapter;
	private SearchFriendBookListAdapter sFListAdapter;
	private SearchNetBookListAdapter netAdapter;
	/**
	 * Shared by every chained lookup; the friend, network and paging steps read this field when
	 * they run, not the value first passed to getBookBySearch.
	 */
	private String searchText;// 所要查找的关键词
	/**
	 * Worker threads hand a new list to the handlers, which assign it to these fields and rebuild
	 * their adapters around the current reference rather than reusing an old adapter.
	 */
	private List<Book> selfBooks = new ArrayList<Book>();// 自己家的藏书
	private List<BookLibInfo> friendBooks = new ArrayList<BookLibInfo>();// 朋友库的藏书
	private List<Book> netBooks = new ArrayList<Book>();
	/**
	 * Page index for network paging; each bottom-of-scroll step adds one and requests from start *
	 * 20, so start 1 asks from "20" and start 2 from "40". Loading the first page sets it back to 0.
	 */
	private int start = 0;
	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.search_action_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		searchEdit = (EditTextWithDelete) getActionBar().getCustomView()
				.findViewById(R.id.search_edit);
		searchClickText = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.search_click_text);
		searchClickText.setOnClickListener(this);
		backImage = (ImageView) getActionBar().getCustomView()
				.findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		// Pressing the keyboard search action runs the same clear, search and save steps as the
		// search button in onClick.
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
					searchText = searchEdit.getText().toString();
					if (StringUtils.isEmpty(searchText)) {
						UIHelper.ToastMessage(SearchList.this, "请输入书名");
					} else {
						// The size checks skip the notify while a list is still empty, which
						// includes the state before any lookup has built that list's adapter.
						if (netBooks.size() > 0) {
							netBooks.clear();
							netAdapter.notifyDataSetChanged();
						}
						if (selfBooks.size() > 0) {
							selfBooks.clear();
							adapter.notifyDataSetChanged();
						}
						if (friendBooks.size() > 0) {
							friendBooks.clear();
							sFListAdapter.notifyDataSetChanged();
						}
						getBookBySearch(ac.getLoginUid(), ac.getCurMember()
								.getMemberid(), searchText);
						saveHistory();
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		if (actionBar != null) {
			actionBar.setTitle("");
		}
		initView();
		initData();
		// Each click handler indexes its own result list by the clicked position and passes
		// source-specific keys; "from" tells the detail screen which library the book came from.
		selfBookList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putString("isbn", selfBooks.get(arg2).getIsbn());
				bundle.putInt("position", arg2);
				bundle.putString("from", "local");
				bundle.putString("readStatus", selfBooks.get(arg2)
						.getReadStatus());
				bundle.putString("bookVisible", selfBooks.get(arg2)
						.getVisible());// 从自己的书库中查询出书籍的可视性
				bundle.putString("remark", selfBooks.get(arg2).getRemark());
				bundle.putString("category", "自己 ");
				UIHelper.showBookDetail(SearchList.this, bundle);
			}
		});
		friendBookList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putString("isbn", friendBooks.get(arg2).getIsbn());
				bundle.putInt("position", arg2);
				bundle.putString("from", "friend");
				bundle.putString("bookVisible", "");
				bundle.putString("readStatus", "无");// 朋友库的书都没有读书状态
				// The literal string "null" is stored here, not a null reference.
				bundle.putString("remark", "null");
				bundle.putString("category", "朋友");
				UIHelper.showBookDetail(SearchList.this, bundle);
			}
		});
		netBookList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putString("isbn", netBooks.get(arg2).getIsbn());
				bundle.putInt("position", arg2);
				bundle.putString("from", "net");
				bundle.putString("bookVisible", "");
				bundle.putString("readStatus", netBooks.get(arg2)
						.getReadStatus());
				bundle.putString("remark", "null");
				bundle.putString("category", "网络 ");
				UIHelper.showBookDetail(SearchList.this, bundle);
			}
		});
	}

	private ReceiveBroadCast receiveBroadCast;

	/**
	 * Both registered actions make the receiver rerun the own-library search for the current
	 * keyword.
	 */
	protected void onStart() {
		super.onStart();
		if (receiveBroadCast != null)
			return;// 只注册一次，onDestroy中注销
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpdateRemark.UPDATEREMARK);// 更新备注
		filter.addAction(BookDetail.BOOKDETAIL);// 需要刷新数据的广播
		registerReceiver(receiveBroadCast, filter);
	}

	/**
	 * Must run before initData, which reads ac and searchScroll; ac is also used later by the
	 * search listeners set up in onCreate.
	 */
	private void initView() {
		ac = (AppContext) getApplication();
		searchScroll = (ScrollView) findViewById(R.id.search_scroll);
		selfBookList = (ListViewOnScroll) findViewById(R.id.self_book_list);
		selfText = (TextView) findViewById(R.id.self_text);
		friendBookList = (ListViewOnScroll) findViewById(R.id.friend_book_list);
		friendText = (TextView) findViewById(R.id.friend_text);
		netBookList = (ListViewOnScroll) findViewById(R.id.net_book_list);
		netBookRelative = (RelativeLayout) findViewById(R.id.net_book_relative);
		netBookRelative.setOnClickListener(this);
		netBookText = (TextView) findViewById(R.id.net_book_text);
	}

	private void initData() {
		// The keyword may arrive as the "searchText" extra; when it is empty, the box is left for
		// the user and no search starts.
		searchText = getIntent().getStringExtra("searchText");
		searchEdit.setText(searchText);
		getHistory();
		if (!StringUtils.isEmpty(searchText)) {
			getBookBySearch(ac.getLoginUid(), ac.getCurMember().getMemberid(),
					searchText);
		}
		searchScroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 当滚动的最下端时
					int scrollY = v.getScrollY();
					int height = v.getHeight();
					int scrollViewMeasuredHeight = searchScroll.getChildAt(0)
							.getMeasuredHeight();
					// Bottom is reached when the scroll offset plus the visible height equals the
					// child's measured height, e.g. 1200 + 800 == 2000; paging only starts once
					// the network list already holds results.
					if (scrollY + height == scrollViewMeasuredHeight) {
						if (netBooks.size() > 0) {
							start = start + 1;
							getNextNetBookBySearch(searchText,
									String.valueOf(start * 20), "20");
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM_1:
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_click_text:
			searchText = searchEdit.getText().toString();
			if (StringUtils.isEmpty(searchText)) {
				UIHelper.ToastMessage(this, "请输入书名");
			} else {
				if (netBooks.size() > 0) {
					netBooks.clear();
					netAdapter.notifyDataSetChanged();
				}
				if (selfBooks.size() > 0) {
					selfBooks.clear();
					adapter.notifyDataSetChanged();
				}
				if (friendBooks.size() > 0) {
					friendBooks.clear();
					sFListAdapter.notifyDataSetChanged();
				}
				getBookBySearch(ac.getLoginUid(), ac.getCurMember()
						.getMemberid(), searchText);
				saveHistory();
			}
			break;
		case R.id.back_image:
			finish();
			break;
		case R.id.net_book_relative:// 点击加载网络图书
			// Loads the first page of network results on demand; after a successful load the
			// handler disables this row so it cannot load again.
			getNetBookBySearch(searchText);
			break;
		default:
			break;
		}
	}

	/**
	 * Appends the new key on a worker thread, then walks from the last entry down to index 1 and
	 * removes the nearest earlier entry with the same key. Example: [a, b, a] plus b becomes [a,
	 * b, a, b]; i=3 removes the b at 1 giving [a, a, b]; i=1 removes the a at 0 giving [a, b], so
	 * each key keeps its newest position at the end.
	 */
	private void saveHistory() {
		new Thread() {
			public void run() {
				SearchText sText = new SearchText();
				sText.setSearchKey(searchText);
				sTextList.getSearchs().add(sText);
				for (int i = sTextList.getSearchs().size() - 1; i > 0; i--) {
					String textI = sTextList.getSearchs().get(i)
							.getSearchKey();
					for (int j = i - 1; j >= 0; j--) {
						if (sTextList.getSearchs().get(j).getSearchKey()
								.equals(textI)) {
							sTextList.getSearchs().remove(j);
							break;
						}
					}
				}
				try {
					ac.saveSearchText(sTextList, "searchTextList");
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Replaces sTextList with the stored history under "searchTextList"; if the read throws, the
	 * previous list stays in place.
	 */
	private void getHistory() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					sTextList = ac.getHistorySearchText(10, "searchTextList");
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 在自己的书库中查询某本书
	 * 
	 * @param userId
	 * @param member
	 * @param search
	 */
	private void getBookBySearch(final String userId, final String member,
			final String search) {
		// The dialog started here is stopped either by the friend handler when any local result
		// exists or by the network handler after the automatic network lookup.
		UIHelper.startProgressDialog(this);
		// 从自己家的藏书库获取藏书
		final Handler selfHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// An empty result (0) and an error (-1) both show the "no results" text for the
				// own library.
				if (msg.what == 0 || msg.what == -1) {
					selfText.setVisibility(View.VISIBLE);
				} else {
					selfText.setVisibility(View.GONE);
				}
				// A new adapter is needed because the worker handed over a new list for selfBooks.
				selfBooks = (List<Book>) (msg.what == 1 ? msg.obj : new ArrayList<Book>());
				adapter = new SearchListAdapter(SearchList.this, selfBooks);
				selfBookList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Chains to the friend lookup only after the own-library result is shown, so the
				// friend handler can test both list sizes.
				getFriendBookBySearch(ac.getLoginUid(), ac.getCurMember()
						.getMemberid(), searchText);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<Book> books = ac.getBooksBySearch(userId, member, search, "",
							true).getBookList();
					if (books != null && books.size() > 0) {
						msg.what = 1;
						msg.obj = books;
					} else {
						// A null or empty result becomes an empty list in the handler, so later
						// size() calls and the adapter never see null.
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				selfHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取朋友的藏书
	 * 
	 * @param userId
	 * @param member
	 */
	private void getFriendBookBySearch(final String userId,
			final String member, final String search) {
		final Handler friendHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0 || msg.what == -1) {
					friendText.setVisibility(View.VISIBLE);
				} else {
					friendText.setVisibility(View.GONE);
				}
				friendBooks = (List<BookLibInfo>) (msg.what == 1 ? msg.obj
						: new ArrayList<BookLibInfo>());
				sFListAdapter = new SearchFriendBookListAdapter(
						SearchList.this, friendBooks);
				friendBookList.setAdapter(sFListAdapter);
				sFListAdapter.notifyDataSetChanged();
				// When neither library found anything, the network search runs automatically and
				// the dialog stays up until it finishes; otherwise the network row is offered as a
				// tap-to-load option.
				if (selfBooks.size() <= 0 && friendBooks.size() <= 0) {
					getNetBookBySearch(searchText);
				} else {
					netBookRelative.setEnabled(true);
					netBookText.setText("点击加载网络图书");
					UIHelper.stopProgressDialog();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<BookLibInfo> books = ac.searchFriendBookLibInfos(userId,
							member, search, true).getBookLibInfos();
					if (books != null && books.size() > 0) {
						msg.what = 1;
						msg.obj = books;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				friendHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 通过豆瓣图书查询图书
	 * 
	 * @param search
	 */
	private void getNetBookBySearch(final String search) {
		start = 0;
		final Handler netHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On success the row is disabled and retitled as a header; for empty results or an
				// error a toast is shown, but the adapter is rebuilt and the dialog stopped in
				// every case.
				if (msg.what == 1) {
					netBooks = (List<Book>) msg.obj;
					netBookRelative.setEnabled(false);
					netBookText.setText("网络书库");
				} else {
					UIHelper.ToastMessage(SearchList.this, "没有符合条件的书籍");
				}
				netAdapter = new SearchNetBookListAdapter(SearchList.this,
						netBooks);
				netBookList.setAdapter(netAdapter);
				netAdapter.notifyDataSetChanged();
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Requests the first page ("0", "20"); it replaces netBooks, so a rerun of the
					// search does not repeat earlier network results.
					List<Book> books = ac.getBookFromDoubanBySearch(search, "0", "20", true);
					if (books != null && books.size() > 0) {
						msg.obj = books;
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				netHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载更多的豆瓣图书信息
	 */
	private void getNextNetBookBySearch(final String q, final String start,
			final String count) {
		// Appends the next page to netBooks and only notifies the existing netAdapter instead of
		// building a new one.
		UIHelper.startProgressDialog(SearchList.this);
		final Handler netHandler2 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					netBooks.addAll((List<Book>) msg.obj);
					netAdapter.notifyDataSetChanged();
				} else {
					UIHelper.ToastMessage(SearchList.this, "没有符合条件的书籍");
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<Book> books = ac.getBookFromDoubanBySearch(q, start,
							count, true);
					if (books != null && books.size() > 0) {
						msg.obj = books;
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				netHandler2.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		// Analytics page tracking is paired: started here and ended in onPause under the same page
		// name.
		MobclickAgent.onPageStart("SearchList");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchList");
		MobclickAgent.onPause(this);
	}

	public void onDestroy() {
		super.onDestroy();
		// Also stops the progress dialog in case a lookup is still pending when the screen closes.
		unregisterReceiver(receiveBroadCast);
		UIHelper.stopProgressDialog();
	}

	// 接收广播
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions rerun the own-library search with the current keyword, which chains
			// through the friend lookup and, if both come back empty, the network lookup.
			if (intent.getAction().equals(UpdateRemark.UPDATEREMARK)) {
				getBookBySearch(ac.getLoginUid(), ac.getCurMember()
						.getMemberid(), searchText);
			} else if (intent.getAction().equals(BookDetail.BOOKDETAIL)) {
				getBookBySearch(ac.getLoginUid(), ac.getCurMember()
						.getMemberid(), searchText);
			}
		}
	}
}
