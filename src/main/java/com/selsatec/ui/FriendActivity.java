/*
 * Lists a member's relations whose status is "1", split into two lists: public libraries the
 * member follows, and ordinary friends. getFriends queries the relations on a background thread
 * and posts them to a Handler. The Handler sorts each relation by whether the other side is
 * public, then binds PublicListAdapter and FriendListAdapter. The account uid and memberId come
 * from the launching Intent and are passed on to both adapters.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ListView;

import com.selsatec.adapter.FriendListAdapter;
import com.selsatec.adapter.PublicListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.FriendRelationList;
import com.selsatec.bean.FriendRelationList.FriendRelation;
import com.selsatec.bean.MemberList.Member;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员的好友和关注的公共图书馆
 */
public class FriendActivity extends BaseActivity {

	/**
	 * Shows the relations whose counterpart has isPublic equal to "1".
	 */
	private ListView publicList;
	private ListView lvUsers;
	private AppContext ac;
	/**
	 * Account and member whose relations are shown; both are read from the Intent.
	 */
	private String uid;
	private String memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("好友");
		ac = (AppContext) getApplication();
		uid = getIntent().getStringExtra("uid");
		memberId = getIntent().getStringExtra("memberId");
		publicList = (ListView) findViewById(R.id.common_list);
		lvUsers = (ListView) findViewById(R.id.lvUsers);
		getFriends();
	}

	private void getFriends() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 1 carries a non-empty FriendRelationList, 0 means there is none, and -1
				// carries an AppException.
				if (msg.what == 1) {
					List<FriendRelation> publicRelations = new ArrayList<FriendRelation>();
					List<FriendRelation> friendRelations = new ArrayList<FriendRelation>();
					for (FriendRelation relation : ((FriendRelationList) msg.obj).getFriendRelations()) {
						// Only relations with status "1" are kept; any other returned status is
						// skipped.
						if (!"1".equals(relation.getStatus()))
							continue;
						//按对方是否公共图书馆分开
						Member other = memberId.equals(relation.getSrcMember().getMemberid())
								? relation.getTgtMember() : relation.getSrcMember();
						// other is whichever side's memberid differs from memberId. For example,
						// with memberId A, source A and target B, B's isPublic decides the list.
						if ("1".equals(other.getIsPublic()))
							publicRelations.add(relation);
						else
							friendRelations.add(relation);
					}
					// Both adapters are built fresh from the partitions; a partition with no
					// entries gives an empty list.
					publicList.setAdapter(new PublicListAdapter(FriendActivity.this, memberId, publicRelations));
					lvUsers.setAdapter(new FriendListAdapter(FriendActivity.this, friendRelations, uid, memberId));
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(FriendActivity.this, "没有朋友");
				} else {
					((AppException) msg.obj).makeToast(FriendActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The "1" status filter here matches the status kept by the Handler.
					FriendRelationList list = ac.queryFriends(uid, memberId, "1", true);
					// A null or empty relation list is reported as what 0, so the Handler shows
					// the "no friends" toast instead of binding empty adapters.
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FriendActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendActivity");
		MobclickAgent.onPause(this);
	}
}
