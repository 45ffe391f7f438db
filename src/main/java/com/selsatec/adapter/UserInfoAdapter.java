/*
 * Shows a map of label to value as rows of the listview_userinfo layout, one row per key, with a
 * lock icon on rows whose value matches the text tested in getView.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserInfoAdapter extends BaseAdapter {
	private Context mContext;
	private Map<String, String> items;
	/**
	 * Keys are copied once, in the map's iteration order, which fixes the row order; each position
	 * indexes this list.
	 */
	private List<String> lables = new ArrayList<String>();
	
	public UserInfoAdapter(Context context, Map<String, String> items) {
		this.mContext = context;
		this.items = items;
		for (String key : items.keySet()) {
			this.lables.add(key);
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_userinfo, null);
			holder = new ViewHolder();
			holder.lable = (TextView) convertView.findViewById(R.id.label);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.imageArrow = (ImageView) convertView.findViewById(R.id.setting_list_item_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.lable.setText(lables.get(position));
		// The value is looked up by the label at the same position, and a null value shows empty
		// text.
		holder.number.setText(items.get(lables.get(position)));
		// Only the row whose value is "仅好友可见" shows the lock icon; other rows clear it.
		if("仅好友可见".equals(items.get(lables.get(position)))){
			holder.imageArrow.setImageResource(R.drawable.lib_lock);
		}else{
			// Clearing the image matters because a recycled row may still show the lock.
			holder.imageArrow.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder {
		TextView lable;
		TextView number;
		ImageView imageArrow;
	}

}
