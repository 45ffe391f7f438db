/*
 * Polls for pending friend requests of the logged-in user and raises a status-bar notification
 * when their count changes. onStart fetches the application context and starts the loop in
 * foreachUserNotice. That method sleeps two minutes on a worker thread, queries the count, and
 * posts the outcome to a Handler, whose handleMessage schedules the next round. notification
 * compares the new count with the static lastNoticeCount. A rise gives a ticker, lights and an
 * optional sound; a fall gives a silent notification; an unchanged count gives nothing.
 */
package com.selsatec.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.selsatec.bean.Notice;
import com.selsatec.common.StringUtils;
import com.selsatec.ui.NewFriend;

/**
 * 用户好友申请通知
 */
public class NoticeService extends Service {
	
	/**
	 * Set in onStart before the poll loop reads it, so foreachUserNotice must not run before
	 * onStart.
	 */
	private AppContext appContext;
	//上次通知用户请求数
	private static int lastNoticeCount = 0;
	//服务已销毁，轮询停止
	private boolean destroyed = false;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only driven through start requests.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("NoticeService", "onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("NoticeService", "onDestroy");
		destroyed = true;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("NoticeService", "onStart");
		
		// Every onStart call begins another polling chain through foreachUserNotice.
		appContext = (AppContext)getApplication();
		
		//获取用户通知信息
		foreachUserNotice();
	}
	
	/**
	 * 获取用户通知
	 */
	private void foreachUserNotice(){
		// uid and memberId are captured before the sleep, so a login change made during the wait
		// only takes effect in the next round; getCurMember() must not return null here.
		final String uid = appContext.getLoginUid();
		final String memberId = appContext.getCurMember().getMemberid();
		
		// Created on the thread that calls foreachUserNotice, so handleMessage and notification
		// run there. It re-polls after every message: success (1), not logged in (0) and failure
		// (-1) all keep the loop going until the service is destroyed.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(destroyed) return;
				if(msg.what == 1){
					Notice notice = (Notice)msg.obj;
					//通知信息
					notification(NoticeService.this,notice);
				}
				
				//再次轮询
				foreachUserNotice();
			}
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					sleep(1000 * 60 * 2);//每2分钟检查一次
					// A uid that is empty or "0" counts as logged out and skips the request.
					if(!StringUtils.isEmpty(uid) && !"0".equals(uid)){
						Notice notice = appContext.getUserNotice(uid,memberId);
						msg.what = 1;//成功
						msg.obj = notice;
					} else {
						msg.what = 0;//没有登陆
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;//异常
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 通知信息
	 * @param cxt  上下文
	 * @param notice  通知信息
	 */
	private void notification(Context cxt, Notice notice){
		NotificationManager nm = (NotificationManager)cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String contentTitle = "尔雅书香";
		// A count of zero cancels the notifications and resets lastNoticeCount.
		if(notice.getNewFansCount() >= 0){
			int noticeCount = notice.getNewFansCount();
			String contentText = "您有 "+noticeCount+" 个好友请求等待处理";
			if(noticeCount == 0){
				//无任何请求，取消所有的请求信息
				nm.cancelAll();
				lastNoticeCount = 0;
			}else {
				//有请求数量
				if(noticeCount != lastNoticeCount){
					// The old value is kept because lastNoticeCount is overwritten before the
					// rise/fall tests below.
					int _lastNoticeCount = lastNoticeCount;
					lastNoticeCount = noticeCount;
					Notification notif = null;
					if(noticeCount > _lastNoticeCount)
					{
						String noticeTitle = "您有 "+(noticeCount-_lastNoticeCount)+" 个好友请求等待处理";
						notif = new Notification();
						notif.icon = R.drawable.ic_notification;
						notif.tickerText = noticeTitle;					
					}
					else{
						notif = new Notification();
						notif.icon = R.drawable.ic_notification;
					}
					Intent intent = new Intent(cxt, NewFriend.class);
					intent.putExtra("NOTICE",true);
					// NEW_TASK is needed because the activity is started from a service context;
					// CLEAR_TOP reuses an existing NewFriend instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pi = PendingIntent.getActivity(cxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					notif.setLatestEventInfo(cxt, contentTitle, contentText, pi);
					notif.flags = Notification.FLAG_AUTO_CANCEL;
					
					if(noticeCount > _lastNoticeCount)
					{
						notif.defaults |= Notification.DEFAULT_LIGHTS;
						//用户设置声音提醒
						if(((AppContext)cxt.getApplicationContext()).isAppSound()){
							notif.sound = Uri.parse("android.resource://" + cxt.getPackageName() + "/" + R.raw.notificationsound);
						}
					}
					// The id comes from the current time, so each change posts a separate
					// notification instead of replacing the previous one.
					nm.notify((int)System.currentTimeMillis(),notif);
				}
			}
		}
	}
}
