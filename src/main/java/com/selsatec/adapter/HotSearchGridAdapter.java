/*
 * Fills a grid with hot search keywords, one string per cell from the given array. Cells are
 * recycled without a holder, so the text view is found again on each bind.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsatec.app.R;

/**
 * 热门搜索的关键字表格
 */
public class HotSearchGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null; the grid shows exactly as many cells as the array has entries.
	 */
	private String[] hotSearch;

	public HotSearchGridAdapter(Context context, String[] hotSearch) {
		this.context = context;
		this.hotSearch = hotSearch;
	}

	@Override
	public int getCount() {
		return hotSearch.length;
	}

	@Override
	public Object getItem(int position) {
		return hotSearch[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridview_search_item, null);
		}
		((TextView) convertView.findViewById(R.id.search_key)).setText(hotSearch[position]);
		return convertView;
	}
}
