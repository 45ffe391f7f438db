/*
 * Lists members who wrote notes on a book, with avatar, name and note count, and reuses rows
 * through a ViewHolder tag. The mode given at construction decides how many rows appear. In
 * "bookDetail" mode the count is capped; in any other mode every entry in the list is shown.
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
 * 写过某书笔记的成员：头像、名称、笔记数；图书详情中（mode为"bookDetail"）只列前三位
 */
public class BookNoteInfoListAdapter extends BaseAdapter {

	/**
	 * Row cap used only in "bookDetail" mode.
	 */
	private static final int DETAIL_COUNT = 3;
	private Context context;
	private List<BookNoteInfo> infos;
	private String mode;

	public BookNoteInfoListAdapter(Context context, List<BookNoteInfo> infos, String mode) {
		this.context = context;
		this.infos = infos;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// Calling equals on the literal lets mode be null, which simply means no cap. Example: 5
		// entries in bookDetail mode give min(3, 5) = 3 rows, while 2 entries give 2.
		return "bookDetail".equals(mode) ? Math.min(DETAIL_COUNT, infos.size()) : infos.size();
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
			convertView = View.inflate(context, R.layout.listview_book_note_info, null);
			holder = new ViewHolder();
			holder.userHead = (ImageView) convertView.findViewById(R.id.user_head);
			holder.userText = (TextView) convertView.findViewById(R.id.user_text);
			holder.countText = (TextView) convertView.findViewById(R.id.count_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookNoteInfo info = infos.get(position);
		holder.userText.setText(info.getMemberName());
		// The count is joined to the suffix, so a count of 4 shows as "4条笔记".
		holder.countText.setText(info.getCount() + "条笔记");
		// No options are passed, so the loader's configured defaults apply and this adapter sets
		// no placeholder of its own.
		ImageLoader.getInstance().displayImage(info.getMemberPhoto(), holder.userHead);
		return convertView;
	}

	static class ViewHolder {
		ImageView userHead;
		TextView userText;
		TextView countText;
	}
}
