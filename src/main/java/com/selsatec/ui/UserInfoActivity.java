/*
 * Shows another member's profile: name, sex icon, rounded avatar, follow and friend counts, and
 * three short lists of activity, reading and library rows. On creation it fills the lists with
 * placeholder counts, then starts two background threads. One fetches the member's statistics and
 * the other fetches the signed-in user's friend relations. Each thread posts a Message to a
 * Handler created on the UI thread, which then updates the views. The friend result sets
 * isMyFriend, which decides both the library row's label and whether tapping it opens the library.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.adapter.UserInfoAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.FriendRelationList;
import com.selsatec.bean.MemberList;
import com.selsatec.common.CyptoUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.ui.uc.ListViewOnScroll;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Written by the statistics thread and read only there.
	 */
	private Map<String, Object> userInfoMap;
	private UserInfoAdapter tweetAdapter;
	private UserInfoAdapter readAdapter;
	private UserInfoAdapter libraryAdapter;
	/**
	 * LinkedHashMap keeps insertion order, so row positions follow the put order; the click
	 * listeners switch on those positions, not on keys.
	 */
	private LinkedHashMap<String, String> tweetItems = null;
	private LinkedHashMap<String, String> readItems = null;
	private LinkedHashMap<String, String> libraryItems = null;
	private MemberList.Member member;
	private TextView tvPublicNum;
	private TextView tvFriendNum;
	/**
	 * These stay "0" until a successful statistics fetch, and they are shown only when the handler
	 * gets what == 1.
	 */
	private String friendCount = "0";
	private String publicCount = "0";
	private ImageView headImageView;
	private ListViewOnScroll tweetList;
	private ListViewOnScroll readList;
	private ListViewOnScroll libraryList;
	private AppContext ac;
	/**
	 * The friend thread replaces this list before posting its message, and the handler reads it
	 * afterwards.
	 */
	private List<FriendRelationList.FriendRelation> AllRelations = new ArrayList<FriendRelationList.FriendRelation>();
	/**
	 * Starts false, may be set true only by the friend handler, and is never reset.
	 */
	private boolean isMyFriend = false;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("个人信息");
		ac = (AppContext) getApplication();

		// The intent must carry a Serializable "member" extra, because every later step
		// dereferences it.
		member = (MemberList.Member) getIntent().getSerializableExtra("member");
		TextView tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvNickName.setText(member.getName());
		headImageView = (ImageView) findViewById(R.id.head_image);
		ImageView imageSex = (ImageView) findViewById(R.id.imageSex);
		// Any other value, including null, gets the female icon.
		if ("男".equals(member.getSex())) {
			imageSex.setBackgroundResource(R.drawable.list_male);
		} else {
			imageSex.setBackgroundResource(R.drawable.list_female);
		}
		tvPublicNum = (TextView) findViewById(R.id.tvPublicNum);
		tvFriendNum = (TextView) findViewById(R.id.tvFriendNum);
		tvPublicNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showFriendActivity(UserInfoActivity.this, member.getUid(),
						member.getMemberid());
			}
		});
		// Both counters open the same friend screen for the displayed member.
		tvFriendNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showFriendActivity(UserInfoActivity.this, member.getUid(),
						member.getMemberid());
			}
		});
		tweetList = (ListViewOnScroll) findViewById(R.id.lvTweet);
		readList = (ListViewOnScroll) findViewById(R.id.lvRead);
		libraryList = (ListViewOnScroll) findViewById(R.id.lvLibrary);
		// The library list gets its listener only after the friend query succeeds.
		readList.setOnItemClickListener(readItemClickListener);
		tweetList.setOnItemClickListener(tweetItemClickListener);

		// The placeholder icon covers loading, empty URI and failure; RGB_565 uses two bytes per
		// pixel instead of ARGB_8888's four; corners are rounded with radius 100.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_user)
				.showImageForEmptyUri(R.drawable.ic_user)
				.showImageOnFail(R.drawable.ic_user).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(100)).build();

		// The listener callbacks are empty, so the result is shown only through the options above.
		ImageLoader.getInstance().displayImage(member.getPhoto(), headImageView,
				options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
												FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
												  Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

		// Adapters and maps must exist before the threads start, because both handlers write into
		// them.
		initAdapterData();
		getUserInfo();
		getFriends(false);
	}

	private void initAdapterData() {
		libraryItems = new LinkedHashMap<String, String>();
		libraryItems.put("图书馆", "");

		tweetItems = new LinkedHashMap<String, String>();
		tweetItems.put("动态", "0");
		tweetItems.put("评论", "0");
		tweetItems.put("点赞", "0");
		tweetItems.put("笔记", "0");
		readItems = new LinkedHashMap<String, String>();
		readItems.put("已读", "0");
		readItems.put("在读", "0");
		readItems.put("心愿单", "0");
		readItems.put("统计", " ");

		libraryAdapter = new UserInfoAdapter(this, libraryItems);
		tweetAdapter = new UserInfoAdapter(this, tweetItems);
		readAdapter = new UserInfoAdapter(this, readItems);
		libraryList.setAdapter(libraryAdapter);
		tweetList.setAdapter(tweetAdapter);
		readList.setAdapter(readAdapter);
	}

	// 从网络获取到好友列表
	private void getFriends(final boolean isRefreash) {
		// Built on the UI thread during onCreate, so handleMessage runs there even though the
		// message comes from the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					for (FriendRelationList.FriendRelation friendRelation : AllRelations) {
						// A relation counts only if its status is "1" and its target's isPublic is
						// not "1". It also has to name the displayed member on either side. For
						// example, status "1", target non-public, source memberid equal to
						// member's gives isMyFriend = true.
						if (friendRelation.getStatus().equals("1")
								&& !friendRelation.getTgtMember().getIsPublic()
								.equals("1")) {
							if (member.getMemberid().equals(
									friendRelation.getTgtMember().getMemberid())
									|| member.getMemberid().equals(
									friendRelation.getSrcMember()
											.getMemberid())) {
								isMyFriend = true;
								break;
							}
						}
					}
					if (isMyFriend) {
						// Replaces the row's value under the same key, so the row keeps position
						// 0.
						libraryItems.put("图书馆", "去看看");
					} else {
						libraryItems.put("图书馆", "仅好友可见");
					}
					libraryAdapter.notifyDataSetChanged();
					// Attached only on what == 0, so with no friends or on error the library row
					// stays unclickable.
					libraryList.setOnItemClickListener(libraryItemClickListener);
				} else if (msg.what == 1) { // 没有好友
					UIHelper.ToastMessage(UserInfoActivity.this, "没有朋友");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserInfoActivity.this);
				}
			}
		};
		new Thread() {

			public void run() {
				Message msg = new Message();
				FriendRelationList friendRelations;
				try {
					// 获取所有朋友
					friendRelations = ac.queryFriends(ac.getLoginUid(),
							ac.getCurMember().getMemberid(), "1", isRefreash);
					// An empty list is treated like null and reported as what = 1.
					if (friendRelations != null
							&& friendRelations.getFriendRelations().size() > 0) {
						msg.what = 0;
						msg.obj = friendRelations;
						// Assigned before sendMessage, so the handler sees the new list.
						AllRelations = friendRelations.getFriendRelations();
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

	private void getUserInfo() {
		// 开异步线程访问网络
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both 0 (null result) and -1 (AppException) fall to the same toast; the exception
				// in msg.obj is not used here.
				if (msg.what == 1) {
					tvPublicNum.setText("关注  " + publicCount);
					tvFriendNum.setText("好友   " + friendCount);
					// New adapters are built over the same maps, which the worker thread has
					// already filled.
					tweetAdapter = new UserInfoAdapter(UserInfoActivity.this,
							tweetItems);
					readAdapter = new UserInfoAdapter(UserInfoActivity.this,
							readItems);
					tweetList.setAdapter(tweetAdapter);
					readList.setAdapter(readAdapter);
					tweetAdapter.notifyDataSetChanged();
					readAdapter.notifyDataSetChanged();
				} else{
					UIHelper.ToastMessage(UserInfoActivity.this, "无网络排行榜信息");
				}
				// Runs on every branch, so any progress dialog is closed whatever the outcome.
				UIHelper.stopProgressDialog();
			}
		};
		// 开线程访问网络动态
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Defaults to success; it is changed only for a null map or an exception.
				msg.what = 1;
				try {
					userInfoMap = ac.getUserInfo(member.getUid(),
							member.getMemberid(), true);
					if (userInfoMap != null) {
						msg.what = 1;
						// String.valueOf turns a missing tweetCount into the text "null". The
						// other counts call toString, so their keys must be present.
						tweetItems
								.put("动态", String.valueOf(userInfoMap.get("tweetCount")));
						tweetItems.put("评论", userInfoMap.get("tweetCommentCount")
								.toString());
						tweetItems.put("点赞", userInfoMap.get("tweetLikeCount")
								.toString());
						tweetItems.put("笔记", userInfoMap.get("noteCount")
								.toString());
						readItems.put("已读", userInfoMap.get("readedCount")
								.toString());
						readItems.put("在读", userInfoMap.get("readingCount")
								.toString());
						readItems.put("心愿单", userInfoMap.get("favoriteCount")
								.toString());
						// The statistics row shows a blank value and serves only as a link.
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
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up button is handled, and true is returned for every item.
		int item_id = item.getItemId();
		switch (item_id) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	private AdapterView.OnItemClickListener readItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			// Positions follow readItems: 0 to 2 open the shelf screen with the matching label,
			// and 3 opens reading statistics.
			switch (arg2) {
				case 0:
					UIHelper.showLibrary(UserInfoActivity.this, "藏书", member.getUid(),
							member.getMemberid(), member.getName(), "已读");
					break;
				case 1:
					UIHelper.showLibrary(UserInfoActivity.this, "藏书",
							member.getUid(), member.getMemberid(),
							member.getName(), "在读");
					break;
				case 2:
					UIHelper.showLibrary(UserInfoActivity.this, "藏书",
							member.getUid(), member.getMemberid(),
							member.getName(), "心愿单");
					break;
				case 3:
					UIHelper.showReadStat(UserInfoActivity.this, member.getUid(),
							member.getMemberid());
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener libraryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			switch (arg2) {
				case 0:
					// Checked again at click time, since the listener is attached even when no
					// relation matched.
					if (isMyFriend) {
						try {
							// Both memberids are AES-encrypted through CyptoUtils with the same
							// key string, then URL-encoded as UTF-8 so the ciphertext can sit in
							// the query string.
							String frommember = URLEncoder.encode(CyptoUtils.aesEncrypt(
											"YOUR_AES_KEY_16B",
											ac.getCurMember().getMemberid()),
									"utf-8");
							String memberUrl = URLEncoder.encode(CyptoUtils.aesEncrypt(
											"YOUR_AES_KEY_16B",
											member.getMemberid()), "utf-8");
							UIHelper.showWebActivity(
									UserInfoActivity.this,
									"http://www.booklibrary.example/library/?member="
											+ memberUrl
											+ "&frommember=" + frommember,
									member.getName() + "的图书馆");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// Uses the application context for the toast.
						UIHelper.ToastMessage(getApplication(),
								"加好友后才能查看对方图书馆");
					}
					break;
				default:
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener tweetItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			// Only position 3, the notes row, opens anything; positions 0 to 2 do nothing.
			switch (arg2) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					UIHelper.showBookNoteList(UserInfoActivity.this, member.getUid(),
							member.getMemberid());
					break;
			}
		}
	};
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics library can
		// time the visit.
		MobclickAgent.onPageStart("UserInfoActivity");
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserInfoActivity");
	}
}
