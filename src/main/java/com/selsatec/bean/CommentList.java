/*
 * Holds the comments returned for a resource and builds them from a JSON reply. parse expects an
 * object whose "root" key holds an array of comment objects. Gson fills each Comment by matching
 * JSON keys to its field names. allCount and pageSize are never set by parse: they stay 0 unless
 * the caller sets them.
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
 * 资源评论列表
 */
public class CommentList extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Total number of comments; only assigned through setAllCount.
	 */
	private int allCount;

	private int pageSize;

	/**
	 * Starts empty, but parse replaces it with whatever "root" holds, which can be null.
	 */
	private List<Comment> commentlist = new ArrayList<Comment>();

	public int getPageSize() {
		return pageSize;
	}

	public int getAllCount() {
		return allCount;
	}

	/**
	 * 解析Json
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static CommentList parse(String str) throws IOException,
			AppException {
		CommentList list = new CommentList();
		try {
			Gson gson = new Gson();
			// Decodes the whole reply as a map from key to comment list and keeps only the "root"
			// entry. Other keys are ignored. A missing "root" makes the list null. A null decode
			// result throws when get is called, and that is wrapped below.
			list.setCommentlist(((HashMap<String, List<Comment>>) gson
					.fromJson(
							str,
							new TypeToken<HashMap<String, List<Comment>>>() {
							}.getType())).get("root"));
		} catch (Exception e) {
			// Every parse or cast failure is rethrown as AppException.xml, so callers only see
			// AppException.
			throw AppException.xml(e);
		}
		return list;
	}

	public List<Comment> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(List<Comment> commentlist) {
		this.commentlist = commentlist;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	/**
	 * 资源评论实体
	 */
	public static class Comment extends Entity {
		private static final long serialVersionUID = 1L;

		private String oid;// 主键id
		private String bookIsbn;// 资源编号
		private String useId;// 书友id
		private String memberName;// 用户昵称
		private String commentTime;// 评论时间
		private String commentGrade;// 评论等级
		private String commentContent;// 评论内容
		private String commentSrc;// 评论来源
		private String memberId;// 账号
		private String appClient; // 客户端类型

		public String getAppClient() {
			return appClient;
		}

		public void setAppClient(String appClient) {
			this.appClient = appClient;
		}

		public String getOid() {
			return oid;
		}

		public void setOid(String oid) {
			this.oid = oid;
		}

		public String getBookIsbn() {
			return bookIsbn;
		}

		public void setBookIsbn(String bookIsbn) {
			this.bookIsbn = bookIsbn;
		}

		public String getUseId() {
			return useId;
		}

		public void setUseId(String useId) {
			this.useId = useId;
		}

		public String getMemberName() {
			return memberName;
		}

		public void setMemberName(String memberName) {
			this.memberName = memberName;
		}

		public String getCommentTime() {
			return commentTime;
		}

		public void setCommentTime(String commentTime) {
			this.commentTime = commentTime;
		}

		public String getCommentGrade() {
			return commentGrade;
		}

		public void setCommentGrade(String commentGrade) {
			this.commentGrade = commentGrade;
		}

		public String getCommentContent() {
			return commentContent;
		}

		public void setCommentContent(String commentContent) {
			this.commentContent = commentContent;
		}

		public String getCommentSrc() {
			return commentSrc;
		}

		public void setCommentSrc(String commentSrc) {
			this.commentSrc = commentSrc;
		}

		public String getMemberId() {
			return memberId;
		}

		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}
	}
}
