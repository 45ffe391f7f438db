/*
 * Lists books found in friends' libraries, each row showing cover, title, author and the owning
 * member's name. Rows are reused through a ViewHolder tag, and every entry in the list is shown.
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
import com.selsatec.bean.BookLibInfoList.BookLibInfo;

import java.util.List;

/**
 * 搜索结果：好友书库中的图书及其主人
 */
public class SearchFriendBookListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and must be non-null because getCount calls size on it.
	 */
	private List<BookLibInfo> books;

	public SearchFriendBookListAdapter(Context context, List<BookLibInfo> books) {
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
			convertView = View.inflate(context, R.layout.listview_friend_book, null);
			holder = new ViewHolder();
			holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
			holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.userText = (TextView) convertView.findViewById(R.id.user_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookLibInfo book = books.get(position);
		holder.bookName.setText(book.getName());
		holder.author.setText(book.getAuthor());
		// The owner's name comes from the same BookLibInfo entry as the book, so each row pairs a
		// book with its holder.
		holder.userText.setText(book.getMemberName());
		// No options are passed, so the loader's defaults apply and no placeholder comes from this
		// adapter. The cover is still set on every bind, so recycled rows switch to their own
		// book.
		ImageLoader.getInstance().displayImage(book.getImgUrl(), holder.bookImage);
		return convertView;
	}

	static class ViewHolder {
		ImageView bookImage;
		TextView bookName;
		TextView author;
		TextView userText;
	}
}
