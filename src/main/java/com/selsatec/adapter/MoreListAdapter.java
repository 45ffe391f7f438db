/*
 * Lists function names, one per row, from the given array, and needs an Activity to reach its
 * layout inflater.
 */
package com.selsatec.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsatec.app.R;

/**
 * 更多页面的功能列表
 */
public class MoreListAdapter extends BaseAdapter {
	private Activity context;
	private String[] functionNames;

	public MoreListAdapter(Activity context, String[] functionNames) {
		this.context = context;
		this.functionNames = functionNames;
	}

	@Override
	public int getCount() {
		return functionNames.length;
	}

	@Override
	public Object getItem(int position) {
		return functionNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = context.getLayoutInflater().inflate(R.layout.listview_more, parent, false);
		((TextView) convertView.findViewById(R.id.function_name_text)).setText(functionNames[position]);
		return convertView;
	}
}
