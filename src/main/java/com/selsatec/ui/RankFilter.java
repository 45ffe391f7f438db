/*
 * A settings screen for choosing which rank lists to show. The choices are split into three
 * checkbox lists by rank source. onCreate loads the member's last saved selection into
 * rankCheckStatus, then getRankTypes fetches every rank type on a worker thread and sorts them
 * into netRanks, eryaRanks and tuijianRanks. The handler then builds the adapters and re-checks
 * saved rows. Row clicks update both the adapter's per-position state and rankCheckStatus. The
 * confirm action requires at least one checked row per list, saves the checked ids as a comma
 * string, broadcasts them and closes.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsatec.adapter.RankFilterListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.RankTypeList;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 排行榜过滤界面
 */
public class RankFilter extends BaseActivity {

	private AppContext ac;
	private ListView lvNetRank;
	private ListView lvEryaRank;
	private ListView lvTuiJianRank;
	/**
	 * 得到用户所有排行榜名称列表
	 */
	private List<RankTypeList.RankType> netRanks = new ArrayList<RankTypeList.RankType>();
	/**
	 * Rank types whose source is "1"; netRanks holds source "0" and tuijianRanks holds source "2".
	 */
	private List<RankTypeList.RankType> eryaRanks = new ArrayList<RankTypeList.RankType>();
	private List<RankTypeList.RankType> tuijianRanks = new ArrayList<RankTypeList.RankType>();
	/**
	 * Adapters stay null until a load succeeds; all three are assigned together in the handler.
	 */
	private RankFilterListAdapter netRankAdapter;
	private RankFilterListAdapter eryaRankAdapter;
	private RankFilterListAdapter tuijianRankAdapter;
	
	/**
	 * Selection keyed by trimmed rank id, true meaning checked. It keeps every id from the saved
	 * string, even ids shown in no list, plus every id toggled since.
	 */
	private Map<String, Boolean> rankCheckStatus;

	/**
	 * Id of the confirm menu item, matched in onOptionsItemSelected.
	 */
	private final int ACTION_SURE_ITEM = 1;
	
