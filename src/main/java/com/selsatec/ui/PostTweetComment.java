/*
 * Posts a comment on one tweet. The post menu item reads the text and calls postTweetComment. That
 * method sends the tweetId extra, the logged-in uid and the current member on a background thread.
 * A Handler on the UI thread checks the Result. On success it reopens TweetComment with the same
 * extras and commentCount raised by one, and closes this screen. Otherwise it toasts the server
 * message or the AppException.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 评论一条动态；动态的各项随TweetComment的Intent传来，发表后回到TweetComment显示评论
 */
public class PostTweetComment extends BaseActivity {
	/**
	 * Comment text; the only check before sending is that it is not empty.
	 */
	private EditText editComment;
	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_tweet_comment);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		editComment = (EditText) findViewById(R.id.editComment);
		ac = (AppContext) getApplication();
	}

	/**
	 * content has already passed the emptiness check in onOptionsItemSelected.
	 */
	private void postTweetComment(final String content) {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						// 重新打开TweetComment，评论数加一并重新加载评论
						Intent intent = new Intent(PostTweetComment.this, TweetComment.class);
						// Copies every extra of the incoming Intent, so TweetComment gets back the
						// tweet fields it was opened with.
						intent.putExtras(getIntent());
						// The count extra is a string. For example, "4" becomes "5"; the 0 is the
						// fallback value passed to toInt.
						intent.putExtra("commentCount", String.valueOf(StringUtils.toInt(getIntent().getStringExtra("commentCount"), 0) + 1));
						// CLEAR_TOP brings an existing TweetComment back to the top and closes the
						// activities above it in the task.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						UIHelper.ToastMessage(PostTweetComment.this, res.getErrorMessage());
					}
				} else {
					((AppException) msg.obj).makeToast(PostTweetComment.this);
				}
				// Runs after every outcome, including the success path that has already called
				// finish.
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The tweet id is read from the Intent on the worker thread; the comment goes
					// under the current member of the logged-in account.
					Result res = ac.addTweetComment(getIntent().getStringExtra("tweetId"), ac.getLoginUid(),
							ac.getCurMember().getMemberid(), content);
					msg.what = 1;
					msg.obj = res;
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.post_tweet_comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_post_tweet_comment:
			// The text is not trimmed before the emptiness check.
			String content = editComment.getText().toString();
			if (StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(this, "评论内容不能为空");
			} else {
				postTweetComment(content);
			}
			break;
		}
		return true;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PostTweetComment"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PostTweetComment");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopProgressDialog();
	}
}
