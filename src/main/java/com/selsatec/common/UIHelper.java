/*
 * Gathers the app's navigation and small UI aids behind static methods. Each show method builds an
 * explicit Intent for one screen, adds the extras under fixed key strings, and starts it from the
 * given Context. No NEW_TASK flag is added, so callers pass an Activity context. One progress
 * dialog is shared through a static field: start replaces any dialog still open, and stop clears
 * it. The share methods build an ACTION_SEND intent, attach an image written to the external cache
 * when there is one, and hand it to the system chooser.
 */
package com.selsatec.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsatec.app.AppContext;
import com.selsatec.app.R;
import com.selsatec.bean.BookNoteInfoList;
import com.selsatec.bean.MemberList;
import com.selsatec.bean.RankBookList;
import com.selsatec.bean.User;
import com.selsatec.ui.About;
import com.selsatec.ui.AddBookInfo;
import com.selsatec.ui.AddMemberInfo;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.BookNoteList;
import com.selsatec.ui.BookNoteListDetail;
import com.selsatec.ui.BookNotes;
import com.selsatec.ui.BookNotesUserList;
import com.selsatec.ui.BookScan;
import com.selsatec.ui.Comment;
import com.selsatec.ui.FriendActivity;
import com.selsatec.ui.Library;
import com.selsatec.ui.MemberManager;
import com.selsatec.ui.MoreBookDetail;
import com.selsatec.ui.MyTweetsActivity;
import com.selsatec.ui.NetRankTypeBook;
import com.selsatec.ui.NewFriend;
import com.selsatec.ui.PostComment;
import com.selsatec.ui.ReadStat;
import com.selsatec.ui.Search;
import com.selsatec.ui.SearchList;
import com.selsatec.ui.Setting;
import com.selsatec.ui.UpdateMemberInfo;
import com.selsatec.ui.UpdateUserInfo;
import com.selsatec.ui.UserHome;
import com.selsatec.ui.WebActivity;
import com.selsatec.ui.frame.LoginActivity;
import com.selsatec.ui.frame.MainActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


/**
 * 界面帮助类：打开各界面、提示信息
 */
public class UIHelper {

	/**
	 * Holds at most one dialog at a time. Being static, it keeps the dialog, and so its Context,
	 * until stopProgressDialog sets it to null.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Call on a thread with a Looper, normally the main thread; Toast.makeText needs one.
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载中对话框
	 */
	public static void startProgressDialog(Context context) {
		// Dismisses any earlier dialog first, so two starts in a row never leave a dialog that the
		// field no longer points to.
		stopProgressDialog();
		// Shows an indeterminate spinner that Back can cancel. After a cancel the field still
		// points to the closed dialog until stop runs; stop then finds it not showing and just
		// clears the field.
		progressDialog = ProgressDialog.show(context, null, "加载中...", true, true);
	}

	public static void stopProgressDialog() {
		// Only a showing dialog is dismissed, and any exception from dismiss is swallowed, so stop
		// never throws.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		// Cleared even when nothing was showing, so repeated stops do no harm.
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
		// Member goes in whole through the Serializable overload of putExtra, which Entity makes
		// possible.
		intent.putExtra("member", member);
		context.startActivity(intent);
	}

