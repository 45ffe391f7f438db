/*
 * Renders a side-menu list with one row per entry of an insertion-ordered map from label text to
 * drawable resource id. The row order therefore follows the map's insertion order. getItem returns
 * the position itself rather than the entry.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.app.R;

import java.util.LinkedHashMap;

public class SlidingMenuAdapter extends BaseAdapter {
	Context context;
	LinkedHashMap<String, Integer> name2Icon;

	public SlidingMenuAdapter(Context context,
			LinkedHashMap<String, Integer> name2Icon) {
		this.context = context;
		this.name2Icon = name2Icon;
	}

	@Override
	public int getCount() {
		return name2Icon.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A convertView is reused only when it is a LinearLayout carrying a holder; otherwise
		// listview_left is inflated. instanceof is false for null, so a null convertView always
		// inflates.
		if (convertView != null & convertView instanceof LinearLayout) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			 convertView = LinearLayout.inflate(context,
			 R.layout.listview_left, null);
			holder.textName = (TextView) convertView
					.findViewById(R.id.textname);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.leftLin = (LinearLayout) convertView
					.findViewById(R.id.leftlin);
			convertView.setTag(holder);
		}
		// The key set is copied to an array on each call to find the key at this position. For
		// example, with entries {"Home"→a, "Settings"→b}, position 1 shows "Settings" with icon b.
		String key = String.valueOf(name2Icon.keySet().toArray()[position]);
		holder.textName.setText(String
				.valueOf(name2Icon.keySet().toArray()[position]));
		holder.imageView.setImageResource(name2Icon.get(key));
		return convertView;

	}

	public class ViewHolder {
		public TextView textName;
		public ImageView imageView;
		public LinearLayout leftLin;
	}
}
