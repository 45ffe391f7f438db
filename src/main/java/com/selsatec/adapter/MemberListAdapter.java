/*
 * Shows members as rows with a rounded avatar, a name and a checkbox image. Checkbox state lives
 * in a static map keyed by row position, created with every position set to false when the adapter
 * is built. Other code reads or changes the map through getIsSelected, and getView draws the
 * checked or unchecked image from it on each bind. Because the map is static, the most recently
 * built adapter's map is the one every caller sees.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selsatec.app.R;
import com.selsatec.bean.MemberList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成员列表：头像、姓名，当前成员打勾。选中状态按行号保存在静态的isSelected中
 */
public class MemberListAdapter extends BaseAdapter {
	/**
	 * Keys are positions, not member ids, so the marks do not follow members if the list is
	 * reordered or changed after construction.
	 */
	private static Map<Integer, Boolean> isSelected;
	private Context mContext;
	private List<MemberList.Member> list;
	private DisplayImageOptions options;

	public MemberListAdapter(Context context, List<MemberList.Member> l) {
		this.mContext = context;
		this.list = l;
		// 新建时所有行都未选中
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_user)
				.showImageForEmptyUri(R.drawable.ic_user)
				.showImageOnFail(R.drawable.ic_user).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/**
	 * Returns the map itself, not a copy, so a change made through it shows once the list is
	 * redrawn.
	 */
	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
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
			convertView = View.inflate(mContext, R.layout.listview_member, null);
			holder = new ViewHolder();
			holder.imageAvatar = (ImageView) convertView.findViewById(R.id.imageAvatar);
			holder.name = (TextView) convertView.findViewById(R.id.name_text);
			holder.choice = (ImageView) convertView.findViewById(R.id.choice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberList.Member member = list.get(position);
		holder.name.setText(member.getName());
		ImageLoader.getInstance().displayImage(member.getPhoto(), holder.imageAvatar, options);
		// Boolean.TRUE.equals treats a missing key (null) as unchecked, so positions added after
		// construction still draw an unchecked box.
		holder.choice.setImageResource(Boolean.TRUE.equals(isSelected.get(position))
				? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
		return convertView;
	}

	class ViewHolder {
		ImageView imageAvatar;
		TextView name;
		ImageView choice;
	}
}