	/**
	 * 显示扫描结果：BookScan按条码查询图书
	 */
	public static void showBookScan(Context context, String scanResult) {
		Intent intent = new Intent(context, BookScan.class);
		// result carries the scanned text; from is always the literal CaptureActivity for this
		// entry point.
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
		// putExtras copies every key of the bundle, so the caller decides which extras Comment
		// receives.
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
		// The draft is read from AppContext properties under tempKey. A null, empty or
		// whitespace-only draft is ignored and the editor is left as it is.
		String tempContent = ((AppContext) context.getApplication()).getProperty(tempKey);
		if (!StringUtils.isEmpty(tempContent)) {
			editer.setText(tempContent);
			// Puts the cursor after the restored text; for example, a 12-character draft gets
			// selection 12.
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
						// The counter is set straight from the maxLen string, without parsing, so
						// it shows whatever the caller passes.
						numwords.setText(maxLen);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 显示图书详情
	 */
	public static void showBookDetail(Context context, Bundle bundle) {
		Intent intent = new Intent(context, BookDetail.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 写读书笔记
	 */
	public static void showCreateNote(Context context, String isbn, String name) {
		Intent intent = new Intent(context, BookNotes.class);
		intent.putExtra("isbn", isbn);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	/**
	 * 显示成员的读书笔记（按书）
	 */
	public static void showBookNoteList(Context context, String uid, String memberId) {
		Intent intent = new Intent(context, BookNoteList.class);
		intent.putExtra("uid", uid);
		intent.putExtra("memberId", memberId);
		context.startActivity(intent);
	}

	/**
	 * 显示成员在一本书上的读书笔记
	 */
	public static void showBookNoteListDetail(Context context, String isbn, String bookImage, String name,
			String author, String noteSize, String uid, String memberId) {
		Intent intent = new Intent(context, BookNoteListDetail.class);
		intent.putExtra("isbn", isbn);
		intent.putExtra("bookImage", bookImage);
		intent.putExtra("name", name);
		intent.putExtra("author", author);
		// noteSize arrives as text and is sent as an int: "7" becomes 7, while null or non-numeric
		// text becomes 0. The screen must read it with getIntExtra.
		intent.putExtra("noteSize", StringUtils.toInt(noteSize, 0));
		intent.putExtra("uid", uid);
		intent.putExtra("memberId", memberId);
		context.startActivity(intent);
	}

	/**
	 * 显示写过这本书笔记的成员
	 */
	public static void showBookNotesUserList(Context context, List<BookNoteInfoList.BookNoteInfo> bookNoteInfos,
			String imgUrl, String name, String author) {
		Intent intent = new Intent(context, BookNotesUserList.class);
		// The list is copied into an ArrayList because putExtra needs a Serializable value and
		// List is only an interface. BookNoteInfo is Serializable through Entity. A null list
		// throws here.
		intent.putExtra("bookNoteInfos", new ArrayList<BookNoteInfoList.BookNoteInfo>(bookNoteInfos));
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("name", name);
		intent.putExtra("author", author);
		context.startActivity(intent);
	}

	/**
	 * 全屏显示图片，点击关闭
	 */
	public static void showImageZoomDialog(Context context, String imageUrl) {
		// A fullscreen black theme with no title bar, so the image fills the screen.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.image_zoom_dialog);
		ImageView image = (ImageView) dialog.findViewById(R.id.imagezoomdialog_image);
		// The shared ImageLoader must already be configured, or displayImage throws.
		ImageLoader.getInstance().displayImage(imageUrl, image);
		// Tapping the image closes the dialog; dialog is final so the listener can reach it.
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 分享到微信（朋友圈或好友）：交给系统的分享面板，带标题、说明、链接和缩略图
	 */
	public static void showWXShare(Context context, boolean timeline, String url, String title, String description,
			Bitmap thumb) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// All the text goes into EXTRA_TEXT as three lines. For example, title "A", description
		// "B" and url "U" give "A\nB\nU".
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
		// Sets the MIME type, and the image if there is one, before the chooser starts; the type
		// decides which apps are offered.
		shareImage(context, intent, thumb);
		// timeline only changes the chooser's title.
		context.startActivity(Intent.createChooser(intent, timeline ? "分享到微信朋友圈" : "分享给微信好友"));
	}

	/**
	 * 分享到新浪微博：交给系统的分享面板，带文字和图片
	 */
	public static void ShowWBShare(Context context, boolean hasText, boolean hasImage, boolean hasWebpage,
			TextObject textObject, ImageObject imageObject, Object webpageObject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (hasText && textObject != null)
			intent.putExtra(Intent.EXTRA_TEXT, textObject.text);
		// The bitmap is passed only when hasImage is true and imageObject is present; otherwise
		// shareImage gets null and sets text/plain.
		shareImage(context, intent, hasImage && imageObject != null ? imageObject.bitmap : null);
		context.startActivity(Intent.createChooser(intent, "分享到新浪微博"));
	}

	/**
	 * 有图片时存为文件随分享发出，否则只分享文字
	 */
	private static void shareImage(Context context, Intent intent, Bitmap bitmap) {
		File dir = context.getExternalCacheDir();
		// With no bitmap, or no external cache directory (getExternalCacheDir returns null when
		// storage is unavailable), only text is shared.
		if (bitmap == null || dir == null) {
			intent.setType("text/plain");
			return;
		}
		try {
			// Always the same name, so each share overwrites the previous image.
			File file = new File(dir, "share.png");
			FileOutputStream out = new FileOutputStream(file);
			// The quality value is ignored for lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// Closed before the file is attached, so the written image is complete.
			out.close();
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} catch (Exception e) {
			// Any failure while writing falls back to a text-only share.
			intent.setType("text/plain");
		}
	}

	/**
	 * 显示搜索页面
	 */
	public static void showSearch(Context context) {
		context.startActivity(new Intent(context, Search.class));
	}

	/**
	 * 显示搜索结果页面
	 */
	public static void showSearchList(Context context, String searchText) {
		Intent intent = new Intent(context, SearchList.class);
		intent.putExtra("searchText", searchText);
		context.startActivity(intent);
	}

	/**
	 * 显示我的动态
	 */
	public static void showMyTweetsActivity(Context context) {
		Intent intent = new Intent(context, MyTweetsActivity.class);
		// MyTweetsActivity serves three lists told apart by this type code: "1" here, "2" for
		// commented and "3" for liked in the next two methods, each with its own title.
		intent.putExtra("type", "1");
		intent.putExtra("title", "我的动态");
		context.startActivity(intent);
	}

	/**
	 * 显示我评论过的动态
	 */
	public static void showCommentTweetsActivity(Context context) {
		Intent intent = new Intent(context, MyTweetsActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("title", "我评论的动态");
		context.startActivity(intent);
	}

	/**
	 * 显示我点赞的动态
	 */
	public static void showLikeTweetsActivity(Context context) {
		Intent intent = new Intent(context, MyTweetsActivity.class);
		intent.putExtra("type", "3");
		intent.putExtra("title", "我点赞的动态");
		context.startActivity(intent);
	}

	/**
	 * 显示一个成员或整个账号某一类的图书列表
	 */
	public static void showLibrary(Context context, String from, String uid, String memberId,
			String memberName, String category) {
		Intent intent = new Intent(context, Library.class);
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
		context.startActivity(new Intent(context, UserHome.class));
	}

	/**
	 * 显示图书馆信息修改页面
	 */
	public static void showUpdateUserInfo(Context context, User user) {
		Intent intent = new Intent(context, UpdateUserInfo.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	/**
	 * 显示阅读统计
	 */
	public static void showReadStat(Context context, String uid, String memberId) {
		Intent intent = new Intent(context, ReadStat.class);
		intent.putExtra("uid", uid);
		intent.putExtra("memberId", memberId);
		context.startActivity(intent);
	}

	/**
	 * 显示一个排行榜的图书
	 */
	public static void showNetRankTypeBook(Context context, String rankId, String rankTitle,
			List<RankBookList.RankBook> rankBookList) {
		Intent intent = new Intent(context, NetRankTypeBook.class);
		intent.putExtra("rankId", rankId);
		intent.putExtra("rankTitle", rankTitle);
		// The cast only selects the Serializable overload. At run time the list's own class must
		// be Serializable, as ArrayList is, or this line throws ClassCastException.
		intent.putExtra("rankBookList", (Serializable) rankBookList);
		context.startActivity(intent);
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
	 * 显示网页（地址为http时直接打开，否则为assets下的页面）
	 */
	public static void showWebActivity(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		// The keys are WebActivity's own constants rather than string literals like the other
		// screens here.
		intent.putExtra(WebActivity.PARAMS_WEB, url);
		intent.putExtra(WebActivity.PARAMS_TITLE, title);
		context.startActivity(intent);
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
		// Login info is cleared just above, before the login screen starts. NEW_TASK with
		// CLEAR_TASK drops every activity in the task, so Back cannot return to the signed-in
		// screens.
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
