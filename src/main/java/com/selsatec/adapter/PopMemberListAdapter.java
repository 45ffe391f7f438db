/*
 * Shows members as rows with avatar and name, reusing rows through a ViewHolder tag. Avatars load
 * through the shared ImageLoader with options built once in the constructor. MemberSearchAdapter
 * extends this class without changes, so edits here affect both lists.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selsatec.app.R;
import com.selsatec.bean.MemberList.Member;

import java.util.List;

/**
 * 弹出的成员列表：头像和姓名
 */
public class PopMemberListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference and must be non-null because getCount calls size on it.
	 */
	private List<Member> members;
	private DisplayImageOptions options;

	public PopMemberListAdapter(Context context, List<Member> members) {
		this.mContext = context;
		this.members = members;
		// The user icon stands in while loading, for a missing URL and on failure. The corner
		// radius of 100 is ten times the radius used by the friend and member lists.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_user)
				.showImageForEmptyUri(R.drawable.ic_user)
				.showImageOnFail(R.drawable.ic_user)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_pop_member, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			holder.name = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Image and name are both reset on every bind, so a recycled row shows only the current
		// member.
		ImageLoader.getInstance().displayImage(members.get(position).getPhoto(), holder.avatar, options);
		holder.name.setText(members.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
}
