/*
 * Note summaries as the server sends them: {"root":[{...}]}, one BookNoteInfo per member and book
 * (who wrote how many notes on which book), filled by Gson from the keys named like its fields.
 * BookNoteInfo is Serializable (a list of them travels to BookNotesUserList).
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 读书笔记信息列表
 */
public class BookNoteInfoList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<BookNoteInfo> bookNoteInfos = new ArrayList<BookNoteInfo>();

	public static BookNoteInfoList parse(String str) throws IOException, AppException {
		BookNoteInfoList list = new BookNoteInfoList();
		try {
			List<BookNoteInfo> items = new Gson().<HashMap<String, List<BookNoteInfo>>> fromJson(str,
					new TypeToken<HashMap<String, List<BookNoteInfo>>>() {
					}.getType()).get("root");
			if (items != null)
				list.setBookNoteInfos(items);
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return list;
	}

	public List<BookNoteInfo> getBookNoteInfos() {
		return bookNoteInfos;
	}

	public void setBookNoteInfos(List<BookNoteInfo> bookNoteInfos) {
		this.bookNoteInfos = bookNoteInfos;
	}

	/**
	 * 读书笔记信息：某成员在某书上的笔记数
	 */
	public static class BookNoteInfo extends Entity {
		private static final long serialVersionUID = 1L;
		private String uid;// 用户id
		private String memberId;// 成员id
		private String memberName;// 成员名称
		private String memberPhoto;// 成员头像
		private String isbn;// ISBN
		private String name;// 书名
		private String author;// 作者
		private String image;// 封面地址
		private String count;// 笔记数

		public String getUid() {
			return uid;
		}

		public String getMemberId() {
			return memberId;
		}

		public String getMemberName() {
			return memberName;
		}

		public String getMemberPhoto() {
			return memberPhoto;
		}

		public String getIsbn() {
			return isbn;
		}

		public String getName() {
			return name;
		}

		public String getAuthor() {
			return author;
		}

		public String getImage() {
			return image;
		}

		public String getCount() {
			return count;
		}
	}
}
