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
 * 图书列表：封面、书名、作者、出版社和读书状态
 */
public class BookListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Book> books;
	private DisplayImageOptions options;

	public BookListAdapter(Context context, List<Book> books) {
		this.mContext = context;
		this.books = books;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_book, null);
			holder = new ViewHolder();
			holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
			holder.bookName = (TextView) convertView.findViewById(R.id.bookName);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.press = (TextView) convertView.findViewById(R.id.press_text);
			holder.readStatusImage = (ImageView) convertView.findViewById(R.id.read_status_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Book book = books.get(position);
		ImageLoader.getInstance().displayImage(book.getImgUrl(), holder.bookImage, options);
		holder.bookName.setText(book.getName());
		holder.author.setText(book.getAuthor());
		holder.press.setText(book.getPress());
		// 读书状态：0在读 1读完 2放弃，其他为未读
		if ("0".equals(book.getReadStatus())) {
			holder.readStatusImage.setImageResource(R.drawable.reading);
		} else if ("1".equals(book.getReadStatus())) {
			holder.readStatusImage.setImageResource(R.drawable.readed);
		} else if ("2".equals(book.getReadStatus())) {
			holder.readStatusImage.setImageResource(R.drawable.give_up);
		} else {
			holder.readStatusImage.setImageResource(R.drawable.unreaded);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView bookImage;
		TextView bookName;
		TextView author;
		TextView press;
		ImageView readStatusImage;
	}
}
