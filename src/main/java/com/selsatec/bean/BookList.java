/*
 * A list of books as the server sends it: {"root":[{...}]}, each Book filled by Gson from the keys
 * named like its fields. Book is Serializable (it travels as an Intent extra to BookScan); the book
 * service's records are mapped onto it by AppContext.getBookFromDouban.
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
 * 图书列表
 */
public class BookList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, so a parse that finds no root still returns an empty list rather
	 * than null.
	 */
	private List<Book> bookList = new ArrayList<Book>();

	/**
	 * Builds a BookList from server JSON text and turns any parse failure into AppException.
	 */
	public static BookList parse(String str) throws IOException, AppException {
		BookList list = new BookList();
		try {
			// Gson reads the whole text as a map from each key to a list of Book, so every
			// top-level value, not only root, must be an array or null or Gson throws. Only root
			// is kept. Empty text gives a null map, and the get on it throws; that exception is
			// caught below too.
			List<Book> items = new Gson().<HashMap<String, List<Book>>> fromJson(str,
					new TypeToken<HashMap<String, List<Book>>>() {
					}.getType()).get("root");
			// A missing root or "root":null leaves the preset empty list in place.
			if (items != null)
				list.setBookList(items);
		} catch (Exception e) {
			// Every exception, runtime ones included, leaves as one AppException, so callers
			// handle a single type.
			throw AppException.xml(e);
		}
		return list;
	}

	public List<Book> getBookList() {
		return bookList;
	}

	public void setBookList(List<Book> bookList) {
		this.bookList = bookList;
	}

	/**
	 * 图书
	 */
	public static class Book extends Entity {
		private static final long serialVersionUID = 1L;
		/**
		 * Gson fills fields by matching their names to JSON keys, so renaming any field below
		 * leaves it null after parse, with no error.
		 */
		private String isbn;// ISBN
		private String name;// 书名
		private String author;// 作者
		private String press;// 出版社
		/**
		 * Dates, counts, prices and grades are kept as the strings sent; convert them before
		 * arithmetic. For example, StringUtils.toInt(pageCount, 0) turns "320" into 320 and a
		 * missing count into 0.
		 */
		private String pubDate;// 出版日期
		private String pageCount;// 页数
		private String content;// 内容简介
		private String introduction;// 作者简介
		private String imgUrl;// 封面地址
		private String category;// 分类
		private String buyPrice;// 定价
		private String grade;// 评分
		private String commentCount;// 评论数
		/**
		 * Status codes are text, so compare with "0", "1" or "2" rather than ints.
		 */
		private String readStatus;// 读书状态 0在读 1读完 2放弃
		private String visible;// 是否公开 1是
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

		public String getPress() {
			return press;
		}

		public void setPress(String press) {
			this.press = press;
		}

		public String getPubDate() {
			return pubDate;
		}

		public void setPubDate(String pubDate) {
			this.pubDate = pubDate;
		}

		public String getPageCount() {
			return pageCount;
		}

		public void setPageCount(String pageCount) {
			this.pageCount = pageCount;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getIntroduction() {
			return introduction;
		}

		public void setIntroduction(String introduction) {
			this.introduction = introduction;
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

		public String getBuyPrice() {
			return buyPrice;
		}

		public void setBuyPrice(String buyPrice) {
			this.buyPrice = buyPrice;
		}

		public String getGrade() {
			return grade;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public String getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(String commentCount) {
			this.commentCount = commentCount;
		}

		public String getReadStatus() {
			return readStatus;
		}

		public void setReadStatus(String readStatus) {
			this.readStatus = readStatus;
		}

		public String getVisible() {
			return visible;
		}

		public void setVisible(String visible) {
			this.visible = visible;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
}
