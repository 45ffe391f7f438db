/*
 * Feeds a grid with one image per cell, each cell loading the URL at its position in the array.
 * Recycled cells are reused without a holder, so the image view is looked up again on each bind.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsatec.app.R;

/**
 * 笔记的图片：每格一张，按地址加载
 */
public class BookNoteListDetailGridAdapter extends BaseAdapter {

	private Context context;
	private String[] imageItem;

	public BookNoteListDetailGridAdapter(Context context, String[] imageItem) {
		this.context = context;
		this.imageItem = imageItem;
	}

	@Override
	public int getCount() {
		// The array must be non-null; an empty array gives an empty grid.
		return imageItem.length;
	}

	@Override
	public Object getItem(int position) {
		return imageItem[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridview_book_note_list_detail, null);
		}
		// Loading on every bind makes a recycled cell switch to its new URL instead of keeping the
		// old picture.
		ImageLoader.getInstance().displayImage(imageItem[position],
				(ImageView) convertView.findViewById(R.id.ItemImage));
		return convertView;
	}
}
