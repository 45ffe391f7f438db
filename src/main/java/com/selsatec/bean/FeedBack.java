/*
 * Carries one feedback entry as strings: number, type, text, time, sending user and client
 * version. The class has setters only; it exposes no getters.
 */
package com.selsatec.bean;

/**
 * 意见反馈
 */
public class FeedBack extends Entity {

	private static final long serialVersionUID = 1L;

	private String oid;	//反馈编号
	private String type;	//反馈类型
	private String content;	//反馈内容
	private String date;	//反馈时间
	private String uid;	//反馈用户
	private String version;	//客户端版本

	public void setOid(String oid) {
		this.oid = oid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
