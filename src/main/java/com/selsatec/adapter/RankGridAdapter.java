/*
 * Fills a grid with ranked books, each cell showing a cover and a title, and reuses cells through
 * a ViewHolder tag. The constructor turns a null list into an empty one, so a ranking with no
 * books shows an empty grid instead of failing in getCount. Covers load with one set of options
 * built once for the adapter.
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
import com.selsatec.app.R;
import com.selsatec.bean.RankBookList;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜中的图书：封面和书名；榜单没有图书(null)时为空
 */
public class RankGridAdapter extends BaseAdapter {
	private Context context;
	private List<RankBookList.RankBook> rankBooks;
	private DisplayImageOptions options;

	public RankGridAdapter(Context context, List<RankBookList.RankBook> rankBooks) {
		this.context = context;
		// On null the adapter keeps its own new empty list, which no caller can reach. Otherwise
		// the caller's list is kept by reference.
		this.rankBooks = rankBooks == null ? new ArrayList<RankBookList.RankBook>() : rankBooks;
		// The same placeholder covers loading, an empty URL and failure, with caching in memory
		// and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_load_icon)
				.showImageForEmptyUri(R.drawable.book_load_icon)
				.showImageOnFail(R.drawable.book_load_icon)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return rankBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return rankBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridview_rank_item, null);
			holder = new ViewHolder();
			holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
			holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reloading on each bind makes a recycled cell swap to its new cover.
		ImageLoader.getInstance().displayImage(rankBooks.get(position).getImgUrl(), holder.bookImage, options);
		holder.bookName.setText(rankBooks.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView bookImage;
		TextView bookName;
	}
}
