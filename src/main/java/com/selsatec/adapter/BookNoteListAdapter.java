/*
 * Lists books a member has notes on, with cover, title, author and note count. It reads the same
 * BookNoteInfo bean as BookNoteInfoListAdapter but uses its book fields (name, author, image)
 * rather than its member fields. Rows are reused through a ViewHolder tag, and every entry in the
 * list is shown.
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
import com.selsatec.bean.BookNoteInfoList.BookNoteInfo;

import java.util.List;

/**
 * 成员有笔记的图书：封面、书名、作者、笔记数
 */
public class BookNoteListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and must be non-null because getCount calls size on it.
	 */
	private List<BookNoteInfo> infos;

	public BookNoteListAdapter(Context context, List<BookNoteInfo> infos) {
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_book_note_list, null);
			holder = new ViewHolder();
			holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
			holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.countText = (TextView) convertView.findViewById(R.id.count_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookNoteInfo info = infos.get(position);
		holder.bookName.setText(info.getName());
		holder.author.setText(info.getAuthor());
		// Same count formatting as the member list: a count of 2 shows as "2条笔记".
		holder.countText.setText(info.getCount() + "条笔记");
		// The cover comes from getImage and loads with the loader's defaults, so this adapter sets
		// no placeholder.
		ImageLoader.getInstance().displayImage(info.getImage(), holder.bookImage);
		return convertView;
	}

	static class ViewHolder {
		ImageView bookImage;
		TextView bookName;
		TextView author;
		TextView countText;
	}
}
