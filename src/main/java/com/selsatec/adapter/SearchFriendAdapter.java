/*
 * Binds friend search results to list rows, showing the target member's name, library name,
 * trimmed motto and a rounded avatar, plus either a relation label or an add/follow button. Which
 * one is shown depends on whether the target's isPublic value ends in "1" and on the relation
 * status, compared against the current member's id. Tapping the avatar opens either a web page for
 * the target's library, using encrypted member ids, or UserInfoActivity. The button calls
 * addFriend, which sends the request on a worker thread and hands the Result back to a Handler
 * that updates the row and the relation's status.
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
import com.selsatec.common.CyptoUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: getCount and getView read it directly, and addFriend changes
	 * an element's status before calling notifyDataSetChanged.
	 */
	private List<FriendRelationList.FriendRelation> friendRelations;
	private Context mContext;
	private AppContext ac;
	private DisplayImageOptions options;

	public SearchFriendAdapter(Context mContext, AppContext ac,
			List<FriendRelationList.FriendRelation> friendRelations) {
		this.friendRelations = friendRelations;
		this.mContext = mContext;
		this.ac = ac;
		// Shows transparent while loading and ic_user for a missing or failed photo, caches in
		// memory and on disk, and rounds corners with radius 10; RGB_565 uses 2 bytes per pixel
		// instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(R.drawable.ic_user)
				.showImageOnFail(R.drawable.ic_user).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public int getCount() {
		return friendRelations.size();
	}

	@Override
	public Object getItem(int position) {
		return friendRelations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The first inflation looks up each child view once and stores them in the tag; recycled
		// rows fetch that holder instead of searching again.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_search_member,
					null);
			holder = new ViewHolder();
			holder.tvNick = (TextView) convertView.findViewById(R.id.tvNick);
			holder.tvLibName = (TextView) convertView
					.findViewById(R.id.tvLibName);
			holder.tvLibMotto = (TextView) convertView
					.findViewById(R.id.tvLibMotto);
			holder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.imgAvatar);
			holder.tvRelation = (TextView) convertView
					.findViewById(R.id.relation_text);
			holder.btnAddFriend = (Button) convertView
					.findViewById(R.id.btnAddFriend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set again on every bind, so a recycled view always acts for the position it now shows.
		holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				if(friendRelations.get(position).getTgtMember().getIsPublic().endsWith("1")){//公共图书室
					try {
						// Both member ids are AES-encrypted with the same key and then
						// URL-encoded, so that any reserved characters in the encrypted text
						// survive as query parameters.
						String frommember = URLEncoder.encode(CyptoUtils.aesEncrypt("YOUR_AES_KEY_016",ac.getCurMember().getMemberid()), "utf-8");
						String member = URLEncoder.encode(CyptoUtils.aesEncrypt("YOUR_AES_KEY_016",friendRelations.get(position).getTgtMember().getMemberid()) , "utf-8");
						UIHelper.showWebActivity(mContext, "http://www.booksite.example/library/?member=" + member + "&frommember=" + frommember, friendRelations.get(position).getTgtMember().getName()+"的图书馆");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					Intent intent = new Intent(mContext,UserInfoActivity.class);
					intent.putExtra("member", friendRelations.get(position).getTgtMember());
					mContext.startActivity(intent);
				}				
			}
		});
		// Public target: status "1" shows the "followed" label, and any other status shows a
		// "follow" button that sends "1".
		if (friendRelations.get(position).getTgtMember().getIsPublic()
				.endsWith("1")) {
			if (friendRelations.get(position).getStatus().equals("1")) {
				holder.tvRelation.setText("已关注");
				textVisble(holder);
			} else {
				imageVisble(holder);
				holder.btnAddFriend.setText("关注");
				holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								addFriend(
										holder, friendRelations.get(position),
										friendRelations.get(position)
												.getTgtMember().getUid(),
										friendRelations.get(position)
												.getTgtMember().getMemberid(),
										"1");
							}
						});
			}
		} else {
			// Private target: status "1" shows "added" when the current member is the relation's
			// source, and "self" otherwise.
			if (friendRelations.get(position).getStatus().equals("1")) {
				if (ac.getCurMember()
						.getMemberid()
						.equals(friendRelations.get(position).getSrcMember()
								.getMemberid())) {
					holder.tvRelation.setText("已添加");
				} else {
					holder.tvRelation.setText("自己");
				}
				textVisble(holder);
			} else if (friendRelations.get(position).getStatus().equals("0")) {
				if (ac.getCurMember()
						.getMemberid()
						.equals(friendRelations.get(position).getSrcMember()
								.getMemberid())) {
					textVisble(holder);
					holder.tvRelation.setText("等待验证");
				} else if (ac
						.getCurMember()
						.getMemberid()
						.equals(friendRelations.get(position).getTgtMember()
								.getMemberid())) {
					textVisble(holder);
					holder.tvRelation.setText("自己");
				}
			} else if (friendRelations.get(position).getStatus().equals("2")) {
				if (ac.getCurMember()
						.getMemberid()
						.equals(friendRelations.get(position).getSrcMember()
								.getMemberid())) {
					textVisble(holder);
					holder.tvRelation.setText("已拒绝");
				} else if (ac
						.getCurMember()
						.getMemberid()
						.equals(friendRelations.get(position).getTgtMember()
								.getMemberid())) {
					textVisble(holder);
					holder.tvRelation.setText("自己");
				}
			} else {
				// Any other status, including null, offers an "add" button that sends "0" as a
				// request that needs approval.
				imageVisble(holder);
				holder.btnAddFriend.setText("添加");
				holder.btnAddFriend
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								addFriend(
										holder, friendRelations.get(position),
										friendRelations.get(position)
												.getTgtMember().getUid(),
										friendRelations.get(position)
												.getTgtMember().getMemberid(),
										"0");
							}
						});
			}
		}
		// All three text fields come from the target member, never the source.
		holder.tvNick.setText(friendRelations.get(position).getTgtMember()
				.getName());
		holder.tvLibName.setText(friendRelations.get(position).getTgtMember()
				.getLibname());
		holder.tvLibMotto.setText(friendRelations.get(position).getTgtMember()
				.getLibmotto().trim());
		// Every callback is empty, so loading success or failure shows only through the
		// placeholders set in options.
		ImageLoader.getInstance().displayImage(
				friendRelations.get(position).getTgtMember().getPhoto(),
				holder.imgAvatar, options, new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}
				});
		return convertView;
	}

	/**
	 * Sends the friend or follow request off the UI thread and updates this row's holder when it
	 * finishes. By then the holder may be bound to another position if the list scrolled, so the
	 * relation's status is updated too and the list rebinds its rows from it.
	 */
	private void addFriend(final ViewHolder holder, final FriendRelationList.FriendRelation relation, final String tgtuid,
			final String tgtmemberid, final String isPublic) {
		// The dialog opens before the thread starts and is closed at the end of handleMessage,
		// whichever branch runs.
		UIHelper.startProgressDialog(mContext);
		// Created during a click on the UI thread, so its messages are handled there and the views
		// can be touched safely.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// what 1 carries a Result and -1 carries the AppException. A Result that is not OK
				// changes nothing but closes the dialog.
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						// A private add ("0") also toasts the server's message, because it only
						// creates a pending request.
						if (isPublic.equals("0")) {
							UIHelper.ToastMessage(mContext,
									res.getErrorMessage());
							holder.tvRelation.setVisibility(View.VISIBLE);
							holder.btnAddFriend.setVisibility(View.GONE);
							holder.tvRelation.setText("等待验证");
						} else {
							holder.tvRelation.setVisibility(View.VISIBLE);
							holder.btnAddFriend.setVisibility(View.GONE);
							holder.tvRelation.setText("已关注");
						}
						// the new status is the one sent: "0" a request waiting, "1" followed
						relation.setStatus(isPublic);
						notifyDataSetChanged();
					}
				} else {
					((AppException) msg.obj).makeToast(mContext);
				}
				UIHelper.stopProgressDialog();
			}
		};
		// The network call runs off the UI thread and returns only through the handler message.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ac.addFriend(ac.getLoginUid(), ac
							.getCurMember().getMemberid(), tgtuid, tgtmemberid,
							isPublic);
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Shows the relation label and hides the button; imageVisble does the reverse, so exactly one
	 * of the two is visible.
	 */
	private void textVisble(ViewHolder holder) {
		holder.tvRelation.setVisibility(View.VISIBLE);
		holder.btnAddFriend.setVisibility(View.GONE);
	}

	private void imageVisble(ViewHolder holder) {
		holder.tvRelation.setVisibility(View.GONE);
		holder.btnAddFriend.setVisibility(View.VISIBLE);
	}

	/**
	 * Caches a row's child views; it is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView tvNick;
		TextView tvLibName;
		TextView tvLibMotto;
		ImageView imgAvatar;
		TextView tvRelation;
		Button btnAddFriend;
	}
}
