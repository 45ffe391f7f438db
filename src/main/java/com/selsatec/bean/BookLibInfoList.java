/*
 * A list of library records (one book kept by one member: purchase and shelf data) as the server
 * sends it: {"root":[{...}]}, each BookLibInfo filled by Gson from the keys named like its fields.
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
 * 藏书信息列表
 */
public class BookLibInfoList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty, and parse replaces it only when root is present, so a reply without root gives
	 * an empty list rather than null.
	 */
	private List<BookLibInfo> bookLibInfos = new ArrayList<BookLibInfo>();

	/**
	 * Every failure becomes a parse-type AppException: malformed JSON, a root that is not an
	 * array, or an empty reply, for which Gson returns null so that get throws. {"root":[]} gives
	 * an empty list.
	 */
	public static BookLibInfoList parse(String str) throws IOException, AppException {
		BookLibInfoList list = new BookLibInfoList();
		try {
			// Each array element is filled by field name: keys without a matching field are
			// skipped, and keys missing from the reply leave the field null.
			List<BookLibInfo> items = new Gson().<HashMap<String, List<BookLibInfo>>> fromJson(str,
					new TypeToken<HashMap<String, List<BookLibInfo>>>() {
					}.getType()).get("root");
			if (items != null)
				list.setBookLibInfos(items);
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return list;
	}

	public List<BookLibInfo> getBookLibInfos() {
		return bookLibInfos;
	}

	public void setBookLibInfos(List<BookLibInfo> bookLibInfos) {
		// The given list is stored as is, not copied, so later changes to it show through
		// getBookLibInfos.
		this.bookLibInfos = bookLibInfos;
	}

	/**
	 * 藏书信息
	 */
	public static class BookLibInfo extends Entity {
		private static final long serialVersionUID = 1L;
		/**
		 * Every field is a String, so a numeric JSON value such as a price of 35 is read as the
		 * text "35".
		 */
		private String isbn;// ISBN
		private String name;// 书名
		private String author;// 作者
		private String imgUrl;// 封面地址
		private String category;// 分类
		private String userId;// 用户id
		private String memberName;// 成员名称
		private String bookStatus;// 图书状态
		private String buyPrice;// 购买价格
		private String buyMember;// 购买成员id
		private String buyDate;// 购买日期
		private String remark;// 备注

		public String getIsbn() {
			return isbn;
		}

		public void setIsbn(String isbn) {
			this.isbn = isbn;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getMemberName() {
			return memberName;
		}

		public void setMemberName(String memberName) {
			this.memberName = memberName;
		}

		public String getBookStatus() {
			return bookStatus;
		}

		public void setBookStatus(String bookStatus) {
			this.bookStatus = bookStatus;
		}

		public String getBuyPrice() {
			return buyPrice;
		}

		public void setBuyPrice(String buyPrice) {
			this.buyPrice = buyPrice;
		}

		public String getBuyMember() {
			return buyMember;
		}

		public void setBuyMember(String buyMember) {
			this.buyMember = buyMember;
		}

		public String getBuyDate() {
			return buyDate;
		}

		public void setBuyDate(String buyDate) {
			this.buyDate = buyDate;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
}
