/*
 * Holds recommendation categories parsed from a JSON reply whose "root" key holds an array of
 * category objects. Gson fills each RankType by field name, including the nested rankBookList
 * array, which is decoded into RankBookList.RankBook objects. Any failure is rethrown as
 * AppException.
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
 * 资源推荐类型列表
 */
public class RankTypeList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Swapped for the parsed "root" list, so it is null if that key is missing.
	 */
	private List<RankType> rankList = new ArrayList<RankType>();

	/**
	 * 解析Json
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static RankTypeList parse(String str) throws IOException,
			AppException {
		RankTypeList list = new RankTypeList();
		try {
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type, so Gson builds RankType objects
			// instead of generic maps. Only the "root" entry is kept.
			list.setRankList(((HashMap<String, List<RankType>>) gson
					.fromJson(
							str,
							new TypeToken<HashMap<String, List<RankType>>>() {
							}.getType())).get("root"));
		} catch (Exception e) {
			// Errors from decoding, or from calling get on a null decode result, surface as
			// AppException.xml.
			throw AppException.xml(e);
		}
		return list;
	}

	public List<RankType> getRankList() {
		return rankList;
	}

	public void setRankList(List<RankType> rankList) {
		this.rankList = rankList;
	}

	/**
	 * 资源类型实体
	 */
	public static class RankType extends Entity {
		private static final long serialVersionUID = 1L;

		private String rankId; // 分类id
		private String rankSrc; // 类型来源
		private String orderId; // 顺序
		private String rankTitle; // 类型标题
		private String rankImage;// 类型图标
		private String rankIntroduction; // 类型介绍
		/**
		 * Filled from a nested JSON array of the same name. It stays null when the category object
		 * has no such key.
		 */
		private List<RankBookList.RankBook> rankBookList;// 类型下的图书列表

		public String getRankId() {
			return rankId;
		}

		public void setRankId(String rankId) {
			this.rankId = rankId;
		}

		public String getRankSrc() {
			return rankSrc;
		}

		public void setRankSrc(String rankSrc) {
			this.rankSrc = rankSrc;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public String getRankTitle() {
			return rankTitle;
		}

		public void setRankTitle(String rankTitle) {
			this.rankTitle = rankTitle;
		}

		public String getRankImage() {
			return rankImage;
		}

		public void setRankImage(String rankImage) {
			this.rankImage = rankImage;
		}

		public String getRankIntroduction() {
			return rankIntroduction;
		}

		public void setRankIntroduction(String rankIntroduction) {
			this.rankIntroduction = rankIntroduction;
		}

		public List<RankBookList.RankBook> getRankBookList() {
			return rankBookList;
		}

		public void setRankBookList(List<RankBookList.RankBook> rankBookList) {
			this.rankBookList = rankBookList;
		}

	}
}
