package com.selsatec.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.app.AppContext;
import com.selsatec.ui.AddBookInfo;
import com.selsatec.ui.BookScan;
import com.selsatec.ui.Comment;
import com.selsatec.ui.MoreBookDetail;
import com.selsatec.ui.PostComment;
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
	 * 显示扫描结果：BookScan按条码查询图书
	 */
	public static void showBookScan(Context context, String scanResult) {
		Intent intent = new Intent(context, BookScan.class);
		intent.putExtra("result", scanResult);
		intent.putExtra("from", "CaptureActivity");
		context.startActivity(intent);
	}

	/**
	 * 显示手动录入图书页面
	 */
	public static void showAddBookInfo(Context context, String isbn) {
		Intent intent = new Intent(context, AddBookInfo.class);
		intent.putExtra("isbn", isbn);
		context.startActivity(intent);
	}

	/**
	 * 显示更多图书详细信息
	 */
	public static void showMoreBookDetail(Context context, String isbn) {
		Intent intent = new Intent(context, MoreBookDetail.class);
		intent.putExtra("isbn", isbn);
		context.startActivity(intent);
	}

	/**
	 * 显示评论列表
	 */
	public static void showComment(Context context, Bundle bundle) {
		Intent intent = new Intent(context, Comment.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 显示发表评论页面
	 */
	public static void showPostComment(Context context, Bundle bundle) {
		Intent intent = new Intent(context, PostComment.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 恢复保存的草稿
	 */
	public static void showTempEditContent(Activity context, EditText editer, String tempKey) {
		String tempContent = ((AppContext) context.getApplication()).getProperty(tempKey);
		if (!StringUtils.isEmpty(tempContent)) {
			editer.setText(tempContent);
			editer.setSelection(tempContent.length());
		}
	}

	/**
	 * 清除文字对话框：确定后清空输入框，字数恢复为最大字数
	 */
	public static void showClearWordsDialog(Context cont, final EditText editer, final TextView numwords,
			final String maxLen) {
		new AlertDialog.Builder(cont).setTitle("清除文字").setMessage("是否清除所有文字？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editer.setText("");
						numwords.setText(maxLen);
					}
				}).setNegativeButton("取消", null).show();
	}
}
