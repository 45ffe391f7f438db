/*
 * Shows the current library's collection statistics. getAllData sets the action bar title and
 * loads the category stats on a worker thread. Their Handler then starts the month and year
 * buy-stat load, so the two requests run in that order. The 藏书总量 entry fills the count text, and
 * the three summary entries are removed before the remaining categories fill homeList. Swipe
 * refresh and broadcasts from five other screens rerun getAllData, and tapping a row or a summary
 * panel opens the library screen for the current member with that label.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.adapter.HomeListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.LibStatList;
import com.selsatec.bean.LibStatList.LibStat;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.widget.UnityList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 藏书概览
 * *****************************************************************************
 */
public class UserHome extends BaseActivity implements View.OnClickListener {

	private AppContext ac;
	private ListView homeList;
	private HomeListAdapter homeListAdapter;
	/**
	 * These are the category rows shown in homeList. After the handler strips the summary labels,
	 * index i matches list row i, and the item click relies on that.
	 */
	private List<LibStat> cateStats = new ArrayList<LibStat>();
	/**
	 * This is assigned on getBuyStat's worker thread before its message is sent, then read by that
	 * handler to fill the month and year texts.
	 */
	private List<LibStat> buyStats = new ArrayList<LibStat>();
	private ActionBar actionBar;
	private TextView bookCountText, monthText,
			yearText;
	private LinearLayout bookCountLinear, monthLinear,
			yearLinear;
	private SwipeRefreshLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ac = (AppContext) getApplication();
		homeList = (ListView) findViewById(R.id.home_list);
		homeList.setFocusable(false);
		bookCountText = (TextView) findViewById(R.id.book_count_text);
		monthText = (TextView) findViewById(R.id.month_text);
		yearText = (TextView) findViewById(R.id.year_text);
		bookCountLinear = (LinearLayout) findViewById(R.id.book_count_linear);
		bookCountLinear.setOnClickListener(this);
		monthLinear = (LinearLayout) findViewById(R.id.month_linear);
		monthLinear.setOnClickListener(this);
		yearLinear = (LinearLayout) findViewById(R.id.year_linear);
		yearLinear.setOnClickListener(this);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getAllData();
			}
		});
		// The first load happens here; swipe refresh and the broadcast receiver call the same
		// method later.
		getAllData();
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Opens the library filtered by the clicked row's label, using the current
				// member's uid, memberid and name.
				UIHelper.showLibrary(UserHome.this, "总藏书", ac.getCurMember()
						.getUid(),
						ac.getCurMember().getMemberid(), ac.getCurMember()
								.getName(), cateStats.get(i).getLabel());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered once, at the first start: onDestroy unregisters it.
		if (receiveBroadCast != null) return;
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Library.LIBRARY);
		filter.addAction(BookScan.BOOKSCAN);
		filter.addAction(MemberManager.MEMBERMANAGER);
		filter.addAction(BookDetail.BOOKDETAIL);
		filter.addAction(BookCategory.BOOKCATEGORY);
		registerReceiver(receiveBroadCast, filter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.book_count_linear:
			// All three panels open the same screen; only the last argument changes, to the fixed
			// label 总藏书, 本月入库 or 本年入库.
			UIHelper.showLibrary(this, "总藏书", ac.getCurMember().getUid(), ac
					.getCurMember().getMemberid(), ac.getCurMember().getName(),
					"总藏书");
			break;
		case R.id.month_linear:
			UIHelper.showLibrary(this, "总藏书", ac.getCurMember().getUid(), ac
					.getCurMember().getMemberid(), ac.getCurMember().getName(),
					"本月入库");
			break;
		case R.id.year_linear:
			UIHelper.showLibrary(this, "总藏书", ac.getCurMember().getUid(), ac
					.getCurMember().getMemberid(), ac.getCurMember().getName(),
					"本年入库");
			break;
		}
	}

	private void getAllData() {
		actionBar.setTitle(ac.getLoginInfo().getLibName() + "—总藏书");
		// Category stats are requested with an empty memberid, while getBuyStat later passes the
		// current member's memberid.
		getCateStat(ac.getLoginUid(), "", true);
	}

	private void getCateStat(final String uid, final String memberid,
			final boolean refresh) {
		// The spinner shown here is hidden only at the end of this method's handler.
		swipeLayout.setRefreshing(true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// An answered load's list replaces cateStats here, on the UI thread.
				if (msg.what != -1)
					cateStats = (List<LibStat>) msg.obj;
				// Buy stats are fetched after every category answer, including a failed one.
				getBuyStat(ac.getLoginUid(), ac.getCurMember().getMemberid(),
						true);
				// On failure (what -1), cateStats still holds the previous list, which is already
				// stripped of 藏书总量, so the count text keeps its old value.
				for (LibStat stat : cateStats) {
					if (stat.getLabel().equals("藏书总量"))
						bookCountText.setText(stat.getValue());
				}
				// Any label that is a substring of this string is removed. The loop runs backwards
				// so removals do not shift unvisited items. Example: [藏书总量, 小说, 本月入库] removes
				// index 2, keeps 1 and removes 0, leaving [小说].
				String str = "藏书总量,本月入库,本年入库";
				for (int i = cateStats.size() - 1; i >= 0; i--) {
					if (str.contains(cateStats.get(i).getLabel()))
						cateStats.remove(i);
				}
				homeListAdapter = new HomeListAdapter(UserHome.this, cateStats);
				homeList.setAdapter(homeListAdapter);
				homeListAdapter.notifyDataSetChanged();
				UnityList.setListViewHeight(homeList);
				// Both an empty answer (what 0) and an error (what -1) show this toast.
				if (msg.what != 1) {
					UIHelper.ToastMessage(UserHome.this, "没有获取到数据");
				}
				swipeLayout.setRefreshing(false);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					LibStatList libStatList = ac.getCateStat(uid, memberid,
							refresh);
					// A null list or an empty list becomes a new empty list with what 0, so the
					// handler clears the rows instead of keeping the old ones.
					if (libStatList != null
							&& libStatList.getLibStats().size() > 0) {
						msg.obj = libStatList.getLibStats();
						msg.what = 1;
					} else {
						msg.obj = new ArrayList<LibStat>();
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

	private void getBuyStat(final String uid, final String memberid,
			final boolean refresh) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// After a failed load, buyStats keeps its previous contents and the texts are set
				// again from them. An empty answer changes neither text.
				for (LibStat stat : buyStats) {
					if (stat.getLabel().equals("本月入库"))
						monthText.setText(stat.getValue());
					else if (stat.getLabel().equals("本年入库"))
						yearText.setText(stat.getValue());
				}
				if (msg.what != 1) {
					UIHelper.ToastMessage(UserHome.this, "没有获取到年月入库的统计数据");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					LibStatList libStatList = ac.getBuyStat(uid, memberid,
							refresh);
					if (libStatList != null
							&& libStatList.getLibStats().size() > 0) {
						buyStats = libStatList.getLibStats();
						msg.what = 1;
					} else {
						buyStats = new ArrayList<LibStat>();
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
		int item_id = item.getItemId();
		switch (item_id) {
		case android.R.id.home:
			finish();
			break;
		}
		// Always reports the item as handled and never calls the superclass.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserHome");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserHome");
		MobclickAgent.onPause(this);

	}


	private ReceiveBroadCast receiveBroadCast;

	/**
	 * Listens for the five actions added to the filter in onStart; each one reloads every
	 * statistic through getAllData.
	 */
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		// 这里重写了onReceive
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Library.LIBRARY)) {
				getAllData();
			} else if (intent.getAction().equals(BookScan.BOOKSCAN)) {
				getAllData();
			} else if (intent.getAction().equals(MemberManager.MEMBERMANAGER)) {
				getAllData();
			} else if (intent.getAction().equals(BookDetail.BOOKDETAIL)) {
				getAllData();
			} else if (intent.getAction().equals(BookCategory.BOOKCATEGORY)) {
				getAllData();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiveBroadCast);
		UIHelper.stopProgressDialog();
	}

}
