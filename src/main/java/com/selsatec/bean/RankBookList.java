/*
 * Defines RankBook, one entry of a ranking with its batch name, cover, ten-point grade and
 * descriptions, all as strings. The outer class has no fields or parser of its own.
 * UIHelper.showNetRankTypeBook passes a List of RankBook as an Intent extra, which needs both the
 * list class and RankBook to be Serializable.
 */
package com.selsatec.bean;

/**
 * 排行榜图书列表
 */
public class RankBookList extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 排行榜中的一本书
	 */
	public static class RankBook extends Entity {
		/**
		 * The writer and the reader of a serialized RankBook must agree on this value; changing it
		 * makes earlier serialized copies fail to load.
		 */
		private static final long serialVersionUID = 1L;
		private String isbn;// isbn
		private String batchName;// 榜单批次名称
		private String name;// 书名
		private String author;// 作者
		private String imgUrl;// 封面
		private String grade;// 评分(10分制)
		private String pubDate;// 出版年份
		private String pageCount;// 页数
		private String content;// 内容简介
		private String introduction;// 作者简介

		public String getIsbn() {
			return isbn;
		}

		public void setIsbn(String isbn) {
			this.isbn = isbn;
		}

		public String getBatchName() {
			return batchName;
		}

		public void setBatchName(String batchName) {
			this.batchName = batchName;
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

		public String getGrade() {
			return grade;
		}

		public void setGrade(String grade) {
			this.grade = grade;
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
	}
}
