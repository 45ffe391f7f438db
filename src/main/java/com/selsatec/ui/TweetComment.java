/*
 * Shows one tweet whose fields arrive as string extras on the launching Intent, loads the author
 * photo and book cover through ImageLoader, then fetches the tweet's comments on a worker thread
 * and returns the result to the UI thread through a Handler that fills the list. onCreate must
 * call initView before initData, because initData writes into the views that initView looks up.
 * The map field is shared: the worker thread assigns it and the handler reads its "comments" entry
 * only after the message arrives. Tapping the comment counter opens PostTweetComment, and the up
 * arrow closes the screen.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.adapter.TweetCommentListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.bean.TweetLikeList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TweetComment extends BaseActivity implements View.OnClickListener {
	private ImageView memberImage;
	private TextView memberNameText;
	private TextView timeText;
	private TextView libnameText;
	private TextView contentText;
	private ImageView bookImage;
	private TextView bookNameText;
	private TextView authorText;
	private TextView pressText;
	private LinearLayout bookLinear;
	private TextView tweetCommentText;
	private TextView likeCountText;
	private TextView tweetTypeText;
	/**
	 * Display settings for the round-cornered author photo; options1 holds the settings for the
	 * book cover.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	private AppContext ac;
	/**
	 * Holds the latest getTweetComment result; it is replaced on the worker thread and read on the
	 * UI thread once the message has been sent.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Replaced wholesale on each successful load, and a new adapter is built around it.
	 */
	private List<Map<String, Object>> commentMapList = new ArrayList<Map<String, Object>>();
	private TweetCommentListAdapter tAdapter;
	private ListView tweetCommentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tweet_comment);
		ActionBar actionBar = getActionBar();
		// Shows the up arrow, whose android.R.id.home selection is handled in
		// onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		initView();
		initData();
	}

	private void initView() {
		memberImage = (ImageView) findViewById(R.id.member_image);
		memberNameText = (TextView) findViewById(R.id.member_name);
		timeText = (TextView) findViewById(R.id.time_text);
		libnameText = (TextView) findViewById(R.id.libname_text);
		contentText = (TextView) findViewById(R.id.content_text);
		bookImage = (ImageView) findViewById(R.id.book_image);
		bookNameText = (TextView) findViewById(R.id.book_name);
		authorText = (TextView) findViewById(R.id.author);
		pressText = (TextView) findViewById(R.id.press_text);
		bookLinear = (LinearLayout) findViewById(R.id.book_linear);
		tweetTypeText = (TextView) findViewById(R.id.tweet_type);
		tweetCommentText = (TextView) findViewById(R.id.tweet_comment);
		tweetCommentText.setOnClickListener(this);
		likeCountText = (TextView) findViewById(R.id.like_count);
		likeCountText.setOnClickListener(this);
		tweetCommentList = (ListView) findViewById(R.id.tweet_comment_list);
	}

	private void initData() {
		ac = (AppContext) getApplicationContext();
		// Both option sets cache in memory and on disk and decode as RGB_565, which uses 2 bytes
		// per pixel instead of ARGB_8888's 4. The avatar shows ic_user while loading, for an empty
		// URI and on failure, with corners rounded at radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_user)
				.showImageForEmptyUri(R.drawable.ic_user)
				.showImageOnFail(R.drawable.ic_user).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		// The cover uses book_load_icon for all three placeholder cases and the plain displayer,
		// so it keeps square corners.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_load_icon)
				.showImageForEmptyUri(R.drawable.book_load_icon)
				.showImageOnFail(R.drawable.book_load_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		Intent intent = getIntent();
		// Every extra is read with getString, including counts and the id, so the sender must
		// store them as strings; Bundle.getString returns null for a missing key.
		Bundle bundle = intent.getExtras();
		String memberName = bundle.getString("memberName");
		String memberPhoto = bundle.getString("memberPhoto");
		String tweetPubTime = bundle.getString("tweetPubTime");
		String libName = bundle.getString("libName");
		String tweetContent = bundle.getString("tweetContent");
		String imgUrl = bundle.getString("imgUrl");
		String bookName = bundle.getString("bookName");
		String author = bundle.getString("author");
		String category = bundle.getString("category");
		String commentCount = bundle.getString("commentCount");
		String likeCount = bundle.getString("likeCount");
		String tweetType = bundle.getString("tweetType");
		String tweetId = bundle.getString("tweetId");
		// Maps the type code to a fixed caption: "0" clears the text, "1" to "4" each get their
		// own caption, and any other code leaves the layout's text unchanged.
		if (tweetType.equals("0")) {
			tweetTypeText.setText("");
		} else if (tweetType.equals("1")) {
			tweetTypeText.setText("购买了一本书");
		} else if (tweetType.equals("2")) {
			tweetTypeText.setText("推荐了一本书");
		} else if (tweetType.equals("3")) {
			tweetTypeText.setText("发表了一篇读书笔记");
		} else if (tweetType.equals("4")) {
			tweetTypeText.setText("发表了一篇书评");
		}
		memberNameText.setText(memberName);
		timeText.setText(tweetPubTime);
		libnameText.setText("图书馆:  " + libName);
		contentText.setText(tweetContent);
		bookNameText.setText(bookName);
		authorText.setText("作者:  " + author);
		pressText.setText("分类:  " + category);
		// Counts are wrapped in parentheses after the label, so a commentCount of "3" shows the
		// label followed by "(3)".
		tweetCommentText.setText("评论(" + commentCount + ")");
		likeCountText.setText("点赞(" + likeCount + ")");
		// 用户图片
		ImageLoader.getInstance().displayImage(memberPhoto, memberImage,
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
		// 图书图片
		ImageLoader.getInstance().displayImage(imgUrl, bookImage, options1,
				new ImageLoadingListener() {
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
		// Runs last, after every header view has been filled.
		getComment(tweetId);
	}

	private void getComment(final String tweetId) {
		// Created on the UI thread during onCreate, so handleMessage runs on the main looper,
		// where the ListView may be touched.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A what of 1 is sent only when map is non-null, so map.get("comments") is reached
				// only for a real result.
				if (msg.what == 1) {
					commentMapList = (List<Map<String, Object>>) map
							.get("comments");
					tAdapter = new TweetCommentListAdapter(TweetComment.this,
							commentMapList);
					tweetCommentList.setAdapter(tAdapter);
					tAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(TweetComment.this);
				} else {
					UIHelper.ToastMessage(TweetComment.this, "没更多评论");
				}
			}

		};
		new Thread() {
			public void run() {
				// The preset value of 1 is always overwritten by one of the branches below.
				Message msg = new Message();
				msg.what = 1;
				try {
					// The fetch runs on this worker thread rather than the UI thread, and its
					// result is written straight into the shared field.
					map = ac.getTweetComment(tweetId, true);
					if (map != null) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent after the assignment above, so the handler reads the new map.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Starts PostTweetComment with this tweet's extras.
		case R.id.tweet_comment:
			Intent intent = new Intent(TweetComment.this,
					PostTweetComment.class);
			intent.putExtras(getIntent());
			startActivity(intent);
			break;
		// Likes the tweet as the feed's like does.
		case R.id.like_count:
			tweetLike();
			break;
		}
	}

	/**
	 * Sends a like for this tweet on a background thread. On success the count in the intent goes
	 * up by one and is shown; the server's message is toasted either way.
	 */
	private void tweetLike() {
		final TweetLikeList.TweetLike tweetLike = new TweetLikeList.TweetLike();
		tweetLike.setTweetId(getIntent().getStringExtra("tweetId"));
		tweetLike.setUserId(ac.getLoginUid());
		tweetLike.setMemberId(ac.getCurMember().getMemberid());
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						String likeCount = String.valueOf(Integer.parseInt(getIntent().getStringExtra("likeCount")) + 1);
						getIntent().putExtra("likeCount", likeCount);
						likeCountText.setText("点赞(" + likeCount + ")");
					}
					UIHelper.ToastMessage(TweetComment.this, res.getErrorMessage());
				} else {
					((AppException) msg.obj).makeToast(TweetComment.this);
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ac.tweetLike(tweetLike);
					msg.what = 1;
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
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closes this activity and returns to the one beneath it.
			finish();
			break;
		default:
			break;
		}
		// The item is still passed to the superclass after handling.
		return super.onOptionsItemSelected(item);
	}
}
