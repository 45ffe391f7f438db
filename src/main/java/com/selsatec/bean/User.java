/*
 * Holds one user's account and profile strings, filled from a JSON login reply by the static parse
 * method. parse reads the properties under the "user" key, copies them through the setters and
 * records the outcome in the Result kept in validate: code 1 with "success" once a uid is found,
 * otherwise code 0. The other methods only read and write fields.
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.selsatec.common.JsonUtil;
import com.selsatec.common.StringUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 用户对象
 *
 */
public class User extends Entity{
	
	private static final long serialVersionUID = 1L;
	
	public String uid;//id
	public String pwd;//密码
	private String niceName;//用户名称
	private String email;//邮箱
	private String url;//website
	private String registered;//registered
	private String status;//状态
	private String libName;//图书馆姓名
	private String libMotto;//格言 一句话介绍
	private String libImage;//照片地址
	private String activeRate;//活跃度
	private String libGrade;//学科
	/**
	 * Set by parse before any JSON is read, so every User that parse returns carries a Result,
	 * even when the reply held no user.
	 */
	private Result validate;//验证
	/**
	 * Not touched by parse, so it stays false on a freshly parsed User until setRememberMe is
	 * called.
	 */
	private boolean isRememberMe;//是否记住我的信息
	
	/**
	 * 解析用户登录信息
	 * @param jsonResult
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static User parse(String jsonResult) throws IOException, AppException {

		
		User user = new User();
		// The Result starts as the failure case; user holds this same object, so switching it to
		// code 1 after the copy shows up through getValidate without calling setValidate again.
		Result res = new Result();
		res.setErrorCode(0);
		res.setErrorMessage("user/pwd not find");
		user.setValidate(res);
		
		try {
			
			@SuppressWarnings("unchecked")
			Map<String, String> map = JsonUtil.getObjProperties("user",
					jsonResult);//解析json

			// A null or empty map, or a uid that StringUtils.isEmpty rejects, returns the user
			// with every profile field null and the code left at 0.
			if (map == null || map.size() == 0||StringUtils.isEmpty(map.get("uid")))
				return user;
			
			// JSON keys are all lower case, such as nicename or libname, while the fields are
			// camel case; a key absent from the map leaves its field null.
			user.setUid( map.get("uid"));
			user.setPwd( map.get("pwd"));
			user.setNiceName(map.get("nicename"));
			user.setEmail( map.get("email"));
			user.setUrl( map.get("url"));
			user.setRegistered( map.get("registered"));
			user.setStatus( map.get("status"));
			user.setLibName( map.get("libname"));
			user.setLibMotto( map.get("libmotto"));
			user.setLibImage( map.get("libimage"));
			user.setActiveRate( map.get("activerate"));
			user.setLibGrade( map.get("libgrade"));
			// Success is marked only after every field has been copied, so code 1 means a uid was
			// present.
			res.setErrorCode(1);
			res.setErrorMessage("success");
		} catch (Exception e) {
			// Any failure while parsing or copying, runtime exceptions included, is rethrown
			// wrapped by AppException.xml, so callers never get a half-filled User.
			throw AppException.xml(e);
		}
		return user;
	}

	/**
	 * 获取用户id
	 * 
	 * @return
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * 设置用户id
	 * 
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 获取用户密码
	 * 
	 * @return
	 */
	public String getPwd() {
		return pwd;
	}

	/**
	 * 设置用户密码
	 * 
	 * @param pwd
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * 获取昵称
	 * 
	 * @return
	 */
	public String getNiceName() {
		return niceName;
	}

	/**
	 * 设置昵称
	 * 
	 * @param niceName
	 */
	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	/**
	 * 获取email
	 * 
	 * @return
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * 设置email
	 * 
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 获取URL
	 * 
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 设置URL
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取注册时间
	 * 
	 * @return
	 */
	public String getRegistered() {
		return registered;
	}

	/**
	 * 设置注册时间
	 * 
	 * @param registered
	 */
	public void setRegistered(String registered) {
		this.registered = registered;
	}

	/**
	 * 获取status
	 * 
	 * @return
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 设置status
	 * 
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 获取验证结果
	 * 
	 * @return
	 */
	public Result getValidate() {
		return validate;
	}

	/**
	 * 设置验证结果
	 * 
	 * @param validate
	 */
	public void setValidate(Result validate) {
		this.validate = validate;
	}

	/**
	 * 获取是否记住我
	 * 
	 * @return
	 */
	public boolean isRememberMe() {
		return isRememberMe;
	}

	/**
	 * 设置是否记住我
	 * 
	 * @param isRememberMe
	 */
	public void setRememberMe(boolean isRememberMe) {
		this.isRememberMe = isRememberMe;
	}

	public String getLibName() {
		return libName;
	}

	public void setLibName(String libName) {
		this.libName = libName;
	}

	public String getLibMotto() {
		return libMotto;
	}

	public void setLibMotto(String libMotto) {
		this.libMotto = libMotto;
	}

	public String getLibImage() {
		return libImage;
	}

	public void setLibImage(String libImage) {
		this.libImage = libImage;
	}

	public String getActiveRate() {
		return activeRate;
	}

	public void setActiveRate(String activeRate) {
		this.activeRate = activeRate;
	}

	public String getLibGrade() {
		return libGrade;
	}

	public void setLibGrade(String libGrade) {
		this.libGrade = libGrade;
	}

}
