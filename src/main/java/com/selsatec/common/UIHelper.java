package com.selsatec.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selsatec.ui.FriendActivity;
import com.selsatec.ui.NewFriend;
import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;

/**
 * 界面帮助类：打开各界面、提示信息
 */
public class UIHelper {

	private static ProgressDialog progressDialog;

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载中对话框
	 */
	public static void startProgressDialog(Context context) {
		stopProgressDialog();
		progressDialog = ProgressDialog.show(context, null, "加载中...", true, true);
	}

	public static void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		progressDialog = null;
	}

	/**
	 * 显示登录页面
	 */
	public static void showLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * 显示主页面
	 */
	public static void showMainActivity(Activity context) {
		context.startActivity(new Intent(context, MainActivity.class));
	}

	/**
	 * 显示新的朋友（好友请求）页面
	 */
	public static void showNewFriend(Context context) {
		context.startActivity(new Intent(context, NewFriend.class));
	}

	/**
	 * 显示成员的好友和关注的图书馆
	 */
	public static void showFriendActivity(Context context, String uid, String memberId) {
		Intent intent = new Intent(context, FriendActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("memberId", memberId);
		context.startActivity(intent);
	}
}
