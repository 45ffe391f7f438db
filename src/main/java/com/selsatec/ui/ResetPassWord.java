/*
 * A screen for setting a new password, using a uid and key passed in the launching intent. On the
 * confirm button it hashes and Base64-encodes the new password, checks that both fields are filled
 * and equal, then sends uid, encoded password and key through AppContext.resetPassWord on a worker
 * thread. A handler on the UI thread shows the server's message and, on success, calls
 * UIHelper.loginOrLogout. A progress dialog covers the request.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.common.CyptoUtils;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.sina.weibo.sdk.utils.Base64;
import com.umeng.analytics.MobclickAgent;

public class ResetPassWord extends BaseActivity implements
		View.OnClickListener {

	private EditText newPassEdit;
	private EditText newPassConfirmEdit;
	private Button sureButton;
	private AppContext ac;
	/**
	 * Both come from intent extras "key" and "uid" and are passed unchanged with the reset
	 * request.
	 */
	private String key;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pass_word);
		ActionBar actionBar = getActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);//显示返回
		actionBar.setDisplayShowHomeEnabled(false);//不显示图标
		initView();
		
		initData();
		
	}

	private void initView() {
		newPassEdit = (EditText) findViewById(R.id.new_pass_edit);
		newPassConfirmEdit = (EditText) findViewById(R.id.new_pass_confirm_edit);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

	}

	private void initData() {
		ac = (AppContext) getApplication();
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		uid = intent.getStringExtra("uid");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sure_button:
			String newPass = newPassEdit.getText().toString();
			String newPassConfirm = newPassConfirmEdit.getText().toString();
			try {
				// The value is passed through CyptoUtils.encryptMD5 and then Base64, and only this
				// encoded form is sent. It is computed before validation.
				String encodeNewPass = new String(Base64.encode(CyptoUtils
						.encryptMD5(newPass).getBytes())); // 加密操作
				if (StringUtils.isEmpty(newPass) || StringUtils.isEmpty(newPassConfirm)) {
					UIHelper.ToastMessage(ResetPassWord.this, "新密码不能为空");
					return;
				} else if (!newPass.equals(newPassConfirm)) {
					UIHelper.ToastMessage(ResetPassWord.this, "新密码输入不一致");
					return;
				} else {
					resetPassWord(uid, encodeNewPass, key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			break;
		}

	}

	/**
	 * Shows the progress dialog, runs the request off the UI thread, and hands the Result or
	 * AppException back through the handler.
	 */
	private void resetPassWord(final String uid, final String pwd, final String key) {
		UIHelper.startProgressDialog(ResetPassWord.this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					// The server's message is shown either way; only a successful reset goes on to
					// loginOrLogout.
					if (res.OK()) {
						UIHelper.ToastMessage(ResetPassWord.this, res.getErrorMessage());
						UIHelper.loginOrLogout(ResetPassWord.this);
					} else {
						UIHelper.ToastMessage(ResetPassWord.this, res.getErrorMessage());
					}
				} else {
					((AppException) msg.obj).makeToast(ResetPassWord.this);
				}

				// Runs after every outcome, so the dialog opened in resetPassWord is always
				// dismissed once a reply arrives.
				UIHelper.stopProgressDialog();
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ac.resetPassWord(uid, pwd, key);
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResetPassWord");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResetPassWord");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also dismisses the dialog if the screen closes while a request is still running.
		UIHelper.stopProgressDialog();
	}
	
}