	/**
	 * Action of the broadcast sent on confirm, carrying the saved id string.
	 */
	public static String RANKFILTER = "com.selsatec.ui.RankFilter";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_filter);
		
		ActionBar actionBar = getActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);//显示返回
		actionBar.setDisplayShowHomeEnabled(false);//不显示图标
		
		ac = (AppContext) getApplication();
		// The property key ends with the member id, so each member keeps a separate selection; a
		// current member is required here.
		String tempContent = ac.getProperty("rank_filter_key" + ac.getCurMember().getMemberid()); //得到上次过滤的条件
		if (StringUtils.isEmpty(tempContent)) {
			// Default selection used when this member has nothing saved yet.
			tempContent = "1,2,3,10,11,21,22,23";
		}
		String[] lastSelected = tempContent.split(",");
		rankCheckStatus = new HashMap<String, Boolean>();

		for (String key : lastSelected) {
			// Trimming makes an entry such as " 2" match the id "2".
			rankCheckStatus.put(key.trim(), true);
		}
		
		initView();
		// Loads the list contents; nothing is shown or checked until the handler receives the
		// result.
		getRankTypes("","");
		
	}
	
	private void initView() {
		lvNetRank = (ListView) findViewById(R.id.lvNetRank);
		lvEryaRank = (ListView) findViewById(R.id.lvEryaRank);
		lvTuiJianRank = (ListView) findViewById(R.id.lvTuiJianRank);
		lvNetRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag is the adapter's ViewHolder. Each toggle is written by position to
				// the adapter and by rank id to rankCheckStatus, so the checkboxes and the saved
				// selection stay in step.
				RankFilterListAdapter.ViewHolder holder = (RankFilterListAdapter.ViewHolder) view.getTag();
				// 改变CheckBox的状态
				holder.checkBox.toggle(); 
				
				// 将CheckBox的选中情况记录下来
				netRankAdapter.getChecKStatus().put(position, holder.checkBox.isChecked()); 
				rankCheckStatus.put(netRanks.get(position).getRankId().trim(), holder.checkBox.isChecked());
			}
		});
		
		lvEryaRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RankFilterListAdapter.ViewHolder holder = (RankFilterListAdapter.ViewHolder) view.getTag();
				holder.checkBox.toggle(); 
				eryaRankAdapter.getChecKStatus().put(position, holder.checkBox.isChecked()); // 将CheckBox的选中情况记录下来
				rankCheckStatus.put(eryaRanks.get(position).getRankId().trim(), holder.checkBox.isChecked());
			}
		});
		
		lvTuiJianRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RankFilterListAdapter.ViewHolder holder = (RankFilterListAdapter.ViewHolder) view.getTag();
				// 改变CheckBox的状态
				holder.checkBox.toggle(); 
				// 将CheckBox的选中情况记录下来
				tuijianRankAdapter.getChecKStatus().put(position, holder.checkBox.isChecked()); 
				rankCheckStatus.put(tuijianRanks.get(position).getRankId().trim(), holder.checkBox.isChecked());
			}
		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ACTION_SURE_ITEM, 2, "確定").setIcon(R.drawable.ic_action_accept).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case ACTION_SURE_ITEM :	//确定
			// Before the load finishes there is nothing to validate, so confirm does nothing.
			if (netRankAdapter == null) {// 榜单还没有加载
				return true;
			}
			// The per-position map only holds rows that were restored or clicked, so a list passes
			// only if one of those rows is true.
			if (!netRankAdapter.getChecKStatus().values().contains(true)) {
				UIHelper.ToastMessage(RankFilter.this, "至少选择一个网络排行榜");
				return true;
			}
			
			if (!eryaRankAdapter.getChecKStatus().values().contains(true)) {
				UIHelper.ToastMessage(RankFilter.this, "至少选择一个尔雅排行榜");
				return true;
			}
			
			if (!tuijianRankAdapter.getChecKStatus().values().contains(true)) {
				UIHelper.ToastMessage(RankFilter.this, "至少选择一个推荐榜单");
				return true;
			}
			
			// Joins checked ids with a leading comma, then drops it: {"1"=true, "2"=false,
			// "3"=true} gives ",1,3" and then "1,3". HashMap order decides the id order.
			String rankIds = "";
			Set<String> ranks = rankCheckStatus.keySet();
			for (String rankId : ranks) {
				if (!StringUtils.isEmpty(rankId)) {
					if (rankCheckStatus.containsKey(rankId)
							&& rankCheckStatus.get(rankId)) {
						rankIds += "," + rankId;
					}
				}
			}
			
			if (!StringUtils.isEmpty(rankIds)) {
				rankIds = rankIds.substring(1);
			}
			// The same string is stored for next time and sent in the broadcast under the same
			// key.
			ac.setProperty("rank_filter_key" + ac.getCurMember().getMemberid(), rankIds);
			
			Intent dataIntent = new Intent();
			dataIntent.putExtra("rank_filter_key" + ac.getCurMember().getMemberid(), rankIds);
			dataIntent.setAction(RankFilter.RANKFILTER);
	        sendBroadcast(dataIntent);
	        
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 得到我的所有排行榜名称
	 */
	@SuppressLint("HandlerLeak")
	private void getRankTypes(final String rankSrc, final String rankIds) {

		// Created on the UI thread in onCreate, so handleMessage can touch the lists and adapters
		// the worker thread has filled.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					netRankAdapter = new RankFilterListAdapter(RankFilter.this, netRanks);
					eryaRankAdapter = new RankFilterListAdapter(RankFilter.this, eryaRanks);
					tuijianRankAdapter = new RankFilterListAdapter(RankFilter.this, tuijianRanks);
					
					lvNetRank.setAdapter(netRankAdapter);
					lvTuiJianRank.setAdapter(tuijianRankAdapter);
					lvEryaRank.setAdapter(eryaRankAdapter);
					
					// Restores checks by position; rows whose id is not a key keep the adapter's
					// default state.
					for (int i = 0; i < netRanks.size(); i++) {
						if (rankCheckStatus.containsKey(netRanks.get(i).getRankId())) {
							netRankAdapter.getChecKStatus().put(i, rankCheckStatus.get(netRanks.get(i).getRankId()));
						}
					}
					
					for (int i = 0; i < eryaRanks.size(); i++) {
						if (rankCheckStatus.containsKey(eryaRanks.get(i).getRankId())) {
							eryaRankAdapter.getChecKStatus().put(i, rankCheckStatus.get(eryaRanks.get(i).getRankId()));
						}
					}
					
					for (int i = 0; i < tuijianRanks.size(); i++) {
						if (rankCheckStatus.containsKey(tuijianRanks.get(i).getRankId())) {
							tuijianRankAdapter.getChecKStatus().put(i, rankCheckStatus.get(tuijianRanks.get(i).getRankId()));
						}
					}
					
					
					// Redraws rows so the restored check states appear.
					netRankAdapter.notifyDataSetChanged();
					eryaRankAdapter.notifyDataSetChanged();
					tuijianRankAdapter.notifyDataSetChanged();
					
				} else {
					// Covers both an empty result (0) and a failed call (-1).
					UIHelper.ToastMessage(RankFilter.this, "没有可选择的榜单");
				}
			};
		};
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					RankTypeList rankTypes = ac.getRankTypes(rankSrc, rankIds, false);
					// The lists are cleared only after the call returns. If it throws, they keep
					// their earlier contents.
					netRanks.clear();
					eryaRanks.clear();
					tuijianRanks.clear();
					
					if (rankTypes != null && rankTypes.getRankList().size() > 0) {
						msg.what = 1;
						for (RankTypeList.RankType rankType : rankTypes.getRankList()) {
							// Routes each rank by source "0", "1" or "2"; any other source is left
							// out of every list.
							if ("0".equals(rankType.getRankSrc())) {
								netRanks.add(rankType);
							} else if ("1".equals(rankType.getRankSrc())) {
								eryaRanks.add(rankType);
							} else if ("2".equals(rankType.getRankSrc())) {
								tuijianRanks.add(rankType);
							}
						}
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics, paired with the calls in onPause.
		MobclickAgent.onPageStart("RankFilter");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RankFilter");
		MobclickAgent.onPause(this);
	}

}
