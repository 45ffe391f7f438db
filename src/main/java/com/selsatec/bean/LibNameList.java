/*
 * Holds the ordered names of a type library, parsed from a JSON reply whose "root" key holds an
 * array of entries. Gson maps each entry's keys onto the fields of LibName. Any failure is
 * rethrown as AppException.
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
 * 类型库图书顺序列表
 */
public class LibNameList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Replaced by the parsed "root" list, which is null when the key is missing.
	 */
	private List<LibName> libNames = new ArrayList<LibName>();

	/**
	 * 解析Json
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static LibNameList parse(String str) throws IOException,
			AppException {
		LibNameList list = new LibNameList();
		try {
			Gson gson = new Gson();
			// Keeps only the "root" value of the decoded map. The decoding and cast errors are
			// caught below.
			list.setLibNames(((HashMap<String, List<LibName>>) gson
					.fromJson(
							str,
							new TypeToken<HashMap<String, List<LibName>>>() {
							}.getType())).get("root"));
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return list;
	}

	public List<LibName> getLibNames() {
		return libNames;
	}

	public void setLibNames(List<LibName> libNames) {
		this.libNames = libNames;
	}

	/**
	 * 类型库图书顺序实体
	 */
	public static class LibName extends Entity {
		private static final long serialVersionUID = 1L;
		private String name; // 名称
		private String introduction; // 介绍
		/**
		 * Stored as a string, so sorting by it compares text ("10" before "9") unless the caller
		 * converts it.
		 */
		private String orderId; // 顺序

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIntroduction() {
			return introduction;
		}

		public void setIntroduction(String introduction) {
			this.introduction = introduction;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

	}
}
