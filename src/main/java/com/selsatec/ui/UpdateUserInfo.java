/*
 * Shows the account's uid, library name, motto and library image, lets the user edit the name and
 * motto, and saves them through AppContext on a background thread. A Handler created on the UI
 * thread receives the outcome. On success the stored login info already holds the server's values,
 * the UPDATEUSERINFO broadcast is sent and the screen closes. Otherwise a toast explains the
 * failure. The User passed in as the "user" extra is read in onCreate, and its uid is reused when
 * saving.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.User;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 图书馆信息：修改图书馆名称和格言
 */
public class UpdateUserInfo extends BaseActivity {

	/**
	 * 保存成功后发出的广播，首页据此刷新
	 */
	public static String UPDATEUSERINFO = "com.selsatec.ui.UpdateUserInfo";

	/**
	 * Menu item id for the save action, matched in onOptionsItemSelected.
	 */
	private static final int SAVE_ITEM = 1;

	private AppContext ac;
	private User user;
	private TextView libraryUser;
	private EditText libraryNameEdit, libraryMottoEdit;
	private ImageView libImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_info);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("图书馆信息");
		ac = (AppContext) getApplication();
		// Must be present, since the fields below read from it without a null check.
		user = (User) getIntent().getSerializableExtra("user");
		libraryUser = (TextView) findViewById(R.id.library_user);
		libraryNameEdit = (EditText) findViewById(R.id.library_name_edit);
		libraryMottoEdit = (EditText) findViewById(R.id.library_motto_edit);
		libImage = (ImageView) findViewById(R.id.lib_image);

		libraryUser.setText(user.getUid());
		libraryNameEdit.setText(user.getLibName());
		libraryMottoEdit.setText(user.getLibMotto());
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friend_status_head_bg)
				.showImageForEmptyUri(R.drawable.friend_status_head_bg)
				.showImageOnFail(R.drawable.friend_status_head_bg)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// An empty image address is passed as "" so the empty-URI placeholder is shown; the same
		// drawable also covers loading and failure.
		ImageLoader.getInstance().displayImage(StringUtils.isEmpty(user.getLibImage()) ? "" : user.getLibImage(),
				libImage, options);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SAVE_ITEM, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case SAVE_ITEM:
			updateUserInfo(user.getUid(), libraryNameEdit.getText().toString(),
					libraryMottoEdit.getText().toString());
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	/**
	 * 保存到服务器；成功后存入登录信息并通知首页
	 */
	private void updateUserInfo(final String uid, final String libName, final String libMotto) {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.stopProgressDialog();
				if (msg.what == 1) {
					UIHelper.ToastMessage(UpdateUserInfo.this, "保存成功");
					sendBroadcast(new Intent(UPDATEUSERINFO));
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(UpdateUserInfo.this, "保存失败");
				} else {
					((AppException) msg.obj).makeToast(UpdateUserInfo.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the UI thread; the copy below takes the values the server returned,
					// not the typed text.
					User saved = ac.updateUserInfo(uid, libName, libMotto);
					if (saved.getValidate().OK()) {
						User login = ac.getLoginInfo();
						login.setLibName(saved.getLibName());
						login.setLibMotto(saved.getLibMotto());
						login.setLibImage(saved.getLibImage());
						ac.saveLoginInfo(login);
						// what codes: 1 saved, 0 rejected by the server, -1 an AppException
						// carried in obj for the handler to show.
						msg.what = 1;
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdateUserInfo");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdateUserInfo");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Closes a progress dialog that is still showing if the screen is destroyed before the
		// save answer arrives.
		UIHelper.stopProgressDialog();
		super.onDestroy();
	}
}
