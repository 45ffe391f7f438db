/*
 * Parses library statistics from JSON shaped like {"root":[{"label":...,"value":...}]}, each
 * LibStat pairing a label with its count kept as text. Gson fills LibStat by field name, so label
 * and value must keep the spelling of the JSON keys.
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
 * 藏书统计列表：每项一个名称和数量
 */
public class LibStatList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<LibStat> libStats = new ArrayList<LibStat>();

	public static LibStatList parse(String str) throws IOException, AppException {
		LibStatList list = new LibStatList();
		try {
			List<LibStat> stats = new Gson().<HashMap<String, List<LibStat>>> fromJson(str,
					new TypeToken<HashMap<String, List<LibStat>>>() {
					}.getType()).get("root");
			// A missing or null root keeps the preset empty list, so parse never returns a null
			// list.
			if (stats != null)
				list.setLibStats(stats);
		} catch (Exception e) {
			// Any parse failure, such as a root that is not an array, leaves as AppException.
			throw AppException.xml(e);
		}
		return list;
	}

	public List<LibStat> getLibStats() {
		return libStats;
	}

	public void setLibStats(List<LibStat> libStats) {
		this.libStats = libStats;
	}

	/**
	 * 统计项
	 */
	public static class LibStat extends Entity {
		private static final long serialVersionUID = 1L;
		private String label;// 名称：我的藏书、藏书总量、在读、已读、心愿单、本月入库、本年入库或分类名
		private String value;// 数量

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
