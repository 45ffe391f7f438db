/*
 * Takes a uid and password, checks that both are non-empty, encodes the password and verifies the
 * pair through AppContext on a background thread. A Handler made on the UI thread gets the result.
 * Success opens the main screen and finishes, a rejection shows the server message or a default
 * one, and an AppException shows its own toast. On success the login info is stored, and the
 * current member is reset when it does not belong to this uid.
 */
package com.selsatec.ui.frame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.bean.User;
import com.selsatec.common.CyptoUtils;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.sina.weibo.sdk.utils.Base64;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText uidEdit;
	private EditText passwordEdit;
	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle(R.string.title_activity_login);
		ac = (AppContext) getApplication();
		uidEdit = (EditText) findViewById(R.id.uid);
		passwordEdit = (EditText) findViewById(R.id.password);
		findViewById(R.id.sign_in_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The uid is trimmed, but the password is used exactly as typed.
		String uid = uidEdit.getText().toString().trim();
		String pwd = passwordEdit.getText().toString();
		if (StringUtils.isEmpty(uid)) {
			UIHelper.ToastMessage(this, getString(R.string.msg_login_email_null));
			return;
		}
		if (StringUtils.isEmpty(pwd)) {
			UIHelper.ToastMessage(this, getString(R.string.msg_login_pwd_null));
			return;
		}
		try {
			// The string from CyptoUtils.encryptMD5 is Base64-encoded, and that encoded form is
			// what is sent and later stored as the password.
			login(uid, new String(Base64.encode(CyptoUtils.encryptMD5(pwd).getBytes()))); // 加密操作
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private void login(final String uid, final String pwd) {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UIHelper.stopProgressDialog();
				if (msg.what == 1) {
					UIHelper.showMainActivity(LoginActivity.this);
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(LoginActivity.this, StringUtils.isEmpty((String) msg.obj)
							? getString(R.string.msg_login_fail) : (String) msg.obj);
				} else {
					((AppException) msg.obj).makeToast(LoginActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = ac.loginVerify(uid, pwd);
					Result res = user.getValidate();
					if (res.OK()) {
						user.setRememberMe(true);
						user.setPwd(pwd);
						ac.saveLoginInfo(user);
						// Keeps the saved member only when it has a member id and belongs to the
						// uid just logged in; otherwise the default member for this uid replaces
						// it.
						if (StringUtils.isEmpty(ac.getCurMember().getMemberid())
								|| !uid.equals(ac.getCurMember().getUid()))
							ac.saveCurMember(ac.getDefaultMember(uid, true));
						msg.what = 1;
					} else {
						msg.what = 0;
						// May be empty; the handler then falls back to msg_login_fail.
						msg.obj = res.getErrorMessage();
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
