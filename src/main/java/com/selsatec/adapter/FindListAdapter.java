/*
 * Lists people found for the current member, with name, motto, a round-cornered avatar, and either
 * a followed label or an add button on each row. Tapping add runs addFriend, which shows a
 * progress dialog, calls the server on a background thread and hands the result back through a
 * Handler. On success it marks the relation as followed, refreshes the list and broadcasts an
 * intent whose action is this class's name. Tapping the avatar opens a web page for that person's
 * library, built from both members' ids encrypted and URL-encoded. The relation list is shared
 * with the caller and updated in place.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FindListAdapter extends BaseAdapter {
	
	/**
	 * Used as the broadcast action after a successful follow, so receivers must register for this
	 * exact class name.
	 */
	public static String FINDLISTADAPTER = FindListAdapter.class.getName();
	
	private Context mContext;
	private AppContext ac;
	private List<FriendRelationList.FriendRelation> friendRelations;
	private DisplayImageOptions options;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据源
	 */
	public FindListAdapter(Context context,AppContext ac,
                           List<FriendRelationList.FriendRelation> list) {
		friendRelations = list;
		mContext = context;
		this.ac = ac;
		// Avatars are transparent while loading and show the default user icon when the URL is
		// empty or loading fails; they are cached in memory and on disk, decoded as RGB_565, and
		// drawn with corners of radius 10.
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

	class ViewHolder {
		TextView tvNick;
		TextView tvLibMotto;
		ImageView imgAvatar;
		Button btnAddFriend;
		TextView tvRelation;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_find, null);
			holder = new ViewHolder();
			holder.tvNick = (TextView) convertView.findViewById(R.id.tvNick);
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

		// Status "1" means the person is already followed; any other value shows the add button.
		if(friendRelations.get(position).getStatus().equals("1")){
			holder.tvRelation.setText("已关注");
			textVisble(holder);
		}else{
			imageVisble(holder);

			// A final copy lets the anonymous listener capture the holder.
			final ViewHolder itemHolder = holder;

			// Only rows not yet followed get a new listener; on a recycled followed row the button
			// is GONE, so it cannot be tapped.
			holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the ids of the row's target member when the button is clicked.
					String to_uid = friendRelations.get(position).getTgtMember().getUid();
					String to_id = friendRelations.get(position).getTgtMember().getMemberid();
					addFriend(itemHolder,friendRelations.get(position),to_uid,to_id);
				}
			});
		}

		holder.tvNick.setText(friendRelations.get(position).getTgtMember().getName());
		holder.tvLibMotto.setText(friendRelations.get(position).getTgtMember().getLibmotto().trim());

		// The listener callbacks are empty, so the display depends only on the options'
		// placeholder and fallback images.
		ImageLoader.getInstance().displayImage(
				friendRelations.get(position).getTgtMember().getPhoto(),
				holder.imgAvatar, options, new ImageLoadingListener() {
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

		holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 try {
					// Both ids are AES-encrypted with the same key and then URL-encoded as UTF-8
					// to fit in query parameters; an encoding failure is only printed and no page
					// opens.
					String frommember=URLEncoder.encode(CyptoUtils.aesEncrypt("YOUR_AES_KEY_16B", ac.getCurMember().getMemberid()),"utf-8");
					String member =URLEncoder.encode(CyptoUtils.aesEncrypt("YOUR_AES_KEY_16B", friendRelations.get(position).getTgtMember().getMemberid()), "utf-8");
				 	
					// The page title is the member's name followed by a fixed suffix.
					UIHelper.showWebActivity(mContext,"http://www.booknest.example/library/?member="+member+"&frommember="+frommember,friendRelations.get(position).getTgtMember().getName()+"的图书馆");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}

	/**
	 * 添加好友
	 * 
	 * @param tgtuid
	 *            好友uid
	 * @param tgtmemberid
	 *            好友memberid
	 */
	private void addFriend(final ViewHolder holder,final FriendRelationList.FriendRelation relation,final String tgtuid, final String tgtmemberid) {
		UIHelper.startProgressDialog(mContext);
		// The Handler is created on the calling thread, which is the UI thread when this is
		// reached from the button click, so handleMessage can update the row views and the dialog.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A what of 1 carries a Result; any other value carries the AppException caught by
				// the worker thread.
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					// A Result that is not OK changes nothing on screen; only the progress dialog
					// is closed.
					if (res.OK()) {
						holder.tvRelation.setVisibility(View.VISIBLE);
						holder.btnAddFriend.setVisibility(View.GONE);
						holder.tvRelation.setText("已关注");
						// the holder may show another row by now; the list rebinds from the relation
						relation.setStatus("1");
						notifyDataSetChanged();

						// 发送广播
						Intent intent = new Intent();
						intent.setAction(FINDLISTADAPTER);
						mContext.sendBroadcast(intent);
					}
				} else {
					((AppException) msg.obj).makeToast(mContext);
				}
				// Runs on every path and closes the dialog opened at the start of addFriend.
				UIHelper.stopProgressDialog();
				
			}
		};

		// The network call runs off the UI thread, passing the logged-in uid, the current member
		// id, the target ids and the constant "1" to AppContext.addFriend.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ac.addFriend(ac.getLoginUid(), ac
							.getCurMember().getMemberid(), tgtuid, tgtmemberid,
							"1");
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					// The value -1 sends the exception to the toast branch.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Followed layout: the label is visible and the button is removed from the layout.
	 */
	private void textVisble(ViewHolder holder){
		holder.tvRelation.setVisibility(View.VISIBLE);
		holder.btnAddFriend.setVisibility(View.GONE);
	}

	/**
	 * The opposite of textVisble, used for rows not yet followed.
	 */
	private void imageVisble(ViewHolder holder){
		holder.tvRelation.setVisibility(View.GONE);
		holder.btnAddFriend.setVisibility(View.VISIBLE);
	}
}
