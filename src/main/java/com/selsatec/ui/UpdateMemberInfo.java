/*
 * Edits a member's name and sex, starting from the Serializable "member" extra. Tapping the sex
 * row opens a dialog that writes the choice into sexText. The save item checks the name, copies
 * both fields into the member object and calls updateMember, which sends the member through
 * AppContext on a background thread. On success the Handler refreshes the stored current member if
 * it is the one edited, broadcasts UPDATEMEMBER and closes. Otherwise it toasts the server message
 * or a default text.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.MemberList;
import com.selsatec.bean.Result;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 编辑成员（extra "member"）：姓名、性别，保存成功后广播UPDATEMEMBER
 */
public class UpdateMemberInfo extends BaseActivity implements View.OnClickListener {
	/**
	 * Broadcast action sent after a successful save.
	 */
	public static String UPDATEMEMBER = "com.selsatec.ui.UpdateMemberInfo";
	/**
	 * Choices in the sex dialog; the chosen string is shown in sexText and saved as is.
	 */
	private static final String[] SEXS = { "男", "女" };
	private EditText nameEdit;
	private TextView sexText;
	private AppContext ac;
	/**
	 * Updated in place on save, just before the request is sent.
	 */
	private MemberList.Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_member_info);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("编辑成员");
		ac = (AppContext) getApplication();
		member = (MemberList.Member) getIntent().getSerializableExtra("member");
		nameEdit = (EditText) findViewById(R.id.name_edit);
		sexText = (TextView) findViewById(R.id.sex_text);
		// The screen needs the "member" extra; its name and sex fill the fields.
		nameEdit.setText(member.getName());
		sexText.setText(member.getSex());
		findViewById(R.id.sex_table).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sex_table) {
			new AlertDialog.Builder(this).setTitle("性别")
					.setItems(SEXS, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes SEXS: 0 for the first choice, 1 for the second.
							sexText.setText(SEXS[which]);
						}
					}).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update_member_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_save:
			// The trimmed name must be non-empty; otherwise a toast is shown and nothing is saved.
			String name = nameEdit.getText().toString().trim();
			if (StringUtils.isEmpty(name)) {
				UIHelper.ToastMessage(this, "姓名不能为空");
				break;
			}
			// The fields are written into member before the request, so they stay changed even if
			// saving fails.
			member.setName(name);
			member.setSex(sexText.getText().toString());
			updateMember();
			break;
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private void updateMember() {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UIHelper.stopProgressDialog();
				if (msg.what == 1) {
					// 编辑的是当前成员时，同时更新保存的当前成员
					if (member.getMemberid().equals(ac.getCurMember().getMemberid()))
						ac.saveCurMember(member);
					// The broadcast goes out after any update of the stored current member, so
					// receivers that read it see the new values.
					UIHelper.ToastMessage(UpdateMemberInfo.this, "保存成功");
					Intent dataIntent = new Intent();
					dataIntent.setAction(UPDATEMEMBER);
					sendBroadcast(dataIntent);
					finish();
				} else if (msg.what == 0) {
					// what 0 carries the server message; an empty message is replaced by a default
					// failure text.
					UIHelper.ToastMessage(UpdateMemberInfo.this, StringUtils.isEmpty((String) msg.obj)
							? "保存失败" : (String) msg.obj);
				} else {
					((AppException) msg.obj).makeToast(UpdateMemberInfo.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ac.updateMember(member);
					// what follows res.OK(); obj carries the error message in both cases, and only
					// what 0 reads it.
					msg.what = res.OK() ? 1 : 0;
					msg.obj = res.getErrorMessage();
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
		MobclickAgent.onPageStart("UpdateMemberInfo");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdateMemberInfo");
		MobclickAgent.onPause(this);
	}
}
