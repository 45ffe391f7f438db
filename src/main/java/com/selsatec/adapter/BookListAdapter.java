/*
 * Binds a list of books to rows showing cover, title, author and publisher. The list view calls
 * getCount, then getView for each visible position. getView inflates a row only when no recycled
 * view is passed, and caches the row's children in a ViewHolder stored as the view's tag so later
 * binds skip the lookups. Covers load asynchronously through the shared ImageLoader, using options
 * built once in the constructor.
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
import com.selsatec.bean.BookList.Book;

import java.util.List;

/**
 * 图书列表：封面、书名、作者和出版社
 */
public class BookListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, and must be non-null because getCount calls size on it.
	 */
	private List<Book> books;
	private DisplayImageOptions options;

	public BookListAdapter(Context context, List<Book> books) {
		this.mContext = context;
		this.books = books;
		// One placeholder serves for loading, a missing URL and failure. Covers are cached in
		// memory and on disk, so rows that scroll back into view do not fetch again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_load_icon)
				.showImageForEmptyUri(R.drawable.book_load_icon)
				.showImageOnFail(R.drawable.book_load_icon)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a book if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_book, null);
			holder = new ViewHolder();
			holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
			holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.press = (TextView) convertView.findViewById(R.id.press_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Book book = books.get(position);
		// Runs on every bind, so a recycled row's image view gets the new URL and the loader
		// replaces the previous book's cover.
		ImageLoader.getInstance().displayImage(book.getImgUrl(), holder.bookImage, options);
		holder.bookName.setText(book.getName());
		holder.author.setText(book.getAuthor());
		holder.press.setText(book.getPress());
		return convertView;
	}

	static class ViewHolder {
		ImageView bookImage;
		TextView bookName;
		TextView author;
		TextView press;
	}
}
