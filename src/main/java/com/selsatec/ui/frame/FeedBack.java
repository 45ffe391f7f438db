/*
 * Feedback form with a type spinner and a text box limited to 160 characters, with a live count of
 * the characters left. Each edit is saved as a draft property on AppContext and restored on the
 * next open. Submitting from the action bar menu checks that both the type and the text are
 * non-empty. It then fills a feedback bean with the date, uid and app version, shows a progress
 * dialog, and starts a worker thread whose Message a main-thread Handler handles. For what == 1
 * the handler toasts the result and, on success, removes the draft and closes the screen.
 */
package com.selsatec.ui.frame;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedBack extends BaseActivity {

	/**
	 * Shared by the input length filter and the remaining-character counter.
	 */
	private static final int MAX_TEXT_LENGTH = 160;// 发送内容最大字数
	private com.selsatec.bean.FeedBack feedBack;
	private EditText editFeedBack;// 意见反馈内容输入
	private TextView tvNumberwords;// 反馈字数限制
	/**
	 * Property key for the unsent draft; only a successful submit removes it.
	 */
	private String tempFeedBackKey = "temp_feedback";
	private Spinner feedBackSpinner;
	private LinearLayout mClearwords;//清空意见内容按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);// home back key
		// remove the logo image
		actionBar.setDisplayShowHomeEnabled(false);
		initView();
	}

	private void initView() {
		mClearwords = (LinearLayout) findViewById(R.id.feedback_clearwords);
		mClearwords.setOnClickListener(clearwordsClickListener); // 清空按钮点击监听

		tvNumberwords = (TextView) findViewById(R.id.tvNumberwords);
		editFeedBack = (EditText) findViewById(R.id.editFeedBack);
		// Saves the draft on every change and sets the counter to 160 minus the length, so 40
		// typed characters show "120".
		editFeedBack.addTextChangedListener(new TextWatcher() {// 添加自动变量监测

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				((AppContext) getApplication()).setProperty(tempFeedBackKey, s
						.toString());
				tvNumberwords.setText((MAX_TEXT_LENGTH - s.length()) + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editFeedBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
			}
		});
		// Set before the draft is restored, so restored text is also cut to 160 characters and the
		// counter stays at 0 or above.
		editFeedBack.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_TEXT_LENGTH) });// 设置字数限制
		UIHelper.showTempEditContent(this, editFeedBack, tempFeedBackKey);
		feedBackSpinner = (Spinner) findViewById(R.id.feedBackSpinner);

		// Each entry's display text is sent as the feedback type.
		List<String> list = new ArrayList<String>();
		list.add("功能意见");
		list.add("界面意见");
		list.add("操作意见");
		list.add("流量问题");
		list.add("您的新需求");
		list.add("其他");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		// Drop down style
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		feedBackSpinner.setAdapter(adapter);
	}
	//清空意见内容按钮点击监听
	private View.OnClickListener clearwordsClickListener = new View.OnClickListener() {
		// The clear dialog is offered only when there is text; it gets the counter view and the
		// maximum length to work with.
		public void onClick(View v) {
			String content = editFeedBack.getText().toString();
			if(!StringUtils.isEmpty(content))
				UIHelper.showClearWordsDialog(v.getContext(), editFeedBack,
						tvNumberwords, String.valueOf(MAX_TEXT_LENGTH));
		}
	};

	@SuppressLint("HandlerLeak")
	private void submitFeedBack() throws PackageManager.NameNotFoundException {
		// 获得所选的下拉选择项

		TextView tv = (TextView) feedBackSpinner.getSelectedView();
		// The selected view is built from simple_spinner_item, which is a TextView, so the cast
		// depends on that layout.
		String feedBackType = (String) tv.getText();// get selected item text;

		String feedBackContent = editFeedBack.getText().toString();// 获得输入内容

		if (!StringUtils.isEmpty(feedBackType)
				&& !StringUtils.isEmpty(feedBackContent)) {
			final AppContext ac = (AppContext) getApplication();
			feedBack = new com.selsatec.bean.FeedBack();
			// The oid comes from today's date string.
			feedBack.setOid(StringUtils.getStringToday());
			feedBack.setType(feedBackType);
			feedBack.setContent(feedBackContent);
			feedBack.setDate(StringUtils.getCurrentDateTime());
			feedBack.setUid(ac.getLoginUid());
			
			PackageInfo info = null;
			// A NameNotFoundException here propagates to onOptionsItemSelected, where it is only
			// logged and no request is made.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			feedBack.setVersion(info.versionName);
			UIHelper.startProgressDialog(FeedBack.this);
			// Every path through handleMessage ends by stopping the progress dialog started just
			// above.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Result res = (Result) msg.obj;
						UIHelper.ToastMessage(FeedBack.this, res.getErrorMessage());
						if (res.OK()) {
							ac.removeProperty(tempFeedBackKey);
							finish();
						}
					} else if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(FeedBack.this);
					}
					UIHelper.stopProgressDialog();
				}
			};
			// 提交反馈意见
			new Thread() {
				public void run() {
					Message msg = new Message();
					// The message is sent from the worker thread and handled on the main thread by
					// the handler above.
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			UIHelper.ToastMessage(FeedBack.this, "反馈类型与内容不能为空");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a progress dialog that is still showing if the screen is destroyed during a
		// submit.
		UIHelper.stopProgressDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int item_id = item.getItemId();
		switch (item_id) {
		case android.R.id.home:// menu id
			finish();
			break;
		case R.id.action_submit_feedback:
			try {
				submitFeedBack();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Returns true for every item, including unhandled ones, so none falls through to the
		// superclass.
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBack"); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBack");
		MobclickAgent.onPause(this);
	}
 
}
