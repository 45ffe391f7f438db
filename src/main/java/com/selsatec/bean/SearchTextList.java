/*
 * Holds hot search terms or suggestions along with a page size. It has no parse method, so callers
 * fill both through the setters.
 */
package com.selsatec.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 热搜词/联想列表
 */
public class SearchTextList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Only changes through setPageSize; it stays 0 otherwise.
	 */
	private int pageSize;// 数据量
	private List<SearchText> searchs = new ArrayList<SearchText>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pagesize) {
		this.pageSize = pagesize;
	}

	public List<SearchText> getSearchs() {
		return searchs;
	}

	public void setSearchs(List<SearchText> searchs) {
		this.searchs = searchs;
	}

	public static class SearchText implements Serializable {
		private static final long serialVersionUID = 1L;
		private String searchKey; // 搜索关键字
		/**
		 * Kept as a string, so callers must convert it before doing arithmetic with it.
		 */
		private String resultNum; // 关键字记录数

		public String getSearchKey() {
			return searchKey;
		}

		public void setSearchKey(String searchKey) {
			this.searchKey = searchKey;
		}

		public String getResultNum() {
			return resultNum;
		}

		public void setResultNum(String resultNum) {
			this.resultNum = resultNum;
		}

	}
}
