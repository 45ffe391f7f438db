/*
 * Lists books from a search with cover, title, author and publisher, using the same row layout as
 * BookListAdapter. It differs from that adapter by loading covers without display options of its
 * own, so the loader's configuration applies. SearchNetBookListAdapter extends it unchanged.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsatec.app.R;
import com.selsatec.bean.BookList.Book;

import java.util.List;

/**
 * 搜索结果：自己书库中的图书
 */
public class SearchListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and must be non-null because getCount calls size on it.
	 */
	private List<Book> books;

	public SearchListAdapter(Context context, List<Book> books) {
		this.context = context;
		this.books = books;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_book, null);
			holder = new ViewHolder();
			holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
			holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			// The holder field names differ from BookListAdapter's, but the view ids are the same
			// because both use item_list_book.
			holder.pressText = (TextView) convertView.findViewById(R.id.press_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Book book = books.get(position);
		holder.bookName.setText(book.getName());
		holder.author.setText(book.getAuthor());
		holder.pressText.setText(book.getPress());
		// Called on each bind so recycled rows load their own cover; with no options, any
		// placeholder comes from the loader's defaults.
		ImageLoader.getInstance().displayImage(book.getImgUrl(), holder.bookImage);
		return convertView;
	}

	static class ViewHolder {
		ImageView bookImage;
		TextView bookName;
		TextView author;
		TextView pressText;
	}
}
