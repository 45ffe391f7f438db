/*
 * Runs the two-step password recovery flow: the user enters an account, requests a verification
 * code, then submits the code. A successful check opens ResetPassWord with the account and the key
 * returned by the server. onClick validates the input and dispatches to getVerifyCode or
 * checkVerifyCode. Each of these shows a progress dialog, calls AppContext on a background thread
 * and hands the outcome to a Handler on the UI thread. Message.what carries the outcome: 1 means
 * obj holds the server reply, -1 means obj holds the AppException.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 找回/修改密码：获取验证码，验证后进入重设密码
 */
public class ForgetPassWord extends BaseActivity implements View.OnClickListener {

	/**
	 * Account entered by the user; it is prefilled with the logged-in uid when the screen is
	 * opened from the "more" screen.
	 */
	private EditText emailEdit;
	private EditText codeEdit;
	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass_word);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		setTitle(R.string.title_activity_forget_pass_word);
		// Application-wide context that performs the network calls and holds the login state.
		ac = (AppContext) getApplication();
		emailEdit = (EditText) findViewById(R.id.email_edit);
		codeEdit = (EditText) findViewById(R.id.code_edit);
		findViewById(R.id.get_code_button).setOnClickListener(this);
		findViewById(R.id.btnCode).setOnClickListener(this);
		// 从“更多”进入时是修改当前账号的密码
		if ("more".equals(getIntent().getStringExtra("from")))
			emailEdit.setText(ac.getLoginUid());
	}

	@Override
	public void onClick(View view) {
		// Both buttons need the account, so it is checked once, before the switch on the view id.
		final String uid = emailEdit.getText().toString().trim();
		if (StringUtils.isEmpty(uid)) {
			UIHelper.ToastMessage(this, "请输入账号");
			return;
		}
		switch (view.getId()) {
		case R.id.get_code_button:
			getVerifyCode(uid);
			break;
		case R.id.btnCode:
			// Code verification needs both the account and a non-empty code; an empty code stops
			// here with a toast and sends no request.
			String code = codeEdit.getText().toString().trim();
			if (StringUtils.isEmpty(code)) {
				UIHelper.ToastMessage(this, "请输入验证码");
				return;
			}
			checkVerifyCode(uid, code);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private void getVerifyCode(final String uid) {
		// The dialog opened here is closed in handleMessage on either outcome, or in onDestroy if
		// the screen goes away first.
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.stopProgressDialog();
				// On a reply, the text from getErrorMessage is toasted as is, without checking the
				// result status.
				if (msg.what == 1) {
					UIHelper.ToastMessage(ForgetPassWord.this, ((Result) msg.obj).getErrorMessage());
				} else {
					((AppException) msg.obj).makeToast(ForgetPassWord.this);
				}
			}
		};
		// The network call runs off the UI thread; only the Handler touches views.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ac.getVerifyCode(uid);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message is sent on both branches, so the progress dialog is always
				// dismissed.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private void checkVerifyCode(final String uid, final String code) {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				UIHelper.stopProgressDialog();
				if (msg.what == 1) {
					// The reply is a string map; an errorCode of "1" leads to the reset screen,
					// and its "key" entry is forwarded there.
					Map<String, String> res = (Map<String, String>) msg.obj;
					if ("1".equals(res.get("errorCode"))) {
						Intent intent = new Intent(ForgetPassWord.this, ResetPassWord.class);
						intent.putExtra("uid", uid);
						intent.putExtra("key", res.get("key"));
						startActivity(intent);
						// Finishing removes this screen, so going back from ResetPassWord does not
						// return to code entry.
						finish();
					} else {
						UIHelper.ToastMessage(ForgetPassWord.this, res.get("errorMessage"));
					}
				} else {
					((AppException) msg.obj).makeToast(ForgetPassWord.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ac.checkVerifyCode(uid, code);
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
		// Up navigation closes the screen; every menu item is reported as handled.
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start and resume calls pair with the page end and pause calls in onPause, for
		// page and session statistics.
		MobclickAgent.onPageStart("ForgetPassWord");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForgetPassWord");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopProgressDialog();
	}
}
