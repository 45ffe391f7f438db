/*
 * Launch splash screen: it shows a remote start image with a bundled fallback and then decides
 * where to go. On the first launch, according to a shared-preferences flag, it opens the guide
 * screen at once. Otherwise, with no network it shows an error and the login screen after three
 * seconds, and with no stored uid or password it goes to login after the same delay. With stored
 * credentials it waits half that time, then verifies the login on a worker thread and posts a
 * Message whose "what" code (1, 0 or -1) tells the handler whether to open the main screen or the
 * login screen.
 */
package com.selsatec.ui.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.app.net.ApiClient;
import com.selsatec.bean.MemberList;
import com.selsatec.bean.Result;
import com.selsatec.bean.User;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class AppStart extends BaseActivity {
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	/**
	 * The delay in milliseconds; the automatic-login path waits half of it, 1500 ms.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒
	private AppContext ac;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.appstart);
		// Turns off automatic per-activity duration tracking, so the onPageStart and onPageEnd
		// calls in onResume and onPause record this screen.
		MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.updateOnlineConfig(this); //友盟统计 增量更新

		ac = (AppContext) getApplication();

		// 使用ImageLoder开源框架，加载图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg) // 加载图片时显示的图片资源
				.showImageForEmptyUri(R.drawable.bg) // 设置图片为空时的显示图片
				.showImageOnFail(R.drawable.bg) // 加载失败的图片资源显示
				.cacheInMemory(true) // 设置加载图片时，对图片进度缓存
				.cacheOnDisk(true) // 同上，不过是对sd卡的缓存
				.considerExifParams(true) //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.displayer(new SimpleBitmapDisplayer()) //
				.build(); //

		// The listener callbacks are empty, so the image result has no effect on navigation, which
		// runs on its own timers below.
		ImageLoader.getInstance().displayImage("http://api.booksite.example/AppServer/rs-content/app/slide-banner/start.png",
				(ImageView) findViewById(R.id.bgImageView), options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// 判断是否是第一次开启应用
				 boolean mFirst = isFirstEnter(this, this.getClass().getName());

		// 如果是第一次启动，则先进入功能引导页
		if (mFirst == true) {
			Intent guidIntent = new Intent();
			guidIntent.setClass(AppStart.this, GuideActivity.class);
		    // Finishing here means that pressing back on the guide screen does not return to the
		    // splash screen.
		    startActivity(guidIntent);
		    finish();
		}
		// 若不是第一次启动app，则正常显示启动屏
		else {
			// 首先判断是否联网
			if (!isOpenNetwork()) {
				// The Handler is created on the main thread, so the delayed runnable runs there
				// and may show toasts and start activities.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						UIHelper.ToastMessage(AppStart.this,
								getString(R.string.app_net_error));
						// 显示登陆页面
						UIHelper.showLoginActivity(AppStart.this);
						finish();
					}

				}, SPLASH_DISPLAY_LENGHT);
			} else
			// 判断是否已登录
			{
				User user = ac.getLoginInfo();
				final String uid = user.getUid();
				final String pwd = user.getPwd();
				// Both a stored uid and a stored password are needed for automatic login.
				if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(pwd)) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 显示登陆页面
							UIHelper.showLoginActivity(AppStart.this);
							finish();
						}

					}, SPLASH_DISPLAY_LENGHT);
				} else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 自动登陆系统
							loginVerify(uid, pwd);
						}

					}, SPLASH_DISPLAY_LENGHT / 2);
				}
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private void loginVerify(final String uid, final String pwd) {
		// Created on the main thread, so handleMessage runs there even though the worker thread
		// sends the message.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						ApiClient.cleanCookie();
						// 登陆成功，进入主界面
						UIHelper.showMainActivity(AppStart.this);
						finish();
					}
				} else if (msg.what == 0) {
					// 登陆失败，进入登陆画面
					UIHelper.showLoginActivity(AppStart.this);
					finish();
				} else if (msg.what == -1) {
					// 登陆异常，显示登陆画面
					UIHelper.showLoginActivity(AppStart.this);
					finish();
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = ac.loginVerify(uid, pwd);
					// Marked as remembered before saving, so the next launch finds the credentials
					// again.
					user.setRememberMe(true);
					Result res = user.getValidate();
					if (res.OK()) {
						ac.saveLoginInfo(user);// 保存登录信息
						// Fetches the default member from the network when none is stored or when
						// the stored one belongs to a different uid.
						if (StringUtils.isEmpty(ac.getCurMember().getMemberid()))
						{
							MemberList.Member curMember = ac.getDefaultMember(uid, true);// 从网络获取默认用户默认用户
							ac.saveCurMember(curMember);
						} else if (!ac.getCurMember().getUid().equals(uid)) {
							MemberList.Member curMember = ac.getDefaultMember(uid, true);// 从网络获取默认用户默认用户
							ac.saveCurMember(curMember);
						}

						msg.what = 1;// 成功
						msg.obj = user;
					} else {
						ac.cleanLoginInfo();
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * 判断是不是首次登录
	 */
	private boolean isFirstEnter(Context context, String className) {
		// Returns false when context is null or className is empty; otherwise a missing key reads
		// as "", which is not "false", so it counts as a first launch.
		if (context == null || StringUtils.isEmpty(className))
			return false;
		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(KEY_GUIDE_ACTIVITY, "");// 取得相应值，如果没有该值，说明还未写入
		if (mResultStr.equalsIgnoreCase("false")) {
			return false;
		} 
		else {
			return true;
		}
	}

	// 检测当前网络是否可用
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network, and otherwise whether the active network
		// reports itself available.
		return connManager.getActiveNetworkInfo() != null ? connManager
				.getActiveNetworkInfo().isAvailable() : false;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AppStart"); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AppStart");
		MobclickAgent.onPause(this);
	}
}
