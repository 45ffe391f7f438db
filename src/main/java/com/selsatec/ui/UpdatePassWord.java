/*
 * Changes the logged-in user's password. On save, it checks that the new password is non-empty and
 * typed the same twice, hashes the old and new passwords, and sends them with the login uid to
 * AppContext.updatePassWord on a worker thread. A Handler on the UI thread shows the server's
 * message in a toast and, on success, calls UIHelper.loginOrLogout. A progress dialog covers the
 * request.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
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

/**
 * 修改密码
 * *****************************************************************************
 */
public class UpdatePassWord extends BaseActivity implements View.OnClickListener {

	private EditText oldPassEdit, newPassEdit, newPassConfirmEdit;
	private Button saveButton;
	private AppContext ac;
	private String oldPass, newPass, newPassConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pass_word);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		initView();
		initData();
	}

	private void initView() {
		oldPassEdit = (EditText) findViewById(R.id.old_pass_edit);
		newPassEdit = (EditText) findViewById(R.id.new_pass_edit);
		newPassEdit.setOnClickListener(this);
		newPassConfirmEdit = (EditText) findViewById(R.id.new_pass_confirm_edit);
		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
	}

	private void initData() {
		// The application object supplies the login uid and the update call, so initData must run
		// before any click is handled.
		ac = (AppContext) getApplication();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save_button:
			oldPass = oldPassEdit.getText().toString();
			newPass = newPassEdit.getText().toString();
			newPassConfirm = newPassConfirmEdit.getText().toString();
			try {
				// Both passwords are hashed with CyptoUtils.encryptMD5 and the result's bytes are
				// Base64-encoded before validation runs. An exception thrown here skips every
				// toast and is only printed by the catch below.
				String encodeOldPass = new String(Base64.encode(CyptoUtils
						.encryptMD5(oldPass).getBytes()));
				String encodeNewPass = new String(Base64.encode(CyptoUtils
						.encryptMD5(newPass).getBytes()));
				// Only the new password fields are checked; the old one is hashed and sent as
				// typed. Example: new "abc" and confirm "abd" give the mismatch toast and send no
				// request.
				if (StringUtils.isEmpty(newPass)
						|| StringUtils.isEmpty(newPassConfirm))
					UIHelper.ToastMessage(this, "新密码不能为空");
				else if (newPass.equals(newPassConfirm))
					updatePass(ac.getLoginUid(), encodeOldPass, encodeNewPass);
				else
					UIHelper.ToastMessage(this, "新密码输入不一致");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void updatePass(final String uid, final String pwd,
			final String newPass) {

		UIHelper.startProgressDialog(this);
		// The no-argument Handler binds to the calling thread, which is the UI thread from
		// onClick, so handleMessage can touch views. A what of 1 carries a Result; any other value
		// carries an AppException.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						UIHelper.ToastMessage(UpdatePassWord.this,
								res.getErrorMessage());
						UIHelper.loginOrLogout(UpdatePassWord.this);
					} else {
						UIHelper.ToastMessage(UpdatePassWord.this,
								res.getErrorMessage());
					}
				} else {
					((AppException) msg.obj).makeToast(UpdatePassWord.this);
				}
				// This runs after every branch, so the dialog closes on success, on refusal and on
				// error.
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Only AppException is mapped to what -1; either way exactly one message
					// reaches the handler.
					Result res = ac.updatePassWord(uid, pwd, newPass);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdatePassWord");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdatePassWord");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that is still open when the activity is destroyed during a
		// request.
		UIHelper.stopProgressDialog();
	}
}
