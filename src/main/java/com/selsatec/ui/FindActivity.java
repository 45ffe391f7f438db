/*
 * Lists recommended public accounts for the current member. onCreate binds the views and calls
 * searchPublic, which queries the relations on a worker thread and stores the list in
 * publicRelations. The main-thread handler then keeps only entries whose target member is both
 * public and default-follow, and shows them through FindListAdapter. Tapping the search bar opens
 * SearchFriendList.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selsatec.adapter.FindListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.FriendRelationList;
import com.selsatec.bean.FriendRelationList.FriendRelation;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FindActivity extends BaseActivity{
	
	private ListView lvUsers;
	private LinearLayout searchbarLinear;

	private AppContext ac;
	private FindListAdapter findListAdapter;
	
	/**
	 * publicRelations holds the raw server list; defaultFollowRelations holds only the entries that
	 * pass the filter and backs the adapter.
	 */
	private List<FriendRelation> publicRelations = new ArrayList<FriendRelation>();
	private List<FriendRelation> defaultFollowRelations = new ArrayList<FriendRelation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		ac = (AppContext)getApplication();
		initView();
		lvUsers.setFocusable(false);
		// Starts the query as soon as the screen is created; the search-bar listener is attached
		// afterwards and does not depend on the result.
		searchPublic();
		searchbarLinear.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(FindActivity.this, SearchFriendList.class);
            	startActivity(intent);
            }
        });
	}

	private void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		lvUsers = (ListView) findViewById(R.id.lvUsers);
		searchbarLinear = (LinearLayout) findViewById(R.id.searchbar_linear);
	}
	
	/**
	 * Queries the relations for the login uid and the current member's id while a progress dialog
	 * shows. The Handler is created on the main thread, so the filtering and the adapter update
	 * run there.
	 */
	private void searchPublic(){
		// 显示loading
		UIHelper.startProgressDialog(this);

		// 处理请求结果
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 0 means a non-empty list arrived, 1 means an empty or null result and shows a
				// toast saying there are no recommended accounts, -1 toasts the error; the progress
				// dialog is closed in every case.
				if (msg.what == 0) {
					// Both flags are compared with the string "1"; an account that is public but
					// has isDefaultFollow "0" is dropped. If no entry passes, the list shows empty
					// with no toast.
					for (FriendRelation friendRelation : publicRelations) {
						if (friendRelation.getTgtMember().getIsPublic().equals("1")
								&& friendRelation.getTgtMember().getIsDefaultFollow().equals("1")) {
							defaultFollowRelations.add(friendRelation);
						}
					}
					// Each call builds a new adapter over defaultFollowRelations rather than
					// updating an old one.
					findListAdapter = new FindListAdapter(FindActivity.this, ac, defaultFollowRelations);
					lvUsers.setAdapter(findListAdapter);
					findListAdapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					UIHelper.ToastMessage(FindActivity.this, "没有推荐的公众号");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(FindActivity.this);
				}
				UIHelper.stopProgressDialog();
			}
		};

		// 发起请求
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					FriendRelationList friendRelationList = ac.queryPublicRelation(ac.getLoginUid(), ac.getCurMember().getMemberid(), true);
					// A null list and an empty list both lead to what 1.
					if (friendRelationList != null && friendRelationList.getFriendRelations().size() > 0) {
						msg.what = 0;
						msg.obj = friendRelationList;
						// Stored before sendMessage, so the handler's loop reads the new list.
						publicRelations = friendRelationList.getFriendRelations();
					} else {
						msg.what = 1;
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
		// Returns true for every item, so no menu selection is passed on.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog still open if the screen is destroyed before the query's
		// handler runs.
		UIHelper.stopProgressDialog();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindActivity");
		MobclickAgent.onPause(this);
	}
}
