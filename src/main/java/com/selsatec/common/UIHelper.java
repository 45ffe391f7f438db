package com.selsatec.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;
import com.selsatec.ui.FriendActivity;
import com.selsatec.ui.NewFriend;
import com.selsatec.bean.User;
import com.selsatec.ui.UpdateUserInfo;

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

	/**
	 * 显示一个成员或整个账号某一类的图书列表
	 */
	public static void showLibrary(Context context, String from, String uid, String memberId,
			String memberName, String category) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.selsatec.ui.Library");
		intent.putExtra("from", from);
		intent.putExtra("uid", uid);
		intent.putExtra("memberId", memberId);
		intent.putExtra("memberName", memberName);
		intent.putExtra("category", category);
		context.startActivity(intent);
	}

	/**
	 * 显示藏书概览
	 */
	public static void showUserHome(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.selsatec.ui.UserHome");
		context.startActivity(intent);
	}

	/**
	 * 显示图书馆信息修改页面
	 */
	public static void showUpdateUserInfo(Context context, User user) {
		Intent intent = new Intent(context, UpdateUserInfo.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}
}
