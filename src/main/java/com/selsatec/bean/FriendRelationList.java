/*
 * Holds friend relations parsed from a JSON reply whose "root" key holds an array of relation
 * objects. Gson builds each FriendRelation and its two nested Member objects directly from the
 * matching JSON keys.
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
 * 用户关系列表
 */
public class FriendRelationList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Replaced by the parsed "root" list, which is null if the key is absent.
	 */
	private List<FriendRelation> friendRelations = new ArrayList<FriendRelation>();

	/**
	 * 解析Json
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static FriendRelationList parse(String str) throws IOException,
			AppException {
		FriendRelationList list = new FriendRelationList();
		try {
			Gson gson = new Gson();
			// Only the "root" entry of the decoded map is used. Any decoding failure, or a null
			// decode result dereferenced here, is rethrown below as AppException.xml.
			list.setFriendRelations(((HashMap<String, List<FriendRelation>>) gson
					.fromJson(
							str,
							new TypeToken<HashMap<String, List<FriendRelation>>>() {
							}.getType())).get("root"));
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return list;
	}

	public List<FriendRelation> getFriendRelations() {
		return friendRelations;
	}

	public void setFriendRelations(List<FriendRelation> friendRelations) {
		this.friendRelations = friendRelations;
	}

	/**
	 * 用户关系类
	 */
	public static class FriendRelation extends Entity {
		private static final long serialVersionUID = 1L;
		/**
		 * Decoded recursively as a MemberList.Member from the nested JSON object of the same key.
		 */
		private MemberList.Member srcMember;// 发起人
		private MemberList.Member tgtMember;// 目标人
		private String status;// 状态
		private String addDate;// 加入时间

		public MemberList.Member getSrcMember() {
			return srcMember;
		}

		public void setSrcMember(MemberList.Member srcMember) {
			this.srcMember = srcMember;
		}

		public MemberList.Member getTgtMember() {
			return tgtMember;
		}

		public void setTgtMember(MemberList.Member tgtMember) {
			this.tgtMember = tgtMember;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getAddDate() {
			return addDate;
		}

		public void setAddDate(String addDate) {
			this.addDate = addDate;
		}

	}
}
