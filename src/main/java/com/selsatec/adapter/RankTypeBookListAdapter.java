/*
 * Lists every book of one ranking with cover, title and author, reusing rows through a ViewHolder
 * tag. Unlike RankGridAdapter it does not replace a null list, so the list passed in must already
 * exist. Covers load through the shared ImageLoader with options built once in the constructor.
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

import java.util.List;

/**
 * 一个排行榜的全部图书：封面、书名、作者
 */
public class RankTypeBookListAdapter extends BaseAdapter {
	private Context context;
	private List<RankBookList.RankBook> rankBooks;
	private DisplayImageOptions options;

	public RankTypeBookListAdapter(Context context, List<RankBookList.RankBook> rankBooks) {
		this.context = context;
		// Held by reference; a null list makes getCount throw a NullPointerException.
		this.rankBooks = rankBooks;
		// The book placeholder serves for loading, an empty URL and failure. Caching in memory and
		// on disk keeps covers from being fetched again when rows scroll back.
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
			convertView = View.inflate(context, R.layout.listview_net_rank_type_book, null);
			holder = new ViewHolder();
			holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
			holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read once and used for all three fields, so the cover, title and author always come from
		// the same entry.
		RankBookList.RankBook book = rankBooks.get(position);
		ImageLoader.getInstance().displayImage(book.getImgUrl(), holder.bookImage, options);
		holder.bookName.setText(book.getName());
		holder.author.setText(book.getAuthor());
		return convertView;
	}

	static class ViewHolder {
		ImageView bookImage;
		TextView bookName;
		TextView author;
	}
}
