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
 * 发现页的成员列表：头像和名称
 */
public class MemberSearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<Member> members;
	private DisplayImageOptions options;

	public MemberSearchAdapter(Context context, List<Member> members) {
		this.mContext = context;
		this.members = members;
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
			convertView = View.inflate(mContext, R.layout.listview_member_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			holder.nick = (TextView) convertView.findViewById(R.id.tvNick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(members.get(position).getPhoto(), holder.avatar, options);
		holder.nick.setText(members.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView nick;
	}
}
