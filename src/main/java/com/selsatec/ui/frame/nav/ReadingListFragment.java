/*
 * Shows the user's books in the 在读 list, fetched by the status string "0", with the same structure
 * as the 已读 list. A worker thread runs the blocking fetch and stores the result in books. A
 * Handler on the main thread then builds a fresh adapter from that list. onCreate captures the
 * application object and argument, and onCreateView inflates the view and starts the first load. A
 * row tap sends the book's fields to the detail screen. A receiver that lives from onAttach to
 * onDetach reloads everything on the remark-update and book-detail broadcasts.
 */
package com.selsatec.ui.frame.nav;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.selsatec.common.UIHelper;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.UpdateRemark;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *  在读
 */

public class ReadingListFragment extends Fragment{

	/**
	 * Key for the type string in the arguments Bundle, shared by newInstance and onCreate.
	 */
	private static final String ARG_POSITION = "type";
	
	private ReadListAdapter adapter;
	
	private Context context;
	/**
	 * Written on the worker thread and read on the main thread; a completed load leaves it
	 * non-null, empty when nothing came back.
	 */
	private List<BookList.Book> books;
	private String type;
	private AppContext ac;
	private ListView bookListView;
	/**
	 * Context menu id answered with true, as is the literal 2.
	 */
	private static final int ITEM_1 = 0;
	private ReceiveBroadCast receiveBroadCast;
	
	/**
	 * The type goes into the arguments so it is restored if the system recreates the fragment.
	 */
	public static ReadingListFragment newInstance(String type) {
		ReadingListFragment fragment = new ReadingListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, type);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		// The application must be an AppContext for this cast to succeed.
		ac = (AppContext) getActivity().getApplication();
		type = getArguments().getString(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_read_list, container,
				false);
		bookListView = (ListView) rootView.findViewById(R.id.readbooklist);
		// The list stays empty until the background load posts back; the listener is attached
		// meanwhile.
		getBookList(ac.getLoginUid(), ac.getCurMember().getMemberid());
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				Bundle bundle = new Bundle();
				// Rows map one-to-one to books because the adapter is built from this list.
				bundle.putString(
						"isbn",
						books.get(position).getIsbn());
				bundle.putInt("position", position);
				bundle.putString("from", "local");
				bundle.putString("readStatus",
						books.get(position).getReadStatus());
				bundle.putString("bookVisible", books.get(position).getVisible());
				bundle.putString("remark", books.get(position).getRemark());
				// Label matching the class comment, telling the detail screen which list opened
				// it.
				bundle.putString("category", "在读");
				UIHelper.showBookDetail(getActivity(), bundle);
			}
		});
		return rootView;
	}
	/**
	 * Registration is made on the activity before attaching; onDetach unregisters it.
	 */
	@Override
	public void onAttach(Activity activity) {
		// 注册广播接收者 
		receiveBroadCast = new ReceiveBroadCast();
        // 2.动态注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpdateRemark.UPDATEREMARK);
        filter.addAction(BookDetail.BOOKDETAIL);
        activity.registerReceiver(receiveBroadCast, filter);
    	
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// This pairs with the registration in onAttach on the same activity.
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDetach();
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
    	// Several pager pages can receive the callback; only the visible one acts, and false lets
    	// the menu event pass on.
    	if (!this.getUserVisibleHint()) {  
            return false;  
        }
    	switch (item.getItemId()) 
    	{
    	case ITEM_1:
    		return true;
    	case 2:
    		return true;
    	default:
    		return super.onContextItemSelected(item);
    	}
        
	}

    
    private void getBookList(final String userId, final String memberId) {
		// Bound to the main looper because getBookList is only called from main-thread callbacks,
		// so UI work in handleMessage is allowed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This runs for every what code; after a failure, books still holds the previous
				// load's list.
				adapter = new ReadListAdapter(getActivity(), books);
				bookListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// None of the three codes (1 found, 0 empty, -1 failed) triggers extra work.
				switch (msg.what) {
					case 1:
						break;
					case 0:
						
						break;
					case -1:
						
						break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					// Blocking fetch on the worker thread; "0" and true are passed as given.
					BookList bl = ac.getBooksByReadStatus(userId, memberId, "0", true);
					// For example, two books give what 1 and that list; a null result or an empty
					// list gives what 0 and a new empty list.
					if (bl != null && bl.getBookList().size() > 0) {
						books = bl.getBookList();
						msg.what = 1;
					} else {
						books = new ArrayList<BookList.Book>();
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					// The exception is attached but this Handler ignores obj.
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause under the same page name for analytics.
		MobclickAgent.onPageStart("ReadingListFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReadingListFragment");
	}

	/**
	 * 接受更新图书备注的广播接受者
	 */
	class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both accepted actions lead to the same reload with the current user and member.
			if(action.equals(UpdateRemark.UPDATEREMARK)){
				getBookList(ac.getLoginUid(), ac.getCurMember().getMemberid());
			}else if(action.equals(BookDetail.BOOKDETAIL)){
				getBookList(ac.getLoginUid(), ac.getCurMember().getMemberid());
			}
		
		}
		
	}
	
}
