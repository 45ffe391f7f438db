/*
 * Search screen for books: it shows a fixed grid of hot keywords and a stored history list, and
 * every search path (IME search key, the search text button, a hot item or a history item) stores
 * the keyword and then opens the result list through UIHelper.showSearchList. The history is
 * loaded on a worker thread by getHistory, which posts to the handler; the handler then redraws
 * the list on the UI thread. sTextList is the list that saveHistory appends to and persists under
 * the key "searchTextList", while searchs is the copy that is displayed. Clearing the history
 * erases the stored list and reloads it, so the clean button and separator line hide again.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.selsatec.adapter.HistorySearchListAdapter;
import com.selsatec.adapter.HotSearchGridAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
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
 * 搜索界面：热门搜索与历史搜索
 */
public class Search extends BaseActivity implements OnClickListener {
	
	private GridView hotSearchGrid;
	private HotSearchGridAdapter hGridAdapter;
	private ListView historySearchList;
	private HistorySearchListAdapter historySearchlistAdapter;
	private RelativeLayout cleanButton;
	private EditTextWithDelete searchEdit;
	private AppContext ac;
	/**
	 * Persisted history model; the handler uses its size to decide visibility, and saveHistory
	 * adds to it before writing it back.
	 */
	private SearchTextList sTextList = new SearchTextList();
	/**
	 * History entries shown in the list, loaded separately from sTextList; the history click
	 * handler indexes into it by list position.
	 */
	private List<SearchText> searchs = new ArrayList<SearchText>();
	private TextView line;//有历史记录时显示的分隔线
	/**
	 * Keyword of the current search, set by each click path before saveHistory's thread reads it.
	 */
	private String searchText;
	/**
	 * Fixed labels for the hot grid; the grid click reads this same array by position, so position
	 * n always maps to the label the adapter drew at n.
	 */
	private String [] hotSearch = {"java","思想","毛邓","android","ios","毛邓","android","ios"};
	private ImageView backImage;
	private TextView searchClickText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.search_action_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		// The search box, text button and back image live in the custom action bar view, not in
		// the content layout, so they are looked up through getCustomView().
		searchEdit = (EditTextWithDelete) getActionBar().getCustomView().findViewById(R.id.search_edit);
		searchClickText = (TextView) getActionBar().getCustomView().findViewById(R.id.search_click_text);
		searchClickText.setOnClickListener(this);
		backImage = (ImageView) getActionBar().getCustomView().findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action triggers a search; returning false below leaves the
				// key event to the default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					searchText = searchEdit.getText().toString();
					if(StringUtils.isEmpty(searchText)){
						UIHelper.ToastMessage(Search.this, "请输入书名");
					}else{
						saveHistory();
						UIHelper.showSearchList(Search.this,searchText);
						// The screen is closed after launching the results, so going back from the
						// results skips it.
						finish();
					}
				}
				return false;
			}
		});
		if (actionBar != null) {
			actionBar.setTitle("");
		}
		ac = (AppContext) getApplication();
		hotSearchGrid = (GridView) findViewById(R.id.hot_search_grid);
		historySearchList = (ListView) findViewById(R.id.history_search_list);
		hGridAdapter = new HotSearchGridAdapter(this, hotSearch);
		hotSearchGrid.setAdapter(hGridAdapter);
		cleanButton = (RelativeLayout) findViewById(R.id.clean_history);
		cleanButton.setOnClickListener(this);
		line = (TextView) findViewById(R.id.line);
		// Fills the history asynchronously; the list and clean button update only when the handler
		// gets message 0.
		getHistory();
		
		hotSearchGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the typed and history paths, a hot-item search does not call finish(), so
				// this screen stays under the results.
				searchText = hotSearch[position];
				saveHistory();
				UIHelper.showSearchList(Search.this,searchText);
			}
		});
		historySearchList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					searchText = searchs.get(position).getSearchKey();
					saveHistory();
					UIHelper.showSearchList(Search.this,searchText);
					finish();
			}
		});
	}

	/**点击事件：清空历史搜索、返回、搜索*/
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clean_history: {

			AlertDialog clearDialog = new AlertDialog.Builder(this).setTitle("信息说明").setMessage("确定清空历史搜索?").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							try {
								// Erases the stored list under the same key that getHistory reads,
								// then reloads it so the handler sees size 0 and hides the clean
								// button and line.
								ac.clearSearchTextList("searchTextList");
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
			break;
		}
		case R.id.back_image:
			finish();
			break;
		case R.id.search_click_text:
			searchText = searchEdit.getText().toString();
			if(StringUtils.isEmpty(searchText)){
				UIHelper.ToastMessage(this, "请输入书名");
			}else{
				saveHistory();
				UIHelper.showSearchList(this,searchText);
				finish();
			}
			break;
		}
	}
	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs on the
	 * UI thread even though getHistory posts from a worker.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// When getHistory throws, msg.what keeps its default of 0, so this branch still runs
			// with whatever lists the fields hold at that moment.
			if(sTextList.getSearchs().size() == 0){
				cleanButton.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}else{
				cleanButton.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			} 
			// reverse works in place, so the adapter receives the searchs object itself, flipped
			// to newest-first.
			historySearchlistAdapter = new HistorySearchListAdapter(Search.this, reverse(searchs));
			historySearchList.setAdapter(historySearchlistAdapter);
			historySearchlistAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		};
	};
	
	private void saveHistory(){
		new Thread(){
			public void run() {
				SearchText s = new SearchText();
				s.setSearchKey(searchText);
				sTextList.getSearchs().add(s);
				// Removes an earlier entry that has the same key as a later one, so the newest
				// copy stays last: stored [a,b] plus new "a" gives [a,b,a]; at i=2 the "a" at 0 is
				// removed, leaving [b,a].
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
					// Persists the whole deduplicated list under "searchTextList", the key that
					// getHistory and the clear action also use.
					ac.saveSearchText(sTextList, "searchTextList");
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
					// The history is read twice: once as the model for sTextList, and once for the
					// list that the adapter displays.
					sTextList = ac.getHistorySearchText(10, "searchTextList");
					searchs = ac.getHistorySearchText(10, "searchTextList").getSearchs();
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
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
	
	
	/**将历史搜索按时间由近至远排序*/
	public List<SearchText> reverse(List<SearchText> searchs){
		
		// Reverses the caller's list in place and returns that same object; oldest-first storage
		// becomes newest-first display.
		Collections.reverse(searchs);
		return searchs;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the page and session counters for Umeng analytics under the name "Search";
		// onPause ends them with the same name.
		MobclickAgent.onPageStart("Search");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Search");
		MobclickAgent.onPause(this);
	}
}
