/*
 * Loads per-member read-book counts for the logged-in account on a background thread and shows
 * them in a list. The worker thread replaces the shared counts field, and a Handler on the UI
 * thread then sets a new adapter built from it. A receiver registered in onAttach reloads the
 * counts whenever the BookDetail broadcast arrives, and it is unregistered in onDestroy.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selsatec.adapter.ReadStatisticsCountListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.StatisticsCountList;
import com.selsatec.ui.BookDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计：账号各成员本月、本年、全部已读的图书数
 */
public class ReadStatisticsListFragment extends Fragment {

	private static final String ARG_POSITION = "type";
	private String type;
	private AppContext ac;
	private ListView countListView;
	private List<StatisticsCountList.StatisticsCount> counts = new ArrayList<StatisticsCountList.StatisticsCount>();
	private ReceiveBroadCast receiveBroadCast;

	public static ReadStatisticsListFragment newInstance(String type) {
		ReadStatisticsListFragment fragment = new ReadStatisticsListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_POSITION, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = (AppContext) getActivity().getApplication();
		// Requires arguments, so instances should come from newInstance.
		type = getArguments().getString(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_read_list, container, false);
		countListView = (ListView) rootView.findViewById(R.id.readbooklist);
		// Runs on every view creation, using the member that is current at that moment.
		getCountList(ac.getLoginUid(), ac.getCurMember().getMemberid());
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// 读书状态改变后重新统计
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BookDetail.BOOKDETAIL);
		// Registered on the activity, so it stays active across view recreation until onDestroy
		// unregisters it.
		activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}

	private void getCountList(final String userId, final String memberId) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every outcome. After an AppException, counts keeps its previous list;
				// an empty or missing result shows an empty list.
				countListView.setAdapter(new ReadStatisticsCountListAdapter(getActivity(), counts));
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					StatisticsCountList list = ac.getStatisticsBookStatusCount(userId, memberId, true);
					// A null result, a null list and zero entries are all treated as no data.
					if (list != null && list.getsList() != null && list.getsList().size() > 0) {
						counts = list.getsList();
						msg.what = 1;
					} else {
						counts = new ArrayList<StatisticsCountList.StatisticsCount>();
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
	public void onDestroy() {
		// getActivity() is still set here because the fragment has not detached yet; this pairs
		// with the registration in onAttach.
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReadStatisticsListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReadStatisticsListFragment");
	}

	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BookDetail.BOOKDETAIL)) {
				// Reads the uid and member again, so a member switch made since creation is picked
				// up.
				getCountList(ac.getLoginUid(), ac.getCurMember().getMemberid());
			}
		}
	}
}
