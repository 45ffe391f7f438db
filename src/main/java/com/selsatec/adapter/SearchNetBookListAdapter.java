/*
 * Shows network search results with SearchListAdapter's rows and behaviour, adding nothing of its
 * own.
 */
package com.selsatec.adapter;

import android.content.Context;

import com.selsatec.bean.BookList.Book;

import java.util.List;

/**
 * 搜索结果：网络书库中的图书，行的样子与自己书库的相同
 */
public class SearchNetBookListAdapter extends SearchListAdapter {

	public SearchNetBookListAdapter(Context context, List<Book> books) {
		super(context, books);
	}
}
