/*
 * Shows library statistics as rows of category label and count, one LibStat per row. Rows are
 * reused through a ViewHolder tag, so the two text views are looked up only when a row is first
 * inflated.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.bean.LibStatList.LibStat;

import java.util.List;

/**
 * 藏书分类列表：分类名和数量
 */
public class HomeListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference and must be non-null because getCount calls size on it; an empty list
	 * shows no rows.
	 */
	private List<LibStat> stats;

	public HomeListAdapter(Context context, List<LibStat> stats) {
		this.mContext = context;
		this.stats = stats;
	}

	@Override
	public int getCount() {
		return stats.size();
	}

	@Override
	public Object getItem(int position) {
		return stats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_category, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.category_name_text);
			holder.countText = (TextView) convertView.findViewById(R.id.count_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous category's
		// values.
		holder.nameText.setText(stats.get(position).getLabel());
		holder.countText.setText(stats.get(position).getValue());
		return convertView;
	}

	static class ViewHolder {
		TextView nameText;
		TextView countText;
	}
}
