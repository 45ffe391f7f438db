/*
 * Lists the friend requests for the logged-in account's current member. getNewFriends shows a
 * progress dialog and queries the relations with status filter "0" on a background thread. A
 * Handler on the UI thread then binds them to NewFriendListAdapter, shows a toast when there are
 * none, or shows the AppException. The dialog is closed after every outcome, and again in
 * onDestroy.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ListView;

import com.selsatec.adapter.NewFriendListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.FriendRelationList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 新的朋友：收到和发出的好友请求，可接受或拒绝
 */
public class NewFriend extends BaseActivity {

	private ListView newFriendList;
	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("新的朋友");
		ac = (AppContext) getApplication();
		newFriendList = (ListView) findViewById(R.id.new_friend_list);
		getNewFriends();
	}

	/**
	 * what 1 carries a non-empty FriendRelationList, 0 means null or empty, and -1 carries the
	 * exception.
	 */
	private void getNewFriends() {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The adapter receives the returned relations unfiltered.
					newFriendList.setAdapter(new NewFriendListAdapter(NewFriend.this,
							((FriendRelationList) msg.obj).getFriendRelations()));
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(NewFriend.this, "没有好友请求");
				} else {
					((AppException) msg.obj).makeToast(NewFriend.this);
				}
				// Runs after every branch, so the dialog never stays open once a result arrives.
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Passes status filter "0", where FriendActivity passes "1"; the uid and
					// member come from AppContext rather than from the Intent.
					FriendRelationList list = ac.queryFriends(ac.getLoginUid(),
							ac.getCurMember().getMemberid(), "0", true);
					if (list.getFriendRelations() != null && list.getFriendRelations().size() > 0) {
						msg.what = 1;
						msg.obj = list;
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
		MobclickAgent.onPageStart("NewFriend");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewFriend");
		MobclickAgent.onPause(this);
	}
}
