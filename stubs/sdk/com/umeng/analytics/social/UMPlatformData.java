/*
 * Stand-in for umeng's social-analytics platform data (an outside analytics service): a plain data
 * holder with the members the app calls, handed to MobclickAgent.onSocialEvent, which logs it.
 */
package com.umeng.analytics.social;

public class UMPlatformData {

	public enum UMedia {
		SINA_WEIBO
	}

	public enum GENDER {
		MALE, FEMALE
	}

	private final UMedia media;
	private final String usid;
	private GENDER gender;
	private String weiboId;

	public UMPlatformData(UMedia media, String usid) {
		this.media = media;
		this.usid = usid;
	}

	public void setGender(GENDER gender) {
		this.gender = gender;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	@Override
	public String toString() {
		return media + " " + usid + " " + gender + " " + weiboId;
	}
}
