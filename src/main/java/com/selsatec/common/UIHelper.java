package com.selsatec.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selsatec.bean.MemberList;
import com.selsatec.ui.AddMemberInfo;
import com.selsatec.ui.MemberManager;
import com.selsatec.ui.UpdateMemberInfo;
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
	 * 显示成员管理；toFrom为打开它的页面（HomeFragment、MoreFragment）
	 */
	public static void showMemberManager(Context context, String toFrom) {
		Intent intent = new Intent(context, MemberManager.class);
		intent.putExtra("toFrom", toFrom);
		context.startActivity(intent);
	}

	/**
	 * 显示添加成员
	 */
	public static void showAddMemberInfo(Context context) {
		context.startActivity(new Intent(context, AddMemberInfo.class));
	}

	/**
	 * 显示编辑成员
	 */
	public static void showUpdateMemberInfo(Context context, MemberList.Member member) {
		Intent intent = new Intent(context, UpdateMemberInfo.class);
		intent.putExtra("member", member);
		context.startActivity(intent);
	}
}
