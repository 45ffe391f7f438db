/*
 * Builds a Notice from JSON that holds a "notice" object, reading only its newFansCount. The count
 * starts at 0 and stays 0 when the object is missing or the value is absent or not an integer.
 * Malformed JSON becomes an AppException.
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.selsatec.common.JsonUtil;
import com.selsatec.common.StringUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 用户通知信息
 */
public class Notice extends Entity {

	private static final long serialVersionUID = 1L;
	private int newFansCount;// 新的好友请求数

	// 解析notice
	public static Notice parse(String json) throws IOException, AppException {
		Notice notice = new Notice();
		try {
			Map<String, String> map = JsonUtil.getObjProperties("notice", json);
			if (map != null)
				notice.setNewFansCount(StringUtils.toInt(map.get("newFansCount"), 0));
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return notice;
	}

	public int getNewFansCount() {
		return newFansCount;
	}

	public void setNewFansCount(int newFansCount) {
		this.newFansCount = newFansCount;
	}
}
