/*
 * Shows per-member read counts for one account. getCountList is called with the "uid" and
 * "memberId" extras; it shows a progress dialog and fetches the statistics on a background thread.
 * The worker stores the list in the counts field and signals what 1. The Handler then binds counts
 * to ReadStatisticsCountListAdapter, shows a toast when nothing came back, or shows the
 * AppException. The counts field is thus shared: the worker writes it and the Handler reads it
 * after the message arrives.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ListView;

import com.selsatec.adapter.ReadStatisticsCountListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.StatisticsCountList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读统计：一个账号各成员本月、本年、全部已读的图书数，单击数字查看那些书
 */
public class ReadStat extends BaseActivity {

	private AppContext ac;
	private ListView countListView;
	/**
	 * Starts empty and is replaced, not filled, by the worker; the adapter is built from it only
	 * on what 1.
	 */
	private List<StatisticsCountList.StatisticsCount> counts = new ArrayList<StatisticsCountList.StatisticsCount>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_read_list);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("阅读统计");

		ac = (AppContext) getApplication();
		countListView = (ListView) findViewById(R.id.readbooklist);
		getCountList(getIntent().getStringExtra("uid"), getIntent().getStringExtra("memberId"));
	}

	private void getCountList(final String uid, final String memberId) {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is closed before branching, so it ends for every outcome.
				UIHelper.stopProgressDialog();
				if (msg.what == 1) {
					// Reads the counts assigned by the worker before it called sendMessage.
					countListView.setAdapter(new ReadStatisticsCountListAdapter(ReadStat.this, counts));
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ReadStat.this, "没有统计数据");
				} else {
					((AppException) msg.obj).makeToast(ReadStat.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					StatisticsCountList list = ac.getStatisticsBookStatusCount(uid, memberId, true);
					// A null list, a null inner list and an empty list all become what 0.
					if (list != null && list.getsList() != null && list.getsList().size() > 0) {
						counts = list.getsList();
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					// what -1 with the exception in obj lets the Handler show its toast.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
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
		MobclickAgent.onPageStart("ReadStat");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReadStat");
		MobclickAgent.onPause(this);
	}
}
