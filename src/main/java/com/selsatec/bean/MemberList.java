/*
 * Turns the server's member JSON, {"root":[...]}, into a list of Member records, and Gson fills
 * each field from the key of the same name. Ids and flags stay plain strings. A Member is
 * Serializable through Entity, which lets UIHelper.showUpdateMemberInfo hand a whole Member to the
 * edit screen in an Intent.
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
 * 成员列表
 */
public class MemberList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Preset to an empty list, so parse returns no null list when root is absent.
	 */
	private List<Member> memberList = new ArrayList<Member>();

	public static MemberList parse(String str) throws IOException, AppException {
		MemberList list = new MemberList();
		try {
			List<Member> members = new Gson().<HashMap<String, List<Member>>> fromJson(str,
					new TypeToken<HashMap<String, List<Member>>>() {
					}.getType()).get("root");
			// Only a non-null root replaces the preset list; the value of every other top-level
			// key is discarded.
			if (members != null)
				list.setMemberList(members);
		} catch (Exception e) {
			// Malformed JSON, empty text or a non-array root all end up here as one AppException.
			throw AppException.xml(e);
		}
		return list;
	}

	public List<Member> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Member> memberList) {
		this.memberList = memberList;
	}

	/**
	 * 成员
	 */
	public static class Member extends Entity {
		private static final long serialVersionUID = 1L;
		/**
		 * These names are the JSON keys Gson matches, mixed case included, so memberid, isdefault
		 * and libname must keep their exact spelling or they stay null.
		 */
		private String memberid;// 成员id
		private String uid;// 用户id
		private String name;// 姓名
		private String sex;// 性别
		private String photo;// 照片
		/**
		 * Flags are text, so test with "1".equals(...), which also treats null as false.
		 */
		private String isdefault;// 是否默认成员 1是
		private String isPublic;// 是否公共图书馆 1是
		private String libname;// 图书馆名称
		private String libmotto;// 图书馆格言
		private String isDefaultFollow;// 是否默认关注

		public String getMemberid() {
			return memberid;
		}

		public void setMemberid(String memberid) {
			this.memberid = memberid;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getIsdefault() {
			return isdefault;
		}

		public void setIsdefault(String isdefault) {
			this.isdefault = isdefault;
		}

		public String getIsPublic() {
			return isPublic;
		}

		public void setIsPublic(String isPublic) {
			this.isPublic = isPublic;
		}

		public String getLibname() {
			return libname;
		}

		public void setLibname(String libname) {
			this.libname = libname;
		}

		public String getLibmotto() {
			return libmotto;
		}

		public void setLibmotto(String libmotto) {
			this.libmotto = libmotto;
		}

		public String getIsDefaultFollow() {
			return isDefaultFollow;
		}

		public void setIsDefaultFollow(String isDefaultFollow) {
			this.isDefaultFollow = isDefaultFollow;
		}
	}
}
