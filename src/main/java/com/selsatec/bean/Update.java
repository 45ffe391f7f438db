/*
 * Describes one available app release and fills it from a JSON reply. parse asks JsonUtil for the
 * properties of the "update" object and copies them into a new Update only when a versionCode
 * value is present. Any exception along the way is rethrown as an AppException.
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.selsatec.common.JsonUtil;
import com.selsatec.common.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * 系统更新
 */
public class Update implements Serializable {

	public static final String UTF8 = "UTF-8";
	/**
	 * Left at 0 when the reply has no usable version.
	 */
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	private String publishTime;

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * 设置版本号
	 * 
	 * @param versionCode
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * 获取版本名称
	 * 
	 * @return
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * 设置版本名称
	 * 
	 * @param versionName
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * 获取下载文件地址
	 * 
	 * @return
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * 设置下载文件地址
	 * 
	 * @param downloadUrl
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * 获取更新日志
	 * 
	 * @return
	 */
	public String getUpdateLog() {
		return updateLog;
	}

	/**
	 * 设置更新日志
	 * 
	 * @param updateLog
	 */
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	/**
	 * 获取更新日期
	 * 
	 * @return
	 */
	public String getPublishTime() {
		return publishTime;
	}

	/**
	 * 设置更新日期
	 * 
	 * @param publishTime
	 */
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	/**
	 * 解析Update
	 * 
	 * @param jsonResult
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static Update parse(String jsonResult) throws IOException,
			AppException {
		// Returned as is, with versionCode 0 and null strings, when the map is null or empty or
		// lacks a versionCode.
		Update update = new Update();
		try {
			Map<String, String> map = JsonUtil
					.getObjProperties("update", jsonResult);
			if (map != null && map.size() != 0) {
				// The versionCode check gates every field, so a reply with versionName but no
				// versionCode sets nothing.
				if(!StringUtils.isEmpty(map.get("versionCode"))){
					//判断解析的数据
					update.setDownloadUrl(map.get("downloadUrl"));
					update.setPublishTime(map.get("publishTime"));
					update.setUpdateLog(map.get("updateLog"));
					// Converted from its string form, with 0 passed as the fallback to
					// StringUtils.toInt.
					update.setVersionCode(StringUtils.toInt(map.get("versionCode"), 0));
					update.setVersionName(map.get("versionName"));
				}
			}
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return update;
	}
	
}
