/*
 * Shows past search keys, one per row, each row taking the key of the SearchText at its position.
 * Rows are reused when a recycled view is passed, but with no holder the text view is looked up on
 * every bind.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.bean.SearchTextList.SearchText;

import java.util.List;

/**
 * 历史搜索列表
 */
public class HistorySearchListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and must be non-null because getCount calls size on it; an empty list
	 * shows no rows.
	 */
	private List<SearchText> searchs;

	public HistorySearchListAdapter(Context context, List<SearchText> searchs) {
		this.context = context;
		this.searchs = searchs;
	}

	@Override
	public int getCount() {
		return searchs.size();
	}

	@Override
	public Object getItem(int position) {
		return searchs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_search_item, null);
		}
		((TextView) convertView.findViewById(R.id.search_text)).setText(searchs.get(position).getSearchKey());
		return convertView;
	}
}
