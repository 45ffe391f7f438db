/*
 * Shows the current member's wish-list books in a list and lets the user open a book's details or
 * remove it through a context menu. onCreateView starts a background fetch that fills the shared
 * books field, and a Handler created on the main thread then builds the adapter over that list. A
 * long press records the pressed row's isbn and position, the context menu offers one removal
 * entry, and onContextItemSelected sends those recorded values to a delete request on another
 * thread. On success the delete handler removes the recorded position from books and refreshes the
 * adapter, so the long press must come before the menu choice.
 */
package com.selsatec.ui.frame.nav;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsatec.adapter.ReadListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.BookList;
import com.selsatec.bean.Result;
import com.selsatec.common.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 心愿单
 */
public class FavoritehListFragment extends Fragment {
	private ListView bookListView;
	/**
	 * Row index of the last long-pressed book; the delete handler removes this index from books
	 * once the server confirms.
	 */
	private int position;
	/**
	 * Assigned by the fetch thread in getBookList, to an empty list when the result is null or has
	 * no books; the adapter and the delete handler both work on this same list object.
	 */
	private List<BookList.Book> books;
	private ReadListAdapter adapter;
	private Context context;
	private AppContext ac;
	/**
	 * Item id of the single context menu entry, matched in onContextItemSelected.
	 */
	private static final int ITEM_1 = 0;
	/**
	 * Isbn of the last long-pressed book, sent by the delete request.
	 */
	private String isbn;
	private static final String ARG_POSITION = "type";
	private String type;

	/**
	 * The tab title travels in the arguments Bundle, which the framework keeps when it re-creates
	 * the fragment; onCreate reads it back into type.
	 */
	public static FavoritehListFragment newInstance(String type) {
		FavoritehListFragment fragment = new FavoritehListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_POSITION, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		// Casts the application, so the app must run with AppContext as its Application class.
		ac = (AppContext) getActivity().getApplication();
		this.type = getArguments().getString(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_read_list,
				container, false);
		bookListView = (ListView) rootView.findViewById(R.id.readbooklist);
		// Loads the list for the logged-in user and the currently selected member.
		getBookList(ac.getLoginUid(), ac.getCurMember().getMemberid());
		bookListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int arg2, long arg3) {
						Bundle bundle = new Bundle();
						// arg2 is the row position, and it indexes books directly because the
						// adapter is built over that same list.
						bundle.putString("isbn", books.get(arg2).getIsbn());
						bundle.putInt("position", arg2);
						bundle.putString("from", "local");
						bundle.putString("bookVisible", "");
						bundle.putString("readStatus", books.get(arg2)
								.getReadStatus());
						bundle.putString("remark", books.get(arg2).getRemark());
						bundle.putString("category", "心愿单");
						UIHelper.showBookDetail(getActivity(), bundle);

					}
				});
		bookListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int arg2, long arg3) {
						isbn = books.get(arg2).getIsbn();
						position = arg2;
						// Returning false leaves the long press unconsumed, so the list goes on to
						// open the context menu registered below after the row has been recorded.
						return false;
					}
				});
		bookListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("选择进行的操作");
						menu.add(0, ITEM_1, 0, "从心愿单移除");
					}
				});

		return rootView;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isTrue = false;
		// Fragments of the same activity are offered this callback in turn, and the pager keeps
		// neighbouring pages alive, so only the page the user sees acts on it.
		if (getUserVisibleHint()) {
			switch (item.getItemId()) {
			case ITEM_1:
				deleteFavoriteBook(ac.getLoginUid(), ac.getCurMember()
						.getMemberid(), isbn);
				isTrue = true;
				break;
			default:
				isTrue = super.onContextItemSelected(item);
				break;
			}
		}

		// Stays false when this page is hidden, so the event passes on to the other fragments.
		return isTrue;

	}

	private void getBookList(final String userId, final String member) {
		// The handler ignores msg.what and always builds a new adapter over books, whatever the
		// fetch outcome.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				adapter = new ReadListAdapter(getActivity(), books);
				bookListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					BookList booklist = ac.getFavoriteBooks(userId, member,
							true);
					// A non-null result with at least one book gives what 1; a null or empty
					// result gives an empty list and what 0; an AppException gives what -1 with
					// the exception in obj.
					if (booklist != null && booklist.getBookList().size() > 0) {
						books = booklist.getBookList();
						msg.what = 1;
					} else {
						books = new ArrayList<BookList.Book>();
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Results go back through the handler because the views may only be touched on the
				// main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除心愿书
	 * 
	 * @param uid
	 * @param memberId
	 * @param isbn
	 */
	private void deleteFavoriteBook(final String uid, final String memberId,
			final String isbn) {
		// The dialog opens before the thread starts, and every handler path below closes it.
		UIHelper.startProgressDialog(context);
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final Result res = (Result) msg.obj;
				// A failed request leaves msg.obj unset, so a null result means an error: it is
				// told and the progress dialog is closed.
				if (res == null) {
					UIHelper.ToastMessage(context, "删除失败");
					UIHelper.stopProgressDialog();
					return;
				}
				if (res.OK()) {
					// Removes the row recorded by the long press; because the adapter shares this
					// list, notifying it is enough to drop the row from the screen.
					books.remove(position);
					adapter.notifyDataSetChanged();
					// The server's message is toasted on success as well as on refusal.
					UIHelper.ToastMessage(context, res.getErrorMessage());
				} else {
					UIHelper.ToastMessage(context, res.getErrorMessage());
				}
				UIHelper.stopProgressDialog();
			}
		};

		new Thread() {

			public void run() {
				// On an AppException, msg.obj is never set, which sends the handler into its
				// null-result branch.
				Result result = new Result();
				Message msg = new Message();
				try {
					result = ac.deleteFavoriteBook(uid, memberId, isbn);
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page timing; onPause ends it under the same page name.
		MobclickAgent.onPageStart("MainScreen");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

}
