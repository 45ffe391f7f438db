/*
 * The wish list ("心愿单"): FavoriteBook is one member's wish for a book, sent with the book to
 * AppContext.addFavoriteBook.
 */
package com.selsatec.bean;

/**
 * 心愿单
 */
public class FavoriteBookList extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 心愿单中的一本书
	 */
	public static class FavoriteBook extends Entity {
		private static final long serialVersionUID = 1L;
		private String userId;// 用户id
		private String memberId;// 成员id
		private String bookIsbn;// 图书ISBN
		private String insertTime;// 加入时间
		private String remark;// 备注

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}

		public void setBookIsbn(String bookIsbn) {
			this.bookIsbn = bookIsbn;
		}

		public void setInsertTime(String insertTime) {
			this.insertTime = insertTime;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
}
