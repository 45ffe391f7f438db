package com.selsatec.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selsatec.app.AppContext;
import com.selsatec.ui.About;
import com.selsatec.ui.Setting;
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
	 * 显示系统设置
	 */
	public static void showSetting(Context context) {
		context.startActivity(new Intent(context, Setting.class));
	}

	/**
	 * 显示关于我们
	 */
	public static void showAbout(Context context) {
		context.startActivity(new Intent(context, About.class));
	}

	/**
	 * 退出当前账号：清除登录信息，回到登录页，清空任务栈
	 */
	public static void loginOrLogout(Activity activity) {
		((AppContext) activity.getApplication()).cleanLoginInfo();
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
