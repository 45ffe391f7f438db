/*
 * Shows a list of rank types fetched with the fixed kind "2" and an optional filter string. The
 * list is loaded on a worker thread and handed to a Handler that rebuilds the adapter and ends the
 * progress dialog on the main thread. The starting filter comes from the arguments. A filter
 * broadcast replaces it with an extra keyed by the current member and triggers a new fetch. The
 * receiver is registered in onAttach and unregistered in onDestroy. rankList is shared between the
 * worker thread and the Handler.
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

public class RecommendRankListFragment extends Fragment
{	
	private static final String ARG_POSITION = "type";
	/**
	 * Arguments key for the starting rank filter.
	 */
	private static final String FAVORITE_RANK = "RANK";
	private String type;
	private Context context;
	private AppContext ac;
	private ReceiveBroadCast receiveBroadCast;
	private 	 RankTypeListAdapter netRankListAdapter;
	private ListView list;//榜单列表
	
	/**
	 * Filter sent with each fetch; when StringUtils.isEmpty judges it empty, "" is sent instead.
	 */
	private String ranks ;
	private List<RankTypeList.RankType> rankList=new ArrayList<>();
	
	
	public static RecommendRankListFragment newInstance(String type, String ranks){
		RecommendRankListFragment f = new RecommendRankListFragment();
		Bundle bundle = new Bundle();  
		bundle.putString(ARG_POSITION, type);
		bundle.putString(FAVORITE_RANK, ranks);
		f.setArguments(bundle);  //向Fragment传递参数  
		return f;
	}
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // The cast requires the application to be an AppContext.
        ac = (AppContext) getActivity().getApplication();
        type = getArguments().getString(ARG_POSITION);
        ranks = getArguments().getString(FAVORITE_RANK);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Captured before the first fetch, because the Handler uses it for the adapter and the
		// error toast.
		context = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_net_rank_type, container, false);
		list = (ListView) rootView.findViewById(R.id.net_rank_type_list);
		// The list stays empty until the worker posts its result.
		getNetRankType();
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// 注册广播接收者 
		receiveBroadCast = new ReceiveBroadCast();
        // 2.动态注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction(RankFilter.RANKFILTER);
        activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}
	private void getNetRankType() {
		// Built on the main thread, since both callers run there, so it can update the list.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
					// The adapter is rebuilt for all outcomes, so an empty or failed fetch shows
					// an empty list.
					netRankListAdapter = new RankTypeListAdapter(context, rankList);
					list.setAdapter(netRankListAdapter);
					netRankListAdapter.notifyDataSetChanged();
					// The cast on obj holds because only the -1 path sets it, always to an
					// AppException.
					if (msg.what == -1)
						((AppException) msg.obj).makeToast(context);
					// The progress dialog is stopped whatever the outcome.
					UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					// A new empty list replaces the field before the fetch (the adapter keeps the
					// old one), and on an empty or failed result it stays empty, so the screen
					// shows no ranks.
					rankList = new ArrayList<>();
					RankTypeList rtl = ac.getRankBooks("2",StringUtils.isEmpty(ranks)?"":ranks,true);
					// For example, five ranks give what 1 with that list; a null result or zero
					// ranks give what 0.
					if (rtl != null && rtl.getRankList().size() > 0) {
						msg.what = 1;
						rankList=rtl.getRankList();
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
		// Unregisters from the activity used in onAttach, but at destroy time rather than detach.
		getActivity().unregisterReceiver(receiveBroadCast);//注销广播
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Starts the page timing that onPause ends under the same name.
		MobclickAgent.onPageStart("RecommendRankListFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecommendRankListFragment");
	}
	/**
	 * 接受广播
	 */
	class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals(RankFilter.RANKFILTER)){
				// The extra name ends in the current member id, so a broadcast without that exact
				// key sets ranks to null before the refetch.
				ranks = intent.getStringExtra("rank_filter_key"+ac.getCurMember().getMemberid());
				getNetRankType();
			}
			
		}
	}
}
