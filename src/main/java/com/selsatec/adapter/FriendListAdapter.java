/*
 * Shows friend relations as rows with the other member's avatar, nickname and motto, plus the
 * library name when the row layout has a view for it. Each relation holds a source and a target
 * member. getView compares the source's id with the memberId given at construction and shows
 * whichever side is not that member. The row layout is a constructor argument, so a subclass can
 * pass its own layout and the same binding adapts to the views that layout contains.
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
import com.selsatec.bean.FriendRelationList;
import com.selsatec.bean.MemberList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 好友列表：每行显示关系中的对方；行布局有 tvLibName 时也显示对方的图书馆名
 */
public class FriendListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendRelationList.FriendRelation> friendRelations;
	private String uid;
	private String memberId;
	/**
	 * Layout resource inflated for each new row; the public constructor uses listview_friend.
	 */
	private int layout;
	private DisplayImageOptions options;

	public FriendListAdapter(Context context, List<FriendRelationList.FriendRelation> list,
			String uid, String memberId) {
		this(context, list, uid, memberId, R.layout.listview_friend);
	}

	/**
	 * Protected so that subclasses can choose the row layout; the public constructor delegates
	 * here with the default layout.
	 */
	protected FriendListAdapter(Context context, List<FriendRelationList.FriendRelation> list,
			String uid, String memberId, int layout) {
		this.layout = layout;
		this.mContext = context;
		this.friendRelations = list;
		this.uid = uid;
		this.memberId = memberId;
		// Avatars show transparent while loading and fall back to the user icon on a missing URL
		// or failure. RGB_565 uses 2 bytes per pixel instead of 4, EXIF orientation is honoured,
		// and corners are rounded with radius 10.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, layout, null);
			holder = new ViewHolder();
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			holder.tvNick = (TextView) convertView.findViewById(R.id.tvNick);
			// findViewById returns null when the layout lacks this id; the null is kept in the
			// holder and checked before use.
			holder.tvLibName = (TextView) convertView.findViewById(R.id.tvLibName);
			holder.tvLibMotto = (TextView) convertView.findViewById(R.id.tvLibMotto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//显示对方
		FriendRelationList.FriendRelation relation = friendRelations.get(position);
		// memberId must be non-null or equals throws. Example: with memberId "7", a relation from
		// 7 to 9 shows member 9, and one from 9 to 7 also shows member 9. If neither side is 7,
		// the source member is shown.
		MemberList.Member member = memberId.equals(relation.getSrcMember().getMemberid())
				? relation.getTgtMember() : relation.getSrcMember();
		holder.tvNick.setText(member.getName());
		if (holder.tvLibName != null)
			holder.tvLibName.setText(member.getLibname());
		// Unlike tvLibName, this view is not null-checked, so any layout passed in must contain
		// tvLibMotto, and also tvNick and imgAvatar.
		holder.tvLibMotto.setText(member.getLibmotto());
		ImageLoader.getInstance().displayImage(member.getPhoto(), holder.imgAvatar, options);
		return convertView;
	}

	class ViewHolder {
		ImageView imgAvatar;
		TextView tvNick;
		TextView tvLibName;
		TextView tvLibMotto;
	}
}
