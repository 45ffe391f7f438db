/*
 * Friend search screen: a keyword typed in the action bar, or picked from the stored history, is
 * sent to AppContext.searchFriends on a worker thread, and the matches fill a second list. Each
 * search hides the history panel, runs searchFriends, and then saveHistory appends the keyword to
 * sTextList and persists it under "searchFriendTextList". getHistory loads that key in the
 * background and posts to the field handler, which shows or hides the history panel and separator
 * and redraws the newest-first history list. searchFriends creates its own local handler for each
 * call, which shows the results, a not-found toast or the error and always stops the progress
 * dialog that the call started.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.selsatec.adapter.HistorySearchListAdapter;
import com.selsatec.adapter.SearchFriendAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.FriendRelationList;
import com.selsatec.bean.FriendRelationList.FriendRelation;
import com.selsatec.bean.SearchTextList;
import com.selsatec.bean.SearchTextList.SearchText;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.widget.EditTextWithDelete;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 *	查找好友界面
 */
public class SearchFriendList extends BaseActivity implements OnClickListener{

	private ListView searchHistoryList;
	private ListView searchFriendList;
	private HistorySearchListAdapter historySearchlistAdapter;
	private RelativeLayout cleanHistory;
	private SearchFriendAdapter adapter;
	private TextView line;
	private EditTextWithDelete searchEdit;
	private String searchText;
	/**
	 * Results that back the friend adapter; the handler replaces the reference with the list from
	 * the response.
	 */
	private List<FriendRelation> friendRelations = new ArrayList<FriendRelation>();
	/**
	 * Persisted history model that saveHistory appends to; the field handler uses its size to show
	 * or hide the history panel.
	 */
	private SearchTextList sTextList = new SearchTextList();
	private AppContext ac;
	private RelativeLayout historyLinear;
	private ImageView backImage;
	private TextView searchClickText;
	/**
	 * History entries displayed in the list; a history click reads the keyword from it by
	 * position.
	 */
	private List<SearchText> searchs = new ArrayList<SearchText>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend_list);
		initActionBar();
		searchFriendList = (ListView) findViewById(R.id.search_friend_list);
		searchHistoryList = (ListView) findViewById(R.id.search_history_list);
		historyLinear = (RelativeLayout) findViewById(R.id.history_linear);
		cleanHistory = (RelativeLayout) findViewById(R.id.clean_history);
		cleanHistory.setOnClickListener(this);
		searchHistoryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				searchText = searchs.get(position).getSearchKey();
				// The history panel is hidden before searching, so the result list takes its
				// place.
				historyLinear.setVisibility(View.GONE);
				searchFriends(searchText);
				saveHistory();
			}
		});
		initData();
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.search_friend_action_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		searchEdit = (EditTextWithDelete) getActionBar().getCustomView().findViewById(R.id.search_edit);
		searchClickText = (TextView) getActionBar().getCustomView().findViewById(R.id.search_click_text);
		searchClickText.setOnClickListener(this);
		backImage = (ImageView) getActionBar().getCustomView().findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		// The separator line comes from the content layout, not the action bar view, even though
		// it is looked up here.
		line = (TextView) findViewById(R.id.line);
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action starts a search; an empty box gives a toast instead,
				// and returning false leaves the event to default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					searchText = searchEdit.getText().toString();
					if(StringUtils.isEmpty(searchText)){
						UIHelper.ToastMessage(SearchFriendList.this, "请输入名称");
					}else{
						historyLinear.setVisibility(View.GONE);
						searchFriends(searchText);
						saveHistory();
					}
				}
				return false;
			}
		});
		if (actionBar != null) {
			actionBar.setTitle("");
		}
	}
	
	private void initData(){
		ac = (AppContext)getApplication();
		getHistory();
	}
	
	@Override
	public void onClick(View view) {
		// The text is read for every click, but only the search text branch uses it.
		searchText = searchEdit.getText().toString();
		switch (view.getId()) {
		case R.id.clean_history: {

			AlertDialog clearDialog = new AlertDialog.Builder(this).setTitle("信息说明").setMessage("确定清空历史搜索?").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							try {
								// Clears the stored friend history under the same key that
								// getHistory loads, then reloads it so the panel hides when the
								// list is empty.
								ac.clearSearchTextList("searchFriendTextList");
								getHistory();
							} catch (AppException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
			}).create();
			clearDialog.show();
			// Runs as soon as the dialog is shown, before the user answers, so the history reloads
			// once now and again after a confirmed clear.
			getHistory();
			break;
		}
		case R.id.back_image:
			finish();
			break;
		case R.id.search_click_text:
			if(StringUtils.isEmpty(searchText)){
				UIHelper.ToastMessage(this, "请输入名称");
			}else{
				historyLinear.setVisibility(View.GONE);
				searchFriends(searchText);
				saveHistory();
			}
			break;
		}
	}

	private void searchFriends(final String keyword) {
		// Started here and stopped in the local handler for both result codes, and also in
		// onDestroy.
		UIHelper.startProgressDialog(this);
		// This local handler is bound to the UI thread because searchFriends is called from UI
		// callbacks; what 0 shows the results, what 1 shows a not-found toast and -1 the error.
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					friendRelations = ((FriendRelationList) msg.obj).getFriendRelations();
					adapter = new SearchFriendAdapter(SearchFriendList.this, ac,friendRelations); 
					searchFriendList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else if(msg.what == 1){
					searchFriendList.setAdapter(null);
					UIHelper.ToastMessage(SearchFriendList.this, "抱歉，未找到相关结果");
				}else if(msg.what == -1){
					((AppException) msg.obj).makeToast(SearchFriendList.this);
				}
				UIHelper.stopProgressDialog();
			};
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// Passes the logged-in uid, the current member id and the keyword; the result
					// counts as found only when it is non-null with at least one relation.
					FriendRelationList fl = ac.searchFriends(ac.getLoginUid(),ac.getCurMember().getMemberid(), keyword, true);
					if(fl != null && fl.getFriendRelations().size() > 0){
						msg.what = 0;
						msg.obj = fl;
					}else{
						msg.what = 1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	private void saveHistory(){
		new Thread(){
			public void run() {
				SearchText s = new SearchText();
				s.setSearchKey(searchText);
				sTextList.getSearchs().add(s);
				// Removes an earlier entry that repeats a later key, keeping the newest copy last:
				// stored [x,y] plus new "y" gives [x,y,y]; at i=2 the "y" at 1 is removed, leaving
				// [x,y].
				for(int i = sTextList.getSearchs().size()-1;i>0;i--){
					String name = sTextList.getSearchs().get(i).getSearchKey();
					for(int j = i-1;j>=0;j--){
							if(sTextList.getSearchs().get(j).getSearchKey().equals(name)){
								sTextList.getSearchs().remove(j);
								break;
							}
					}
				}
				try {
					// Writes under "searchFriendTextList", separate from the book search history,
					// so the two screens keep separate lists.
					ac.saveSearchText(sTextList, "searchFriendTextList");
				} catch (AppException e) {
					e.printStackTrace();
				}
			};
		}.start();	
	}
	
	private void getHistory() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Loads the same key twice: once as the model used for visibility and saving,
					// and once for the list that is displayed.
					sTextList = ac.getHistorySearchText(10, "searchFriendTextList");
					searchs = ac.getHistorySearchText(10, "searchFriendTextList").getSearchs();
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception; what then defaults to 0, so the handler below
				// still redraws.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Field handler for the history only; it is separate from the local handler that searchFriends
	 * uses for results.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// An empty stored history hides both the panel and the separator; otherwise both are
			// shown.
			if(sTextList.getSearchs().size() == 0){
				historyLinear.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
				historyLinear.setVisibility(View.VISIBLE);
			} 
			// reverse flips searchs in place, so position n in the displayed list is
			// searchs.get(n), which is what the history click reads.
			historySearchlistAdapter = new HistorySearchListAdapter(SearchFriendList.this, reverse(searchs));
			searchHistoryList.setAdapter(historySearchlistAdapter);
			historySearchlistAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		};
	};
	
	/**将历史搜索按时间由近至远排序*/
	public List<SearchText> reverse(List<SearchText> searchs){
		
		// Reverses the caller's list in place and returns the same object, turning oldest-first
		// storage into newest-first display.
		Collections.reverse(searchs);
		return searchs;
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key, so the superclass never handles
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking under "SearchFriendList", paired with the calls in
		// onPause.
		MobclickAgent.onPageStart("SearchFriendList");
		MobclickAgent.onResume(this);
	}
	
	/** 友盟统计的页面结束*/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchFriendList");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog that searchFriends left open if the activity is destroyed
		// before its handler runs.
		UIHelper.stopProgressDialog();
	}
}
