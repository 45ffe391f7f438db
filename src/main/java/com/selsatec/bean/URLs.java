/*
 * Holds the server addresses the app calls, as string constants built by concatenation. A scheme,
 * a host and an application path segment make up a private base, and each endpoint appends a slash
 * and one service name. Because every endpoint is derived from that base, editing HOST or DOMAIN
 * moves all of them together, while BANNER_IMAGE builds its prefix separately from the same parts.
 * A private helper also adds a scheme to bare addresses.
 */
package com.selsatec.bean;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * 请求网络的地址
 */
public class URLs implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Plain-scheme prefix used both to build every address below and in the scheme test inside
	 * formatURL.
	 */
	public final static String HTTP = "http://";
	/**
	 * Application path segment placed between the host and each service name.
	 */
	public final static String DOMAIN = "IdushuServer";
	public final static String HOST = "api.booklib.example";//外网服务器
	/**
	 * Spells out the slashes instead of using URL_SPLITTER or URL_API_HOST, which are declared
	 * further down; naming them here by simple name would be an illegal forward reference. The
	 * trailing slash lets a file name be appended directly.
	 */
	public final static String BANNER_IMAGE = HTTP + HOST + "/"+DOMAIN+"/rs-content/app/slide-banner/";//get Banner Image
	/**
	 * Separator between the base and each service name; it is private, so callers see only the
	 * finished addresses.
	 */
	private final static String URL_SPLITTER = "/";
	/**
	 * Base of every endpoint: HTTP, then HOST, a slash and DOMAIN. Constants that use it must stay
	 * below this line for the same forward-reference reason.
	 */
	private final static String URL_API_HOST = HTTP + HOST + URL_SPLITTER+DOMAIN;
	/**
	 * Each endpoint is base + "/" + name; here the last segment is help.jsp, so the address ends
	 * in "/help.jsp" under the DOMAIN path.
	 */
	public final static String URL_HELP = URL_API_HOST + URL_SPLITTER + "help.jsp";//帮助页面
	public final static String URL_LICENSE = URL_API_HOST + URL_SPLITTER + "license.jsp";
	/**
	 * Trace: HTTP + HOST + "/" + DOMAIN + "/" + "QueryUser" gives the login address; only the
	 * final segment differs between endpoints.
	 */
	public final static String URL_LOGIN = URL_API_HOST + URL_SPLITTER + "QueryUser";//登录
	public final static String URL_QUERY_VERSION = URL_API_HOST + URL_SPLITTER + "CurrentVersion";//获取版本号
	public final static String URL_UPDATE_BOOK_LIB_INFO_FILED = URL_API_HOST + URL_SPLITTER + "UpdateBookLibInfoFiled";//更新书信息字段
	/**
	 * Feedback has two entries, reportAction and SubmitFeedBack; they are separate segments, not
	 * aliases.
	 */
	public final static String URL_RPT = URL_API_HOST + URL_SPLITTER + "reportAction";//反馈
	public final static String URL_SUBMIT_FEEDBACK = URL_API_HOST + URL_SPLITTER + "SubmitFeedBack";//提交反馈
	public final static String URL_VERIFY_CODE = URL_API_HOST + URL_SPLITTER + "VerifyCode";//获取验证码
	public final static String URL_CHECK_VERIFY_CODE = URL_API_HOST + URL_SPLITTER + "CheckVerifyCode";//验证验证码
	public final static String URL_LATEST_RANK_BOOKS = URL_API_HOST + URL_SPLITTER + "LatestRankBooks";//我的排行榜-最新榜单
	public final static String URL_NET_RANK_BOOKS = URL_API_HOST + URL_SPLITTER + "QueryRankBooks";//我的排行榜-网上当当
	public final static String URL_ADD_LIBRARY_BOOK = URL_API_HOST + URL_SPLITTER + "AddLibraryBooks";//添加图书记录到云服务器
	public final static String URL_LATEST_RANK_TYPES = URL_API_HOST + URL_SPLITTER + "QueryRankTypes";//我的排行榜-获取最新榜单栏目
	public final static String URL_REGISTER = URL_API_HOST + URL_SPLITTER + "Register";//注册
	public final static String URL_RESET_PASS = URL_API_HOST + URL_SPLITTER + "ResetPass";//密码
	public final static String URL_ACTIVATION = URL_API_HOST + URL_SPLITTER + "Activation";//激活用户
	public final static String URL_NEW_PASS = URL_API_HOST + URL_SPLITTER + "NewPass";//设置用户新密码
	public final static String URL_FILE_DOWN = URL_API_HOST + URL_SPLITTER + "FileDownload";//文件下载请求 
	public final static String URL_MORE_BOOK_DETAIL = URL_API_HOST + URL_SPLITTER + "QueryBookLibInfoByIsbn";//获取更多图书详细信息
	public final static String URL_COMMENT_BY_ISBN = URL_API_HOST + URL_SPLITTER + "QueryCommentByIsbn";//根据isbn获取评论
	public final static String URL_ADD_COMMENT = URL_API_HOST + URL_SPLITTER + "AddComment";//提交评论
	public final static String URL_STATISTICS_BOOK_STATUS_COUNT = URL_API_HOST + URL_SPLITTER + "StatisticsBookStatusCount";//获取统计列表数据
	public final static String URL_QUERY_BUY_STAT = URL_API_HOST + URL_SPLITTER + "BuyStat";//购书统计
	public final static String URL_LIB_BOOK_BUYED_LIST = URL_API_HOST + URL_SPLITTER + "QueryBookBuyedList";//已购书列表
	public final static String URL_QUERY_BUY_BOOK_NUM = URL_API_HOST + URL_SPLITTER + "QueryBuyBookNum";//查询购书数量
	public final static String URL_QUERY_COMMENT = URL_API_HOST + URL_SPLITTER + "QueryCommentsByAppId";//查询评论
	public final static String URL_QUERY_PUBLIC = URL_API_HOST + URL_SPLITTER + "QueryPublic";//查询公共图书馆数量
	public final static String URL_QUERY_BOOK_NOTES = URL_API_HOST + URL_SPLITTER +  "QueryBookNotes";//查询成员笔记列表
	public final static String URL_ADD_NOTE = URL_API_HOST + URL_SPLITTER +  "AddNote";//添加笔记
	public final static String URL_DELETE_NOTE = URL_API_HOST + URL_SPLITTER +  "DeleteNote";//删除笔记
	public final static String URL_QUERY_BOOK_NOTE_INFO = URL_API_HOST + URL_SPLITTER +  "QueryBookNoteInfo";//查询笔记详细信息
	public final static String URL_UPDATE_NOTE = URL_API_HOST + URL_SPLITTER +  "UpdateNote";//更新笔记
	/**
	 * Has the same description as URL_QUERY_BOOK_NOTE_INFO but names another segment, so the two
	 * constants are not interchangeable.
	 */
	public final static String URL_QUERY_NOTE_BY_ID = URL_API_HOST + URL_SPLITTER +  "QueryNoteById";//查询笔记详细信息
	public final static String URL_DELETE_BOOK = URL_API_HOST + URL_SPLITTER +  "DeleteBook";//删除图书
	public final static String URL_QUERY_USER_INFO = URL_API_HOST + URL_SPLITTER +  "QueryUserInfo";//查询用户详细信息
	public final static String URL_UPDATE_USER_INFO = URL_API_HOST + URL_SPLITTER +  "UpdateUserInfo";//更新用户详细信息
	public final static String URL_UPDATE__LIB_IMAGE = URL_API_HOST + URL_SPLITTER +  "UpdateLibImage";//更新图书馆图片
	public final static String URL_UPLOAD_IMG = URL_API_HOST + URL_SPLITTER +  "Upload";//类静态的上传接口 
	public final static String URL_SEARCH_FRIENDS = URL_API_HOST + URL_SPLITTER +  "SearchFriends";//好友查询
	public final static String URL_ACCEPT_FRIEND_REQUEST = URL_API_HOST + URL_SPLITTER +  "AcceptFriendRequest";//同意好友请求
	public final static String URL_REJECT_FRIEND_REQUEST = URL_API_HOST + URL_SPLITTER +  "RejectFriendRequest";//拒绝好友请求
	public final static String URL_DELETE_FRIEND = URL_API_HOST + URL_SPLITTER +  "DeleteFriend";//删除好友
	public final static String URL_BOOKS_BY_CATE = URL_API_HOST + URL_SPLITTER +  "QueryBooksByCate";//根据分类查询图书列表
	public final static String URL_SEND_FRIEND_RESQUEST = URL_API_HOST + URL_SPLITTER +  "SendFriendRequest";//发送好友验证
	public final static String URL_BOOKS_BY_FAVORITE = URL_API_HOST + URL_SPLITTER +  "QueryFavoriteBooks";//根据收藏状态查询图书列表
	public final static String URL_BOOKS_BY_READSTATUS = URL_API_HOST + URL_SPLITTER +  "QueryBooksByReadStatus";//根据读后状态查询图书列表
	public final static String URL_BOOKS_BY_STATISTICS_STATUS = URL_API_HOST + URL_SPLITTER +  "QueryBooksByStatisticsStatus";//根据统计状态查询图书列表
	public final static String URL_BOOKS_BY_SEARCH = URL_API_HOST + URL_SPLITTER +  "SearchBooks";//本地文件查询图书列表
	public final static String URL_BOOK_DETAIL = URL_API_HOST + URL_SPLITTER +  "QueryBookDetail";//获取图书详细信息
	public final static String URL_UPDATE_MEMBER = URL_API_HOST + URL_SPLITTER +  "UpdateMember";//更新成员用户
	public final static String URL_ADD_MEMBER = URL_API_HOST + URL_SPLITTER +  "AddMember";//增加成员用户
	public final static String URL_QUERY_MEMBER = URL_API_HOST + URL_SPLITTER +  "QueryMember";//查询成员用户
	public final static String URL_DELETE_MEMBER = URL_API_HOST + URL_SPLITTER +  "DeleteMember";//删除成员用户
	public final static String URL_ADD_BOOK = URL_API_HOST + URL_SPLITTER +  "AddBook";//保存一本图书
	public final static String URL_ADD_BOOK_MANUAL = URL_API_HOST + URL_SPLITTER +  "AddBookManual";//手动保存一本图书
	public final static String URL_HQ_RES = URL_API_HOST + URL_SPLITTER +  "HqRes";//享趣活动
	/**
	 * The only endpoint whose name lacks the URL_ prefix; it is built the same way from the base.
	 */
	public final static String USER_NOTICE = URL_API_HOST + URL_SPLITTER +  "QueryUserNotice";//广告
	public final static String URL_QUERY_NEINFO_DETAIL = URL_API_HOST + URL_SPLITTER +  "QueryNeDetail";//查询网络电子资源信息
	public final static String URL_QUERY_NetRESSTATS_BY_OID = URL_API_HOST + URL_SPLITTER +  "NetResStats";//获取电子资源的使用统计信息 
	public final static String URL_QUERY_MESSAGE_COUNT = URL_API_HOST + URL_SPLITTER +  "QueryMessageCount";//查询未读消息数量
	public final static String URL_QUERY_FRIENDS = URL_API_HOST + URL_SPLITTER +  "QueryFriends";//查询好友动态
	public final static String URL_QUERY_FRIEND_TWEET = URL_API_HOST + URL_SPLITTER +  "QueryFriendTweet";//查询好友动态详细
	public final static String URL_QUERY_TWEET_BY_ID = URL_API_HOST + URL_SPLITTER +  "QueryTweetById";//查询心情
	/**
	 * Posting, liking and commenting on tweets are three distinct segments, each appended to the
	 * same base.
	 */
	public final static String URL_POST_TWEET = URL_API_HOST + URL_SPLITTER +  "AddTweet";   //发表微帖
	public final static String URL_TWEET_LIKE = URL_API_HOST + URL_SPLITTER +  "LikeTweet";   //给微帖点赞
	public final static String URL_ADD_TWEET_COMMENT = URL_API_HOST + URL_SPLITTER +  "AddTweetComment";   //评论微帖
	public final static String URL_QUERY_LIB_NAME = URL_API_HOST + URL_SPLITTER +  "QueryLibName";   //查询图书馆名称
	public final static String URL_BOOKS_BY_SEARCH_FRIEND_BOOKLIBINFOS = URL_API_HOST + URL_SPLITTER +  "SearchFriendBookLibInfos";	//搜索好友图书
	public final static String URL_UPDATE_READ_STATUS = URL_API_HOST + URL_SPLITTER +  "UpdateStatus";//修改图书读状态
	public final static String URL_QUERY_READ_STAT = URL_API_HOST + URL_SPLITTER +  "ReadStat";//读书统计-内容概览
	public final static String URL_QUERY_CATE_STAT = URL_API_HOST + URL_SPLITTER +  "CateStat";//分类统计
	public final static String URL_ADD_FAVORITE_BOOK = URL_API_HOST + URL_SPLITTER +  "AddFavoriteBook";//添加图书到我的收藏
	public final static String URL_DELETE_FAVORITE_BOOK = URL_API_HOST + URL_SPLITTER +  "DeleteFavoriteBook";//从我的收藏移除图书
	public final static String URL_DELETE_TWEET = URL_API_HOST + URL_SPLITTER +  "DeleteTweet";//删除我的动态
	public final static String URL_QUERY_ANN = URL_API_HOST + URL_SPLITTER +  "QueryAnn";//图书馆公告
	/**
	 * The request goes to the segment exactly as written, whatever the constant is called, so
	 * renaming the constant changes nothing but editing the string changes the endpoint.
	 */
	public final static String URL_MARKET_UPDATE_DOWNLOADTIMES = URL_API_HOST + URL_SPLITTER +  "UpdateDowloadTimes";//手机市场更新下载次数
	public final static String URL_BOOK_NOTE_INFO_BY_BOOK = URL_API_HOST + URL_SPLITTER +  "QueryBookNoteInfoByBook";//查询笔记信息
	
	private static final String formatURL(String url) {
		if(url.startsWith(HTTP) || url.startsWith("https://")) {
			return url;
		}else{
			// Encoding covers the entire string, separators included: for "a b/c" the result is
			// HTTP + "a+b%2Fc". The single-argument encode uses the platform default charset.
			return HTTP+URLEncoder.encode(url);
		}
	}
}
