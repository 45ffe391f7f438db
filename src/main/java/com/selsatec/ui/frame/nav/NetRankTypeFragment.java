/*
 * Loads rank-type entries with request type "0" and the current rank filter, shows them in a list,
 * and loads again when a rank-filter broadcast arrives. The filter comes first from the fragment
 * arguments and later from the broadcast extra keyed with the current member id. Each load runs on
 * a new thread that replaces rankList, then a main-thread Handler builds a new adapter over it,
 * toasts an AppException if one was thrown and closes the progress dialog. The receiver is
 * registered in onAttach and unregistered in onDestroy.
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

import com.selsatec.adapter.RankTypeListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.RankTypeList;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.RankFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络榜单类型
 */
public class NetRankTypeFragment extends Fragment {
	private static final String ARG_POSITION = "type";
	/**
	 * Argument key for the initial rank filter string.
	 */
	private static final String FAVORITE_RANK = "RANK";
	private AppContext ac;
	private String type;
	private ListView list;
	private RankTypeListAdapter netRankListAdapter;
	/**
	 * Begins empty and is reset to a new empty list before each fetch, so the handler never builds
	 * an adapter over null.
	 */
	private List<RankTypeList.RankType> rankList = new ArrayList<RankTypeList.RankType>();
	private Context context;
	/**
	 * Filter passed to getRankBooks; a value StringUtils.isEmpty reports as empty is sent as "".
	 */
	private String ranks;
	private ReceiveBroadCast receiveBroadCast;

	public static NetRankTypeFragment newInstance(String type, String ranks) {
		NetRankTypeFragment fragment = new NetRankTypeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_POSITION, type);
		args.putString(FAVORITE_RANK, ranks);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = (AppContext) getActivity().getApplication();
		this.type = getArguments().getString(ARG_POSITION);
		this.ranks = getArguments().getString(FAVORITE_RANK);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the handler, which needs it to build the adapter and show toasts.
		context = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_net_rank_type,
				container, false);
		list = (ListView) rootView.findViewById(R.id.net_rank_type_list);
		// The list is fetched again each time the view is created.
		getNetRankType();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RankFilter.RANKFILTER);
		// The receiver belongs to the activity and must be unregistered against it, which
		// onDestroy does.
		activity.registerReceiver(receiveBroadCast, intentFilter);
		super.onAttach(activity);
	}

	private void getNetRankType() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				netRankListAdapter = new RankTypeListAdapter(context, rankList);
				list.setAdapter(netRankListAdapter);
				netRankListAdapter.notifyDataSetChanged();
				// what is -1 only from the catch block, which always puts the AppException in obj.
				if (msg.what == -1)
					((AppException) msg.obj).makeToast(context);
				UIHelper.stopProgressDialog();
			}

		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					// A new empty list replaces the field before the fetch; the list the adapter
					// shows stays as it is until the handler builds a new adapter.
					rankList = new ArrayList<RankTypeList.RankType>();
					// "0" is the request type for this list; the filter is sent as "" when ranks
					// is empty.
					RankTypeList localRankTypeList = ac.getRankBooks("0",
							StringUtils.isEmpty(ranks) ? "" : ranks, true);
					if (localRankTypeList != null
							&& localRankTypeList.getRankList().size() > 0) {
						msg.what = 1;
						rankList = localRankTypeList.getRankList();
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
	public void onDestroy() {
		// Pairs with the registration in onAttach.
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page timing; onPause ends it under the same name.
		MobclickAgent.onPageStart("NetRankTypeFragment");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NetRankTypeFragment");
	}
	
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(RankFilter.RANKFILTER)) {
				// Builds the key from "rank_filter_key" plus the member id, for example
				// "rank_filter_key7" for member 7; without that extra, ranks becomes null.
				ranks = intent.getStringExtra("rank_filter_key"
						+ ac.getCurMember().getMemberid());
				getNetRankType();
			}
		}

	}
}
