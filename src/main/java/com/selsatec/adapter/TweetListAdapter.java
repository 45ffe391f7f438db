/*
 * Binds a list of feed entries to rows of the listview_tweet layout, where each entry is a map
 * holding "tweet", "member" and "book" sub-maps. getView fills the row's texts, loads the avatar
 * and the cover through the shared ImageLoader, and wires the click handlers. The book block and
 * the content or comment text open other screens, passing bundles built from the same maps. The
 * like and delete actions call getTweetLike and deleteTweet, which show a progress dialog and run
 * the AppContext call on a new thread. The Result or AppException comes back through a Handler,
 * which updates the row map or the list and closes the dialog.
 */
package com.selsatec.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.bean.TweetLikeList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.TweetComment;
import com.selsatec.ui.frame.nav.Tweet2Fragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TweetListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor stores the caller's list reference itself, so removals made by deleteTweet
	 * change the caller's list too, and getCount follows its size.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * The application context cast to AppContext; it supplies the current member and the login
	 * uid, and it makes the tweetLike and deleteTweet server calls.
	 */
	private AppContext ac;
	/**
	 * options draws avatars rounded with radius 10 and falls back to ic_user; options1 draws
	 * covers unchanged with book_load_icon as the placeholder. Both cache in memory and on disk
	 * and decode as RGB_565.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	
	public TweetListAdapter(Context context,List<Map<String, Object>> l) {
		this.mContext = context;
		this.list = l;
		// getApplicationContext must return the AppContext instance, or this cast throws
		// ClassCastException.
		ac = (AppContext)mContext.getApplicationContext();
		// 头像和图像加载的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_user)
				.showImageForEmptyUri(R.drawable.ic_user)
				.showImageOnFail(R.drawable.ic_user).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_load_icon)
				.showImageForEmptyUri(R.drawable.book_load_icon)
				.showImageOnFail(R.drawable.book_load_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
	}
	
	@Override
	public int getCount() {
		// One row per entry map, so an empty list shows no rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. The layout is then inflated and
		// its child views are looked up once and cached in the tag, and recycled rows reuse that
		// holder.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_tweet, null);
			holder = new ViewHolder();
			holder.memberImage = (ImageView) convertView.findViewById(R.id.member_image);
			holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.libnameText = (TextView) convertView.findViewById(R.id.libname_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
			holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
			holder.bookNameText = (TextView) convertView.findViewById(R.id.book_name);
			holder.authorText = (TextView) convertView.findViewById(R.id.author);
			holder.pressText = (TextView) convertView.findViewById(R.id.press_text);
			holder.bookLinear = (LinearLayout) convertView.findViewById(R.id.book_linear);
			holder.tweetType = (TextView) convertView.findViewById(R.id.tweet_type);
			holder.tweetComment = (TextView) convertView.findViewById(R.id.tweet_comment);
			holder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
			holder.deletetText = (TextView) convertView.findViewById(R.id.delete_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry must hold "tweet", "member" and "book" maps, and every key read below must be
		// present, since toString on a missing value throws NullPointerException.
		final Map<String, Object> tweetMap = (Map<String, Object>) list.get(position).get("tweet");
		final Map<String, Object> memberMap = (Map<String, Object>) list.get(position).get("member");
		final Map<String, Object> booktMap = (Map<String, Object>) list.get(position).get("book");
		
		// Maps the tweetType code to the action label shown after the name. Type "0" clears the
		// label, and any code outside 0 to 4 leaves whatever text the recycled row last held.
		if(tweetMap.get("tweetType").toString().equals("0")){
			holder.tweetType.setText("");
		}else if(tweetMap.get("tweetType").toString().equals("1")){
			holder.tweetType.setText("购买了一本书");
		}else if(tweetMap.get("tweetType").toString().equals("2")){
			holder.tweetType.setText("推荐了一本书");
		}else if(tweetMap.get("tweetType").toString().equals("3")){
			holder.tweetType.setText("发表了一篇读书笔记");
		}else if(tweetMap.get("tweetType").toString().equals("4")){
			holder.tweetType.setText("发表了一篇书评");
		}
		// The delete action shows only on the current member's own tweets, compared as member id
		// strings; GONE also removes its space from the row.
		if(memberMap.get("memberid").toString().equals(ac.getCurMember().getMemberid())){
			holder.deletetText.setVisibility(View.VISIBLE);
		}else{
			holder.deletetText.setVisibility(View.GONE);
		}
		holder.memberName.setText(memberMap.get("name").toString());
		holder.timeText.setText(tweetMap.get("tweetPubTime").toString());
		holder.libnameText.setText("图书馆:  "+memberMap.get("libname").toString());
		holder.contentText.setText(tweetMap.get("tweetContent").toString());
		holder.bookNameText.setText(booktMap.get("name").toString());
		holder.authorText.setText("作者:  "+booktMap.get("author").toString());
		holder.pressText.setText("分类:  "+booktMap.get("category").toString());
		// Counts are shown as label(n); for example, commentCount 3 gives the comment label
		// followed by "(3)".
		holder.tweetComment.setText("评论("+tweetMap.get("commentCount").toString()+")");
		holder.likeCount.setText("点赞("+tweetMap.get("likeCount").toString()+")");
		
		// Listeners are set again on every bind because they capture this position and this
		// entry's maps; a recycled row would otherwise act on the entry it showed before.
		holder.bookLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// Only the isbn and the position come from the entry; the other keys are fixed
				// values, with from set to "friend".
				bundle.putString("isbn", booktMap.get("isbn").toString());
				bundle.putInt("position", position);
				bundle.putString("from", "friend");
				bundle.putString("bookVisible", "");
				bundle.putString("readStatus", "无");
				bundle.putString("remark", "null");
				bundle.putString("category", "朋友");
				UIHelper.showBookDetail(mContext, bundle);
			}
		});
		
		// Tapping the content opens TweetComment with a bundle of the tweet, member and book
		// fields, including the tweet id.
		holder.contentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, TweetComment.class);
				Bundle bundle = new Bundle();
				bundle.putString("memberName", memberMap.get("name").toString());
				bundle.putString("memberPhoto", memberMap.get("photo").toString());
				bundle.putString("tweetPubTime", tweetMap.get("tweetPubTime").toString());
				bundle.putString("libName", memberMap.get("libname").toString());
				bundle.putString("tweetContent", tweetMap.get("tweetContent").toString());
				bundle.putString("imgUrl", booktMap.get("imgUrl").toString());
				bundle.putString("bookName", booktMap.get("name").toString());
				bundle.putString("author", booktMap.get("author").toString());
				bundle.putString("category", booktMap.get("category").toString());
				bundle.putString("commentCount", tweetMap.get("commentCount").toString());
				bundle.putString("likeCount", tweetMap.get("likeCount").toString());
				bundle.putString("tweetType", tweetMap.get("tweetType").toString());
				bundle.putString("tweetId", tweetMap.get("id").toString());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		// Builds the same bundle as the content tap, so both must be kept in step if a field is
		// added.
		holder.tweetComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, TweetComment.class);
				Bundle bundle = new Bundle();
				bundle.putString("memberName", memberMap.get("name").toString());
				bundle.putString("memberPhoto", memberMap.get("photo").toString());
				bundle.putString("tweetPubTime", tweetMap.get("tweetPubTime").toString());
				bundle.putString("libName", memberMap.get("libname").toString());
				bundle.putString("tweetContent", tweetMap.get("tweetContent").toString());
				bundle.putString("imgUrl", booktMap.get("imgUrl").toString());
				bundle.putString("bookName", booktMap.get("name").toString());
				bundle.putString("author", booktMap.get("author").toString());
				bundle.putString("category", booktMap.get("category").toString());
				bundle.putString("commentCount", tweetMap.get("commentCount").toString());
				bundle.putString("likeCount", tweetMap.get("likeCount").toString());
				bundle.putString("tweetType", tweetMap.get("tweetType").toString());
				bundle.putString("tweetId", tweetMap.get("id").toString());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		// Gives the anonymous like listener a final reference to this row's holder.
		final ViewHolder holder1 = holder;
		holder.likeCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The like names the tweet, the logged-in user id and the current member id, all
				// read from AppContext at click time rather than at bind time.
				TweetLikeList.TweetLike tweetLike = new TweetLikeList.TweetLike();
				tweetLike.setTweetId(tweetMap.get("id").toString());
				tweetLike.setUserId(ac.getLoginUid());
				tweetLike.setMemberId(ac.getCurMember().getMemberid());
				// The row's map is passed so that a like keeps its new count when the row is redrawn.
				getTweetLike(holder1,tweetLike,tweetMap);
			}
		});
		
		holder.deletetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletion runs only after the positive button; the negative button just dismisses
				// the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setMessage("您确认要删除这条动态吗?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								// Passes the position captured at bind time, and deleteTweet
								// removes that index from the list on success.
								deleteTweet(position,tweetMap.get("id").toString());
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		// The avatar and the cover load asynchronously through the ImageLoader singleton, with
		// empty listener callbacks; an empty URL shows the placeholder set in the options.
		ImageLoader.getInstance().displayImage(memberMap.get("photo").toString(), holder.memberImage, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
		
		ImageLoader.getInstance().displayImage(booktMap.get("imgUrl").toString(), holder.bookImage, options1, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		ImageView memberImage; 		// 用户头像
		ImageView bookImage; 		// 图书封面
		TextView memberName;  		// 用户名字
		TextView timeText;			// 时间
		TextView libnameText; 		// 图书馆
		TextView contentText; 		// 内容
		TextView bookNameText; 		// 书名
		TextView authorText; 		// 作者
		TextView pressText; 		// 分类
		LinearLayout bookLinear;	// 书籍信息
		TextView tweetType; 		// 动态类型
		TextView tweetComment; 		// 评论
		TextView likeCount; 		// 点赞
		TextView deletetText; 		// 删除
	}
	
	/**
	 * Sends a like to the server and, on success, raises the count both in the passed row map and
	 * in the holder's label, so a later redraw keeps it.
	 */
	private void getTweetLike(final ViewHolder holder,final TweetLikeList.TweetLike tweetLike,final Map<String, Object> tweetMap) {
		UIHelper.startProgressDialog(mContext);
		// Created on the clicking thread, which is the UI thread, so handleMessage runs there and
		// may touch views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 1 carries a Result and any other value an AppException; the worker sets
				// only 1 or -1.
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					// On success the row's count goes up by one, for example "点赞(5)" becomes "点赞(6)". The
					// server's error message is toasted whether or not the call succeeded.
					if (res.OK()) {
						// parseInt needs the stored count to read as a decimal integer; afterwards
						// the map holds an Integer, which still parses on the next like.
						tweetMap.put("likeCount", Integer.parseInt(tweetMap.get("likeCount").toString())+1);
						holder.likeCount.setText("点赞("+tweetMap.get("likeCount")+")");
					}
					UIHelper.ToastMessage(mContext,res.getErrorMessage());
				} else {
					((AppException) msg.obj).makeToast(mContext);
				}
				// The progress dialog closes on both paths, after the message is shown.
				UIHelper.stopProgressDialog();
			}
		};
		// Runs the server call off the UI thread and posts one message back with either the Result
		// or the exception.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ac.tweetLike(tweetLike);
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
	 * Deletes a tweet on the server and, on success, removes the entry at the position from the
	 * list and redraws the adapter kept in Tweet2Fragment.
	 */
	private void deleteTweet(final int position, final String tweetId) {
		UIHelper.startProgressDialog(mContext);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					// The server's message is toasted only on success; a Result that is not OK
					// just closes the dialog without a message.
					if (res.OK()) {
						list.remove(position);
						Tweet2Fragment.tweetListAdapter.notifyDataSetChanged();
						UIHelper.ToastMessage(mContext,res.getErrorMessage());
					}
				} else {
					((AppException) msg.obj).makeToast(mContext);
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				// Uses the same message protocol as getTweetLike: what 1 carries the Result, and
				// -1 carries the AppException.
				Message msg = new Message();
				try {
					Result res = ac.deleteTweet(tweetId);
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
}
