/*
 * Lists friend requests between the logged-in member and others. Each row shows the other party's
 * name and avatar, plus either accept/reject buttons or a status label. getView compares the
 * current member's id with the relation's source and target ids to pick the party shown and
 * whether the buttons apply. A click runs acceptFriends or rejectFriends, which call AppContext on
 * a background thread and return the Result or AppException through a Handler. On success, the
 * relation's status is changed in place, the row switches to a label, and a NEWFRIENDLISTADAPTER
 * broadcast is sent.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.FriendRelationList;
import com.selsatec.bean.Result;
import com.selsatec.common.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NewFriendListAdapter extends BaseAdapter {
	/**
	 * Action of the broadcast sent after an accept or reject succeeds.
	 */
	public static String NEWFRIENDLISTADAPTER = "com.selsatec.adapter.NewFriendListAdapter";
	/**
	 * Kept by reference; the success handlers write new status values into its elements, so later
	 * redraws read the updated status.
	 */
	private List<FriendRelationList.FriendRelation> friendRelations;
	private Context context;
	private AppContext ac;
	private DisplayImageOptions options;
	
	public NewFriendListAdapter(Context context,List<FriendRelationList.FriendRelation> friendRelations){
		this.friendRelations=friendRelations;
		this.context=context;
		ac=(AppContext)context.getApplicationContext();
		// Avatars are transparent while loading and show ic_user for an empty URI or a failed
		// load. They are cached in memory and on disk, decoded as RGB_565 and drawn with corners
		// rounded by 10.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(R.drawable.ic_user)
		.showImageOnFail(R.drawable.ic_user)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
	}
	
	@Override
	public int getCount() {
		return this.friendRelations.size();
	}

	@Override
	public Object getItem(int position) {
		return this.friendRelations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A row is inflated and its views cached in the tag only when convertView is null.
		// Recycled rows keep the previous row's visibility and texts, so each branch below sets
		// them again.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.listview_new_friend, null);
			holder=new ViewHolder();
			holder.nameText=(TextView) convertView.findViewById(R.id.name_text);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			holder.acceptButton=(Button) convertView.findViewById(R.id.accept_button);
			holder.rejectButton=(Button) convertView.findViewById(R.id.reject_button);
			holder.tvRelation = (TextView) convertView.findViewById(R.id.relation_text);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Current member's id, compared with the relation's source and target ids to choose what
		// this row shows.
		String memberid= ac.getCurMember().getMemberid();
		String srcMemberId= friendRelations.get(position).getSrcMember().getMemberid();

		//判断是否为发起者
		if(memberid.equals(srcMemberId)){
			showMessage(holder, friendRelations.get(position).getTgtMember().getName(), friendRelations.get(position).getTgtMember().getPhoto());
			// Buttons appear in this branch only when the current member is both sender and target
			// and the status is "0".
			if(memberid.equals(friendRelations.get(position).getTgtMember().getMemberid()) && friendRelations.get(position).getStatus().equals("0")){			
				buttonVisble(holder);
				holder.acceptButton.setText("接受");
				holder.rejectButton.setText("拒绝");
				final ViewHolder holder1 = holder; 
				// Listeners are set again on every bind and read friendRelations.get(position) at
				// click time, so they act on the relation at this row's position.
				holder.acceptButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						acceptFriends(holder1,friendRelations.get(position).getTgtMember().getUid(),
								friendRelations.get(position).getTgtMember().getMemberid(), friendRelations.get(position));					
					}
				});
				holder.rejectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						rejectFriends(holder1, friendRelations.get(position).getTgtMember().getUid(),
								friendRelations.get(position).getTgtMember().getMemberid(), friendRelations.get(position));						
					}
				});				
			}else{
				//自己是发起者，status==0
				if(memberid.equals(srcMemberId) && friendRelations.get(position).getStatus().equals("0")){
					textVisble(holder);
					holder.tvRelation.setText("等待验证");
				}
				else if(friendRelations.get(position).getStatus().equals("1")){
					textVisble(holder);
					holder.tvRelation.setText("已添加");
				}
				else if(friendRelations.get(position).getStatus().equals("2")){
					textVisble(holder);
					holder.tvRelation.setText("等待验证");
				}
			}
		}else{
			// The current member did not send this request, so the row shows the sender.
			showMessage(holder, friendRelations.get(position).getSrcMember().getName(), friendRelations.get(position).getSrcMember().getPhoto());
			// When the current member is the target and the status is "0", the buttons pass on the
			// sender's uid and member id.
			if(memberid.equals(friendRelations.get(position).getTgtMember().getMemberid()) && friendRelations.get(position).getStatus().equals("0")){
				buttonVisble(holder);
				holder.acceptButton.setText("接受");
				holder.rejectButton.setText("拒绝");
				
				final ViewHolder holder1=holder;
				holder.acceptButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						acceptFriends(holder1, friendRelations.get(position).getSrcMember().getUid(), friendRelations.get(position).getSrcMember().getMemberid(), friendRelations.get(position));					
					}
				});
				holder.rejectButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						rejectFriends(holder1,friendRelations.get(position).getSrcMember().getUid(),friendRelations.get(position).getSrcMember().getMemberid(), friendRelations.get(position));						
					}
				});
			}else if(memberid.equals(friendRelations.get(position).getSrcMember().getMemberid()) && friendRelations.get(position).getStatus().equals("0")){
				textVisble(holder);
				holder.tvRelation.setText("等待验证");
			}
			else if(friendRelations.get(position).getStatus().equals("1")){
				textVisble(holder);
				holder.tvRelation.setText("已添加");
			}
			else if(friendRelations.get(position).getStatus().equals("2")){
				textVisble(holder);
				holder.tvRelation.setText("已拒绝");
			}
		}
		return convertView;
	}
	
	
	
	//接受新朋友
	private void acceptFriends(final ViewHolder holder,
			final String tgtuid, final String tgtmemberid, final FriendRelationList.FriendRelation relation){
		// The dialog is closed at the end of handleMessage for every message: success, a failed
		// Result or an exception.
		UIHelper.startProgressDialog(context);	
		// Built on the calling thread (the UI thread for a click), so handleMessage runs there and
		// may touch the views.
		final Handler handler=new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==1){
					Result res=(Result)msg.obj;
					// A Result that is not OK changes nothing on screen; only the progress dialog
					// is closed. On success the row keeps its new status when it is redrawn.
					if(res.OK()){
						// With status "1" stored in the list element, later getView calls show
						// "已添加" for this row instead of the buttons.
						relation.setStatus("1");
						UIHelper.ToastMessage(context, res.
								getErrorMessage());
						textVisble(holder);
						holder.tvRelation.setText("已添加");
						//发送广播
						Intent intent=new Intent();
						intent.setAction(NEWFRIENDLISTADAPTER);
						// Receivers registered for this action get an intent with no extras.
						context.sendBroadcast(intent);
					}
				}
			else{
				((AppException)msg.obj).makeToast(context);
			}
			UIHelper.stopProgressDialog();
		  }
		};
		// The request runs off the UI thread; the outcome is posted back as what=1 with the
		// Result, or what=-1 with the AppException.
		new Thread(){
			public void run(){
				Message msg=new Message();
				AppContext ac=(AppContext)context.getApplicationContext();
				try{
					// Pairs the logged-in uid and current member id with the other party's uid and
					// member id from the listener.
					Result res=ac.acceptFriend(ac.getLoginUid(), ac.getCurMember().getMemberid(),
							tgtuid, tgtmemberid);
					msg.what=1;
					msg.obj=res;
				}
				catch(AppException e){
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	//拒绝新朋友
	private void rejectFriends(final ViewHolder holder,
			final String tguid, final String tgtmemberid, final FriendRelationList.FriendRelation relation){
		// Works like acceptFriends, but calls rejectFriend and on success stores status "2" and
		// shows "已拒绝" with a fixed toast.
		UIHelper.startProgressDialog(context);
		final Handler handler=new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==1){
					Result res=(Result)msg.obj;
					if(res.OK()){
						relation.setStatus("2");
						UIHelper.ToastMessage(context,"已拒绝添加请求");
						textVisble(holder);
						holder.tvRelation.setText("已拒绝");
						//发送广播
						Intent intent=new Intent();
						intent.setAction(NEWFRIENDLISTADAPTER);
						context.sendBroadcast(intent);
					}
				}
			    else{
				   ((AppException)msg.obj).makeToast(context);
			    }
			UIHelper.stopProgressDialog();
		    }
		};
		new Thread(){
			public void run(){
				Message msg=new Message();
				AppContext ac=(AppContext)context.getApplicationContext();
				try{
					Result res =ac.rejectFriend(ac.getLoginUid(), ac.getCurMember().getMemberid(), tguid, tgtmemberid);
					msg.what=1;
					msg.obj=res;
				}catch(AppException e){
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	

	//显示头像和用户名
	private void showMessage(final ViewHolder holder, final String name,final String imgPath){
		// Sets the name and starts an asynchronous avatar load with the shared options. The
		// listener's callbacks are empty, so only the options decide what shows while loading or
		// on failure.
		holder.nameText.setText(name);
		ImageLoader.getInstance().displayImage(imgPath,holder.imgAvatar,
				options,new ImageLoadingListener(){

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
	}
	
	/**
	 * Shows only the label. A row that calls this or buttonVisble has all three views set, so
	 * nothing carries over from a recycled row.
	 */
	private void textVisble(final ViewHolder holder){
		holder.tvRelation.setVisibility(View.VISIBLE);
		holder.acceptButton.setVisibility(View.GONE);
		holder.rejectButton.setVisibility(View.GONE);
	}
	private void buttonVisble(final ViewHolder holder){
		holder.tvRelation.setVisibility(View.GONE);
		holder.acceptButton.setVisibility(View.VISIBLE);
		holder.rejectButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * One row's views, found once at inflation and stored as the row's tag.
	 */
	class ViewHolder{
		TextView nameText;
		ImageView imgAvatar;
		Button acceptButton;
		Button rejectButton;
		TextView tvRelation;
	}
}
