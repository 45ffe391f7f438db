/*
 * Shows reading-list books with BookListAdapter's rows, substituting an empty list when given
 * null.
 */
package com.selsatec.adapter;

import android.content.Context;

import com.selsatec.bean.BookList;

import java.util.ArrayList;
import java.util.List;

/**
 * 读书页各标签(在读、已读、心愿单)的图书列表，行同藏书列表；尚未取到数据(null)时为空列表
 */
public class ReadListAdapter extends BookListAdapter {

	public ReadListAdapter(Context context, List<BookList.Book> books) {
		// The substitute list belongs to the adapter and the caller holds no reference to it, so
		// showing books later needs a new adapter.
		super(context, books == null ? new ArrayList<BookList.Book>() : books);
	}
}
