/*
 * Shows comments as rows with the commenter's avatar, name, time and content, each row read from a
 * map with string keys. getView looks up four keys by name and converts each value with toString,
 * so every map must hold all four with non-null values. Rows are reused through a ViewHolder tag,
 * and avatars load with rounded options built once.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 动态的评论列表：评论人头像、名字、时间、内容
 */
public class TweetCommentListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Every map needs the keys memberName, commentTime, commentContent and memberPhoto.
	 */
	private List<Map<String, Object>> list;
	private DisplayImageOptions options;

	/**
	 * The list is held by reference and must be non-null because getCount calls size on it.
	 */
	public TweetCommentListAdapter(Context context, List<Map<String, Object>> l) {
		this.mContext = context;
		this.list = l;
		// 头像加载的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_user)
				.showImageForEmptyUri(R.drawable.ic_user)
				.showImageOnFail(R.drawable.ic_user).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_tweet_comment, null);
			holder = new ViewHolder();
			holder.memberImage = (ImageView) convertView.findViewById(R.id.member_image);
			holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> commentMap = list.get(position);
		// A missing key makes get return null, and calling toString on that throws a
		// NullPointerException, ending the bind.
		holder.memberName.setText(commentMap.get("memberName").toString());
		holder.timeText.setText(commentMap.get("commentTime").toString());
		holder.contentText.setText(commentMap.get("commentContent").toString());
		// The URL is whatever the stored object's toString gives. The user icon shows while it
		// loads, when it is empty and when loading fails.
		ImageLoader.getInstance().displayImage(commentMap.get("memberPhoto").toString(), holder.memberImage, options);
		return convertView;
	}

	class ViewHolder {
		ImageView memberImage; 		// 评论人头像
		TextView memberName;  		// 评论人名字
		TextView timeText;			// 时间
		TextView contentText; 		// 内容
	}
}
