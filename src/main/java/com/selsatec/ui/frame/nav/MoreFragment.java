/*
 * An Activity, despite its name, that lists eight account and app functions and opens the matching
 * screen when a row is tapped. The tapped row's position selects the switch case, so functionNames
 * and the cases must keep the same order. The action bar's up button finishes the activity, and
 * the last entry asks for confirmation before logging out. Analytics page timing starts in
 * onResume and ends in onPause.
 */
package com.selsatec.ui.frame.nav;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsatec.adapter.MoreListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.R;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.ForgetPassWord;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class MoreFragment extends BaseActivity {
	private AppContext ac;
	private MoreListAdapter mListAdapter;
	private ListView moreList;
	/**
	 * The index of each name is the case number handled in itemClickListener; adding, removing or
	 * reordering names means changing the switch to match.
	 */
	private String[] functionNames = { "图书馆信息", "成员管理", "系统设置", "新手指引",
			"关于我们", "用户反馈", "修改密码", "退出当前账号", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more);
		ActionBar actionBar = getActionBar();
		// Shows the up arrow, whose click arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("更多");
		ac = (AppContext) this.getApplication();
		moreList = (ListView) this.findViewById(R.id.more_list);
		mListAdapter = new MoreListAdapter(this, functionNames);
		moreList.setAdapter(mListAdapter);
		moreList.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case android.R.id.home:
			this.finish();
			break;
		}
		// Returns true for every item, so menu selections never reach the superclass.
		return true;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the first name in functionNames, position 7 the last.
			switch (position) {
			case 0:
				// Hands over the stored login info for editing.
				UIHelper.showUpdateUserInfo(MoreFragment.this,
						ac.getLoginInfo());
				break;
			case 1:
				// The second argument names this screen as the caller.
				UIHelper.showMemberManager(MoreFragment.this, "MoreFragment");
				break;
			case 2:
				UIHelper.showSetting(MoreFragment.this);
				break;
			case 3:
				UIHelper.showWebActivity(MoreFragment.this,
						"http://www.bookapp.example/help", "新手指引");
				break;
			case 4:
				UIHelper.showAbout(MoreFragment.this);
				break;
			case 5:
				// Opens the feedback library's own feedback screen.
				FeedbackAgent agent = new FeedbackAgent(MoreFragment.this);
				agent.startFeedbackActivity();
				break;
			case 6:
				Intent intent = new Intent(MoreFragment.this,
						ForgetPassWord.class);
				// Marks this screen as the caller of the password screen.
				intent.putExtra("from", "more");
				startActivity(intent);
				break;
			case 7:
				// Only the positive button logs out; both buttons dismiss the dialog.
				AlertDialog loginOutalert = new AlertDialog.Builder(
						MoreFragment.this).setTitle("温馨提示")
						.setMessage("确定退出尔雅读书?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								UIHelper.loginOrLogout(MoreFragment.this);
								arg0.dismiss();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}).create();
				loginOutalert.show();
				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics timing for this page; onPause ends it under the same name.
		MobclickAgent.onPageStart("MoreFragment");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoreFragment");
	}
}
