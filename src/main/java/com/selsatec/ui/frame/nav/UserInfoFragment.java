/*
 * Shows the current member's profile screen: nickname, sex icon, round avatar, follow and friend
 * counts, and two four-row lists of counts whose rows open related screens. onCreateView binds the
 * views, builds the avatar display options and fills both lists with zero counts, then getUserInfo
 * fetches the real counts on a worker thread and passes the outcome to a Handler that refreshes
 * the views on the UI thread. A receiver registered in onAttach and removed in onDetach
 * reloads the avatar and counts when either of two member broadcasts arrives. The count maps and
 * the two count strings are written by the worker thread and read by that Handler.
 */
package com.selsatec.ui.frame.nav;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.adapter.UserInfoAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.MemberManager;
import com.selsatec.ui.UpdateMemberInfo;
import com.selsatec.ui.uc.ListViewOnScroll;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 个人中心
 * 
 */
public class UserInfoFragment extends Fragment {

	private View rootView = null;

	private ImageView headImageView;
	TextView tvNickName;
	TextView tvFriendNum;
	TextView tvPublicNum;
	private ListViewOnScroll tweetList;
	private ListViewOnScroll readList;
	private AppContext ac;
	private Map<String, Object> userInfoMap;
	private UserInfoAdapter tweetAdapter;
	private UserInfoAdapter readAdapter;
	/**
	 * Both maps are created in initAdapterData and refilled in place by the worker thread, so the
	 * adapters rebuilt in the Handler see the fetched values.
	 */
	private Map<String, String> tweetItems = null;
	private Map<String, String> readItems = null;
	private DisplayImageOptions options;// 头像图片显示配置
	/**
	 * Both start at "0" and are overwritten only when a fetch returns a map, so a failed fetch
	 * leaves the previous values.
	 */
	private String friendCount = "0";
	private String publicCount = "0";

