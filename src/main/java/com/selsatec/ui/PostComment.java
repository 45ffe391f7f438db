/*
 * Lets the user rate a book and write a comment for the ISBN given in the launching intent, then
 * posts it. Each text change saves the draft as an app property under tempCommentKey and updates a
 * remaining-character counter, and initView restores any saved draft. The post menu action checks
 * that a rating and text are present. postComment then builds the comment and sends it on a worker
 * thread. On success the main-thread Handler clears the draft and opens the comment list for that
 * ISBN; otherwise it toasts the error.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.CommentList;
import com.selsatec.bean.Result;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PostComment extends BaseActivity {
	private static final int MAX_TEXT_LENGTH = 1000; // 最多允许输入的字数
	private RatingBar rbScore;
	private TextView tvScore;
	private EditText editComment;
	private TextView tvNumberwords;
	private LinearLayout mClearwords;

	/**
	 * The draft is stored under this key between visits and is removed only after a successful
	 * post.
	 */
	private String tempCommentKey = "temp_appcomment";

	private String isbn,from;

	private CommentList.Comment comment;
	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_comment);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		initView();
		initData();
	}

	private void initView() {
		tvScore=(TextView) findViewById(R.id.tvScore);
		rbScore = (RatingBar) findViewById(R.id.rbScore);
		rbScore.setOnRatingBarChangeListener(new RatingBarListener());

		
		mClearwords = (LinearLayout) findViewById(R.id.comment_clearwords);
		mClearwords.setOnClickListener(clearwordsClickListener);
		tvNumberwords=(TextView) findViewById(R.id.tvCommentwordsNum);

		editComment = (EditText) findViewById(R.id.editComment);
		editComment.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((AppContext) getApplication()).setProperty(tempCommentKey,s.toString());
				// The counter shows the limit minus the current length, so 12 typed characters
				// show 988; the length filter keeps it at 0 or above.
				tvNumberwords.setText(MAX_TEXT_LENGTH - s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}});
		editComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {

			}});
		// Insertions beyond MAX_TEXT_LENGTH characters are cut by this filter rather than
		// rejected.
		InputFilter[] filters = { new InputFilter.LengthFilter(MAX_TEXT_LENGTH) };
		editComment.setFilters(filters);
		UIHelper.showTempEditContent(this, editComment, tempCommentKey);
	}
	
	
	/** 清除 */
	private View.OnClickListener clearwordsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String content = editComment.getText().toString();
			// The clear dialog is offered only when there is text; it is passed the box, the
			// counter and the full limit as text.
			if (!StringUtils.isEmpty(content)) {
				UIHelper.showClearWordsDialog(v.getContext(), editComment,tvNumberwords,MAX_TEXT_LENGTH + "");
			}
		}
	};

	/** RatingBar点击事件 */
	private class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			// The bar's rating is doubled for display, so 3.5 stars show 评分：7.0; the same doubling
			// is sent as the grade.
			tvScore.setText(new StringBuilder("评分：").append(rating*2));
		}
	}

	
	private void initData() {
		ac = (AppContext) getApplication();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// isbn names the book the comment is posted for and is reused to open that book's comment
		// list after success.
		isbn = bundle.getString("isbn");
		from = bundle.getString("from");
	}

	

	@SuppressWarnings("deprecation")
	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private void postComment(String rating,String inpputContent) throws PackageManager.NameNotFoundException {
		UIHelper.startProgressDialog(this);
		// The comment time is the device's local time, formatted as year-month-day
		// hours:minutes:seconds.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String cur = formatter.format(curDate);
		// Held in a field so the worker thread below reads the fully built comment.
		comment = new CommentList.Comment();
		comment.setBookIsbn(isbn);
		comment.setUseId(ac.getLoginUid());
		comment.setMemberName(ac.getCurMember().getName());
		comment.setCommentTime(cur);
		comment.setMemberId(ac.getCurMember().getMemberid());
		comment.setCommentGrade(rating);
	    comment.setCommentContent(inpputContent);
		comment.setCommentSrc("爱读书");
		comment.setAppClient("android");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A result that is not OK does not finish; its message is toasted, as are thrown
				// errors.
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						ac.removeProperty(tempCommentKey);	
						Bundle bundle=new Bundle();
						bundle.putString("isbn", isbn);
						UIHelper.showComment(PostComment.this, bundle);
						finish();
					} else {
						UIHelper.ToastMessage(PostComment.this, res.getErrorMessage());
					}
					
				} else{
					((AppException)msg.obj).makeToast(PostComment.this);
				}
				UIHelper.stopProgressDialog();
			}
		};
		// Only AppException is caught; it is sent with what -1 as msg.obj so the handler can toast
		// it.
		new Thread() {
			public void run() {	
				Message msg = new Message();
				try {
					Result res=ac.AddComment(comment);
					msg.what = 1;
					msg.obj =res;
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.post_comment, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id=item.getItemId();
		switch (item_id) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_post_comment:
			// rating is built from a float plus "", so it is never empty; a zero rating ("0.0")
			// counts as no rating.
			String rating=rbScore.getRating()*2+"";
			String inpputContent=editComment.getText().toString();
			// Checking the float itself catches the zero rating; a half star gives "1.0" and
			// passes.
			if(rbScore.getRating()==0||StringUtils.isEmpty(inpputContent)){
				UIHelper.ToastMessage(this, "评分与内容不能为空");
			}else{
				try {
					postComment(rating,inpputContent);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Auto-repeated back events, those with a repeat count above 0, do not call finish again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				finish();	
		}
		return false;
	}

	public void onResume() {
		super.onResume();
		// 所有需要统计页面的地方，调用方式如下
		MobclickAgent.onPageStart("PostComment"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		// 所有需要统计页面的地方，调用方式如下
		MobclickAgent.onPageEnd("PostComment");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if the activity is destroyed while a post is still pending.
		UIHelper.stopProgressDialog();
	}
}
