package com.selsatec.ui.frame.nav;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selsatec.adapter.FindListAdapter;
import com.selsatec.adapter.FriendListAdapter;
import com.selsatec.adapter.NewFriendListAdapter;
import com.selsatec.adapter.PublicListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.FriendRelationList;
import com.selsatec.bean.FriendRelationList.FriendRelation;
import com.selsatec.bean.MemberList.Member;
import com.selsatec.bean.Result;
import com.selsatec.common.CyptoUtils;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.FindActivity;
import com.selsatec.ui.UserInfoActivity;
import com.selsatec.ui.uc.ListViewOnScroll;
import com.selsatec.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendFragment extends Fragment implements OnClickListener {

	private static final String KEY = "AES_KEY_PLACEHOLDER";
	private static final String LIBBASEURL = "http://library.example/library/";

	private List<FriendRelation> AllRelations = new ArrayList<FriendRelation>();
	private List<FriendRelation> publicRelations = new ArrayList<FriendRelation>();
	private List<FriendRelation> friendRelations = new ArrayList<FriendRelation>();
	private PublicListAdapter pListAdapter;
	private FriendListAdapter adapter;
	private Context context;
	private RelativeLayout newFriendRelavive;
	private ListView lvUsers;
	private ListViewOnScroll publicList;
	private ReceiveBroadCast receiveBroadCast;
	private View messageCountImage;
	private BadgeView badgeView;
	private Map<String, Integer> map;
	private SwipeRefreshLayout swipeLayout;
	private AppContext ac;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		context = getActivity();
		ac = (AppContext) getActivity().getApplication();
		View rootView = inflater
				.inflate(R.layout.fragment_friend, container, false);
		lvUsers = (ListView) rootView.findViewById(R.id.lvUsers);
		publicList = (ListViewOnScroll) rootView.findViewById(R.id.common_list);
		newFriendRelavive = (RelativeLayout) rootView
				.findViewById(R.id.new_friend_relavive);
		newFriendRelavive.setOnClickListener(this);
		messageCountImage = rootView.findViewById(R.id.message_count_image);
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		badgeView = new BadgeView(context, messageCountImage);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initData(true);
            }
        });
		
		initData(false);
		publicList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					String frommember = URLEncoder.encode(
							CyptoUtils.aesEncrypt(KEY, ac.getCurMember().getMemberid()), "utf-8");
					if(ac.getCurMember().getMemberid().equals(publicRelations.get(position).getSrcMember().getMemberid())){
						String member = URLEncoder.encode(CyptoUtils.aesEncrypt(KEY, 
								publicRelations.get(position).getTgtMember().getMemberid()), "utf-8");
						UIHelper.showWebActivity(context, LIBBASEURL+"?member="+member+"&frommember="+frommember, 
								publicRelations.get(position).getTgtMember().getName()+"的图书馆");
					}else{
						String member = URLEncoder.encode(CyptoUtils.aesEncrypt(KEY, 
								publicRelations.get(position).getSrcMember().getMemberid()), "utf-8");
						UIHelper.showWebActivity(context, LIBBASEURL+"?member="+member+"&frommember="+frommember, 
								publicRelations.get(position).getSrcMember().getName()+"的图书馆");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

		lvUsers.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Member member = null;
				if(ac.getCurMember().getMemberid().equals(friendRelations.get(position).getSrcMember().getMemberid())){
					member = friendRelations.get(position).getTgtMember();
				}else{
					member = friendRelations.get(position).getSrcMember();
				}
				Intent intent = new Intent(getActivity(),
						UserInfoActivity.class);
				intent.putExtra("member", member);
				getActivity().startActivity(intent);
			}
		});
		publicList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("当前公众号将被删除,是否确认？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								String srcMemberId = publicRelations.get(position).getSrcMember().getMemberid();
								if(ac.getCurMember().getMemberid().equals(srcMemberId)){
									deleteFriend(publicRelations, publicRelations.get(position).getTgtMember().getUid(), 
										publicRelations.get(position).getTgtMember().getMemberid(), position);
								}else{
									deleteFriend(publicRelations, publicRelations.get(position).getSrcMember().getUid(), 
											publicRelations.get(position).getSrcMember().getMemberid(), position);
								}
								arg0.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								arg0.dismiss();
							}
						});
				builder.create().show();
				return true;
			}
		});
		
		lvUsers.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("当前好友将被删除,是否确认？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								String srcMemberId = friendRelations.get(position).getSrcMember().getMemberid();
								if(ac.getCurMember().getMemberid().equals(srcMemberId)){
									deleteFriend(friendRelations, friendRelations.get(position).getTgtMember().getUid(), 
											friendRelations.get(position).getTgtMember().getMemberid(), position);
								}else{
									deleteFriend(friendRelations, friendRelations.get(position).getSrcMember().getUid(), 
											friendRelations.get(position).getSrcMember().getMemberid(), position);
								}
								arg0.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								arg0.dismiss();
							}
						});
				builder.create().show();
				return true;
			}
		});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NewFriendListAdapter.NEWFRIENDLISTADAPTER);
		filter.addAction(FindListAdapter.FINDLISTADAPTER);
		activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDetach();
	}

	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					NewFriendListAdapter.NEWFRIENDLISTADAPTER)) {
				initData(true);
			}else if(intent.getAction().equals(FindListAdapter.FINDLISTADAPTER)){
				initData(true);
			}
		}

	}

	private void initData(boolean isRefreash) {
		getFriends(isRefreash);
		queryMessageCount();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.new_friend_relavive:
			UIHelper.showNewFriend(context);
			break;
		}
	}

	private void getFriends(final boolean isRefreash) {
			swipeLayout.setRefreshing(true);
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 0) {
						publicRelations.clear();
						friendRelations.clear();
						for(FriendRelation friendRelation:AllRelations){
							if(friendRelation.getStatus().equals("1")){
								if(ac.getCurMember().getMemberid().equals(friendRelation.getSrcMember().getMemberid())){
									if(!StringUtils.isEmpty(friendRelation.getTgtMember().getIsPublic()) && "1".equals(friendRelation.getTgtMember().getIsPublic())){
										publicRelations.add(friendRelation);
									}else{
										friendRelations.add(friendRelation);
									}
								}else{
									if(!StringUtils.isEmpty(friendRelation.getSrcMember().getIsPublic()) && friendRelation.getSrcMember().getIsPublic().equals("1")){
										publicRelations.add(friendRelation);
									}else{
										friendRelations.add(friendRelation);
									}
								}	
							}
						}
						pListAdapter = new PublicListAdapter(context, ac.getCurMember().getMemberid(),
								publicRelations);
						publicList.setAdapter(pListAdapter);
						pListAdapter.notifyDataSetChanged();
						adapter = new FriendListAdapter(context, friendRelations, ac.getCurMember().getUid(),ac.getCurMember().getMemberid());
						lvUsers.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else if (msg.what == 1) {
						UIHelper.ToastMessage(context, "没有朋友");
					} else if (msg.what == -1) {
						((AppException) msg.obj).makeToast(context);
					}
					swipeLayout.setRefreshing(false);

				}
			};
			new Thread() {
				public void run() {
					FriendRelationList friendRelationList = null;
					Message msg = new Message();
					try {
						friendRelationList = ac.queryFriends(ac.getLoginUid(),
								ac.getCurMember().getMemberid(), "1", isRefreash);
						if (friendRelationList != null
								&& friendRelationList.getFriendRelations().size() > 0) {
							msg.what = 0;
							msg.obj = friendRelationList;
							AllRelations = friendRelationList
									.getFriendRelations();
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

	public void queryMessageCount() {
			swipeLayout.setRefreshing(true);
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 0) {
						if (!map.get("root").toString().equals("0")) {
							badgeView.setText(map.get("root").toString());
							badgeView.show();
						} else {
							badgeView.setVisibility(View.GONE);
						}
					}
					swipeLayout.setRefreshing(false);
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						map = ac.queryMessageCount(ac.getLoginUid(), ac.getCurMember().getMemberid());
						msg.what = 0;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
	}
	private void deleteFriend(final List<FriendRelation> list,final String tgtuid, final String tgtmemberid,
			final int position) {
		UIHelper.startProgressDialog(context);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null && ((Result) msg.obj).OK()) {
					list.remove(position);
					adapter.notifyDataSetChanged();
					pListAdapter.notifyDataSetChanged();
					UIHelper.ToastMessage(context, "删除成功");
				} else {
					UIHelper.ToastMessage(context, "删除失败");
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Result result = new Result();
				Message msg = new Message();
				try {
					result = ac.deleteFriend(ac.getLoginUid(),
							ac.getCurMember().getMemberid(), tgtuid, tgtmemberid);
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.friend_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_search:
			UIHelper.showSearch(context);
			break;
		case R.id.action_add:
			Intent intent = new Intent(getActivity(), FindActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FriendFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIHelper.stopProgressDialog();
	}

}