	/**
	 * 初始化ListView的Adapter
	 */
	private void initAdapterData() {
		// A LinkedHashMap keeps insertion order, and the click listeners rely on that order: "笔记"
		// is put fourth, so its row is position 3, which opens the note list.
		tweetItems = new LinkedHashMap<String, String>();
		tweetItems.put("动态", "0");
		tweetItems.put("评论", "0");
		tweetItems.put("点赞", "0");
		tweetItems.put("笔记", "0");

		readItems = new LinkedHashMap<String, String>();
		readItems.put("已读", "0");
		readItems.put("在读", "0");
		readItems.put("心愿单", "0");
		// The statistics row shows a blank instead of a count, and the worker thread puts the same
		// blank back on each fetch.
		readItems.put("统计", " ");

		tweetAdapter = new UserInfoAdapter(getActivity(), tweetItems);
		readAdapter = new UserInfoAdapter(getActivity(), readItems);

		// This runs only after onCreateView has found tweetList and readList; called earlier, both
		// would still be null.
		tweetList.setAdapter(tweetAdapter);
		readList.setAdapter(readAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.fragment_user_info, container, false);

		// The application object must be an AppContext, and a current member must exist: every use
		// below calls methods on getCurMember() without a null check.
		ac = (AppContext) this.getActivity().getApplication();
		tvNickName = (TextView) rootView.findViewById(R.id.tvNickName);
		tvNickName.setText(ac.getCurMember().getName());
		headImageView = (ImageView) rootView.findViewById(R.id.head_image);
		ImageView imageSex = (ImageView) rootView.findViewById(R.id.imageSex);
		// The literal comes first, so a null sex does not throw; any value other than exactly "男",
		// null included, shows the female icon.
		if ("男".equals(ac.getCurMember().getSex())) {
			imageSex.setBackgroundResource(R.drawable.list_male);
		} else {
			imageSex.setBackgroundResource(R.drawable.list_female);
		}
		tvPublicNum = (TextView) rootView.findViewById(R.id.tvPublicNum);
		
		//查看关注列表
		tvPublicNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showFriendActivity(getActivity(), UserInfoFragment.this.ac.getCurMember().getUid(),
							UserInfoFragment.this.ac.getCurMember().getMemberid());
			}
		});
		tvFriendNum = (TextView) rootView.findViewById(R.id.tvFriendNum);
		
		//查看好友列表
		tvFriendNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showFriendActivity(getActivity(), UserInfoFragment.this.ac.getCurMember().getUid(),
						UserInfoFragment.this.ac.getCurMember().getMemberid());
			}
		});
		tweetList = (ListViewOnScroll) rootView.findViewById(R.id.lvTweet);
		readList = (ListViewOnScroll) rootView.findViewById(R.id.lvRead);
		readList.setOnItemClickListener(readItemClickListener);
		tweetList.setOnItemClickListener(tweetItemClickListener);
		
		//设置头像
		headImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 打开资料编辑
				UIHelper.showUpdateMemberInfo(getActivity(), UserInfoFragment.this.ac.getCurMember());
			}
		});

		// One placeholder covers the loading, empty and failed states. RGB_565 uses half the
		// memory of ARGB_8888, and RoundedBitmapDisplayer(100) rounds the corners with a radius of
		// 100 pixels.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_user)
				.showImageForEmptyUri(R.drawable.ic_user).showImageOnFail(R.drawable.ic_user)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(100)).build();

		// The adapters must exist before the fetch starts, because the Handler replaces them once
		// the counts arrive.
		initAdapterData();

		getUserInfo();

		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onAttach(android.app.Activity) 登录或者更新时广播接受
	 */
	@Override
	public void onAttach(Activity activity) {
		// The receiver is created here and stored in receiveBroadCast so that onDetach can
		// unregister the same instance.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MemberManager.MEMBERMANAGER);
		filter.addAction(UpdateMemberInfo.UPDATEMEMBER);
		activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDetach() 取消广播
	 */
	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDetach();
	}

	/**
	 * ListView 动态项点击事件
	 */
	private AdapterView.OnItemClickListener tweetItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the row position, matching the insertion order of tweetItems.
			switch (arg2) {
			/**
			 * 动态
			 */
			case 0:
				UIHelper.showMyTweetsActivity(UserInfoFragment.this.getActivity());
				break;
			/**
			 * 评论
			 */
			case 1:
				UIHelper.showCommentTweetsActivity(UserInfoFragment.this.getActivity());
				break;
			/**
			 * 点赞
			 */
			case 2:
				UIHelper.showLikeTweetsActivity(UserInfoFragment.this.getActivity());
				break;
			/**
			 * 笔记
			 */
			case 3:
				UIHelper.showBookNoteList(UserInfoFragment.this.getActivity(),
						UserInfoFragment.this.ac.getCurMember().getUid(),
						UserInfoFragment.this.ac.getCurMember().getMemberid());
				break;
			}

		}
	};

	/**
	 * ListView 书籍项点击事件
	 */
	private AdapterView.OnItemClickListener readItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Positions 0 to 2 open the library titled "藏书" with the row's own key as the shelf
			// filter, and position 3 opens reading statistics.
			switch (arg2) {
			/**
			 * 已读
			 */
			case 0:
				UIHelper.showLibrary(getActivity(), "藏书", UserInfoFragment.this.ac.getCurMember().getUid(),
						UserInfoFragment.this.ac.getCurMember().getMemberid(), ac.getCurMember().getName(),
						"已读");
				break;
			/**
			 * 在读
			 */
			case 1:
				UIHelper.showLibrary(getActivity(), "藏书", UserInfoFragment.this.ac.getCurMember().getUid(),
						UserInfoFragment.this.ac.getCurMember().getMemberid(), ac.getCurMember().getName(),
						"在读");
				break;
			/**
			 * 心愿单
			 */
			case 2:
				UIHelper.showLibrary(getActivity(), "藏书", UserInfoFragment.this.ac.getCurMember().getUid(),
						UserInfoFragment.this.ac.getCurMember().getMemberid(), ac.getCurMember().getName(),
						"心愿单");
				break;
			/**
			 * 阅读统计
			 */
			case 3:
				UIHelper.showReadStat(getActivity(), UserInfoFragment.this.ac.getCurMember().getUid(),
						UserInfoFragment.this.ac.getCurMember().getMemberid());
				break;
			}

		}
	};

	/**
	 * 获取用户资料信息
	 */
	private void getUserInfo() {
		// A Handler built with no Looper binds to the calling thread, which is the main thread
		// when called from onCreateView or onReceive, so handleMessage can touch views. Each call
		// creates a new one.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The page may have been left before the counts arrived.
				if (getActivity() == null) return;
				// The nickname and avatar are refreshed on every outcome, including failures, from
				// whatever the current member holds.
				tvNickName.setText(ac.getCurMember().getName());

				ImageLoader.getInstance().displayImage(ac.getCurMember().getPhoto(), headImageView,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}
						});
				// A code of 1 means the maps were filled. A code of 0 (no map) and a code of -1
				// (an AppException) both show the same toast.
				if (msg.what == 1) {
					tvPublicNum.setText("关注  " + publicCount);
					tvFriendNum.setText("好友   " + friendCount);
					tweetAdapter = new UserInfoAdapter(getActivity(), tweetItems);
					readAdapter = new UserInfoAdapter(getActivity(), readItems);
					tweetList.setAdapter(tweetAdapter);
					readList.setAdapter(readAdapter);
					tweetAdapter.notifyDataSetChanged();
					readAdapter.notifyDataSetChanged();
				} else {
					UIHelper.ToastMessage(getActivity(), "没有获取到个人信息");
				}
				// The progress dialog is stopped on every outcome.
				UIHelper.stopProgressDialog();
			}
		};

		new Thread() {
			@Override
			public void run() {
				// The code starts at 1, becomes 0 if the fetch returns null, and becomes -1 on an
				// AppException, with the exception stored in msg.obj.
				Message msg = new Message();
				msg.what = 1;
				try {
					userInfoMap = ac.getUserInfo(ac.getCurMember().getUid(), ac.getCurMember().getMemberid(),
							true);
					if (userInfoMap != null) {
						msg.what = 1;
						// String.valueOf turns a missing tweetCount into the text "null". Every
						// other key must be present with a non-null value, because toString is
						// called on it directly and only AppException is caught.
						tweetItems.put("动态", String.valueOf(userInfoMap.get("tweetCount")));
						tweetItems.put("评论", userInfoMap.get("tweetCommentCount").toString());
						tweetItems.put("点赞", userInfoMap.get("tweetLikeCount").toString());
						tweetItems.put("笔记", userInfoMap.get("noteCount").toString());
						readItems.put("已读", userInfoMap.get("readedCount").toString());
						readItems.put("在读", userInfoMap.get("readingCount").toString());
						readItems.put("心愿单", userInfoMap.get("favoriteCount").toString());
						readItems.put("统计", " ");
						friendCount = userInfoMap.get("friendCount").toString();
						publicCount = userInfoMap.get("publicCount").toString();
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Exactly one message is sent per call, so each fetch triggers exactly one UI
				// update.
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 个人中心菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.userinfo_fragment, menu);
	}

	/**
	 * 菜单具体事项
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.more_menu:
			Intent intent = new Intent(getActivity(), MoreFragment.class);
			startActivity(intent);
			break;
		}
		// The result of the superclass is returned, so the menu click is not marked as consumed
		// here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * On either registered action it first reloads the avatar, then starts a full fetch that
	 * reloads the avatar and all counts again.
	 */
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already admits only these two actions; the check repeats that
			// restriction.
			if (intent.getAction().equals(MemberManager.MEMBERMANAGER)
					|| intent.getAction().equals(UpdateMemberInfo.UPDATEMEMBER)) {
				ImageLoader.getInstance().displayImage(ac.getCurMember().getPhoto(), headImageView,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}
						});
				getUserInfo();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 * 
	 * 友盟统计启动
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the two calls pair
		// up.
		MobclickAgent.onPageStart("UserInfoFragment");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause() 友盟统计关闭
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserInfoFragment");
	}

	/**
	 * Assigned in onAttach and read in onDetach.
	 */
	private ReceiveBroadCast receiveBroadCast;

}
