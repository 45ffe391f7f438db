package com.selsatec.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selsatec.app.net.ApiClient;
import com.selsatec.bean.MemberList;
import com.selsatec.bean.RankTypeList;
import com.selsatec.bean.StatisticsCountList;
import com.selsatec.bean.User;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.selsatec.bean.URLs.*;

/**
 * 全局应用程序类：保存登录信息、当前成员、配置，并访问服务器
 */
public class AppContext extends Application {

	private static final String PREF_LOGIN = "login_info";
	private static final String PREF_CONFIG = "app_config";
	private static final String KEY_USER = "user";
	private static final String KEY_CUR_MEMBER = "cur_member";

	private final Gson gson = new Gson();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).build());
	}

	/**
	 * 登录信息；未登录时为空的User
	 */
	public User getLoginInfo() {
		User user = gson.fromJson(getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE)
				.getString(KEY_USER, "{}"), User.class);
		return user;
	}

	public void saveLoginInfo(User user) {
		getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit()
				.putString(KEY_USER, gson.toJson(user)).commit();
	}

	public void cleanLoginInfo() {
		getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit().remove(KEY_USER).commit();
	}

	public String getLoginUid() {
		return getLoginInfo().getUid();
	}

	/**
	 * 当前成员；没有时为空的Member
	 */
	public MemberList.Member getCurMember() {
		return gson.fromJson(getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE)
				.getString(KEY_CUR_MEMBER, "{}"), MemberList.Member.class);
	}

	public void saveCurMember(MemberList.Member member) {
		getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit()
				.putString(KEY_CUR_MEMBER, gson.toJson(member)).commit();
	}

	public String getProperty(String key) {
		return getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void removeProperty(String... keys) {
		SharedPreferences.Editor editor = getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE).edit();
		for (String key : keys)
			editor.remove(key);
		editor.commit();
	}

	/**
	 * 表单参数：键值交替
	 */
	private static String post(String url, Object... keyValues) throws AppException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put((String) keyValues[i], keyValues[i + 1]);
		return ApiClient.http_post(url, params);
	}

	/**
	 * 用户登录验证
	 */
	public User loginVerify(String uid, String pwd) throws AppException {
		try {
			return User.parse(post(URL_LOGIN, "uid", uid, "pwd", pwd));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询账号的成员
	 */
	public MemberList getMembers(String uid, String memberId, String name, boolean isRefresh)
			throws AppException {
		try {
			return MemberList.parse(post(URL_QUERY_MEMBER, "uid", uid, "memberId", memberId, "name", name));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 账号的默认成员（isdefault为1）
	 */
	public MemberList.Member getDefaultMember(String uid, boolean isRefresh) throws AppException {
		MemberList.Member first = null;
		for (MemberList.Member m : getMembers(uid, "", "", isRefresh).getMemberList()) {
			if ("1".equals(m.getIsdefault()))
				return m;
			if (first == null)
				first = m;
		}
		return first;
	}

	/**
	 * 我的排行榜-最新榜单：某来源(0网络 1尔雅 2推荐)的榜单及其图书，rankIds为选中的榜单id(逗号分隔，空为全部)
	 */
	public RankTypeList getRankBooks(String rankSrc, String rankIds, boolean isRefresh) throws AppException {
		try {
			return RankTypeList.parse(post(URL_LATEST_RANK_BOOKS, "rankSrc", rankSrc, "rankIds", rankIds));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 我的排行榜-获取最新榜单栏目
	 */
	public RankTypeList getRankTypes(String rankSrc, String rankIds, boolean isRefresh) throws AppException {
		try {
			return RankTypeList.parse(post(URL_LATEST_RANK_TYPES, "rankSrc", rankSrc, "rankIds", rankIds));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 阅读统计：账号各成员本月、本年、全部读完的图书数
	 */
	public StatisticsCountList getStatisticsBookStatusCount(String uid, String memberId, boolean isRefresh)
			throws AppException {
		try {
			return StatisticsCountList.parse(post(URL_STATISTICS_BOOK_STATUS_COUNT, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}
}
