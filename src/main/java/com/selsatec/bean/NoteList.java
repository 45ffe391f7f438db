/*
 * A member's reading notes as the server sends them: {"root":[{...}]}, each Note filled by Gson from
 * the keys named like its fields; a single note comes as {"root":{...}}. Note is Serializable (it
 * travels as an Intent extra to BookNotes for editing).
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
 * 读书笔记列表
 */
public class NoteList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Preset empty, so a response without root parses to an empty list, not null.
	 */
	private List<Note> noteList = new ArrayList<Note>();

	/**
	 * Reads the root array into Notes; every failure, runtime ones included, leaves as
	 * AppException.
	 */
	public static NoteList parse(String str) throws IOException, AppException {
		NoteList list = new NoteList();
		try {
			// Each top-level value must be an array of notes or null, because Gson maps every key
			// to a List<Note>; only root is kept.
			List<Note> items = new Gson().<HashMap<String, List<Note>>> fromJson(str,
					new TypeToken<HashMap<String, List<Note>>>() {
					}.getType()).get("root");
			// A null root keeps the preset empty list.
			if (items != null)
				list.setNoteList(items);
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return list;
	}

	public List<Note> getNoteList() {
		return noteList;
	}

	public void setNoteList(List<Note> noteList) {
		this.noteList = noteList;
	}

	/**
	 * 读书笔记
	 */
	public static class Note extends Entity {
		private static final long serialVersionUID = 1L;
		/**
		 * Gson fills fields from keys of the same name, so renaming one leaves it null after
		 * parse.
		 */
		private String noteId;// 笔记id
		private String userId;// 用户id
		private String memberId;// 成员id
		private String memberName;// 成员名称
		private String bookIsbn;// 图书ISBN
		private String bookName;// 书名
		private String bookChapter;// 章节
		private String bookPage;// 页码
		/**
		 * The time is kept as the string sent; nothing here parses or formats it.
		 */
		private String noteTime;// 笔记时间
		private String content;// 笔记内容
		/**
		 * Split on ";" to get one entry per image. Note that "".split(";") gives one empty entry,
		 * not none.
		 */
		private String attachment;// 图片，以;分隔
		private String isPublic;// 是否公开 1是

		/**
		 * Reads a single note from root. A missing or null root returns null rather than an empty
		 * Note, so callers must check.
		 */
		public static Note parse(String str) throws IOException, AppException {
			try {
				// Here each top-level value must be a note object or null. A root that is an array
				// makes Gson throw, and that is wrapped as AppException.
				return new Gson().<HashMap<String, Note>> fromJson(str,
						new TypeToken<HashMap<String, Note>>() {
						}.getType()).get("root");
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}

		public String getNoteId() {
			return noteId;
		}

		public void setNoteId(String noteId) {
			this.noteId = noteId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getMemberId() {
			return memberId;
		}

		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}

		public String getMemberName() {
			return memberName;
		}

		public void setMemberName(String memberName) {
			this.memberName = memberName;
		}

		public String getBookIsbn() {
			return bookIsbn;
		}

		public void setBookIsbn(String bookIsbn) {
			this.bookIsbn = bookIsbn;
		}

		public String getBookName() {
			return bookName;
		}

		public void setBookName(String bookName) {
			this.bookName = bookName;
		}

		public String getBookChapter() {
			return bookChapter;
		}

		public void setBookChapter(String bookChapter) {
			this.bookChapter = bookChapter;
		}

		public String getBookPage() {
			return bookPage;
		}

		public void setBookPage(String bookPage) {
			this.bookPage = bookPage;
		}

		public String getNoteTime() {
			return noteTime;
		}

		public void setNoteTime(String noteTime) {
			this.noteTime = noteTime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getAttachment() {
			return attachment;
		}

		public void setAttachment(String attachment) {
			this.attachment = attachment;
		}

		public String getIsPublic() {
			return isPublic;
		}

		public void setIsPublic(String isPublic) {
			this.isPublic = isPublic;
		}
	}
}
