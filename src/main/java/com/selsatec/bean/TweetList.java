/*
 * Models the social feed. TweetList.parse reads an array of tweets under "root", Tweet.parse reads
 * one tweet under "root", and Tweet.parseTweet reads one tweet under "tweet". All three let Gson
 * map JSON keys onto Tweet's field names and turn any failure, including empty input, into an
 * AppException via AppException.xml. No checks are made on type codes, counts or times, which stay
 * strings as sent.
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TweetList extends Entity {

	private static final long serialVersionUID = 1L;

	private List<Tweet> tweetList = new ArrayList<Tweet>();
    
	public List<Tweet> getTweetList() {
		return tweetList;
	}
	
	public void setTweetList(List<Tweet> tweetList) {
		this.tweetList = tweetList;
	}
	
    public static class Tweet extends Entity {
    	
        private static final long serialVersionUID = 1L;

        private String id;	//'微贴ID',
        private String userId;	//'微贴成员所属用户ID号',
        private String memberId;	//'微贴成员ID号',
        private String memberName;	//'微贴成员名称',
        /**
         * Gson builds each Tweet through its no-argument constructor, so the fields given "" here
         * stay empty strings when their key is absent. id, userId, memberId, memberName,
         * tweetPubTime, commentCount and likeCount stay null instead.
         */
        private String memberFace = "";	//'微贴成员头像',
        private String tweetType = "";	//'0:读书心情、1:留言、2:书评、3:阅读笔记、4:好友动态',
        private String tweetContent = "";	//'微贴内容',
        private String tweetImaSmall = "";	//'微图(缩略图)',
        private String tweetImgBig = "";	//'微图（原图）',
        private String tweetPubTime;	//'发图时间',
        private String tweetBookIsbn = "";	//'微贴相关图书的ISBN号',
        /**
         * Counts arrive and stay as text, e.g. a JSON 3 becomes "3"; convert them before doing
         * arithmetic.
         */
        private String commentCount;	//'评论次数',
        private String likeCount;	//'点赞次数',
        private String tweetNoteId = "";	//'图书笔记ID',
        private String appClient = "";	//'客户端,0:android手机、1:android平板',
        private String isSticky = "";	//'是否置顶',
        
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getMemberId() {
			return memberId;
		}
		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}
		public String getMemberName() {
			return memberName;
		}
		public void setMemberName(String memberName) {
			this.memberName = memberName;
		}
		public String getMemberFace() {
			return memberFace;
		}
		public void setMemberFace(String memberFace) {
			this.memberFace = memberFace;
		}
		public String getTweetType() {
			return tweetType;
		}
		public void setTweetType(String tweetType) {
			this.tweetType = tweetType;
		}
		public String getTweetContent() {
			return tweetContent;
		}
		public void setTweetContent(String tweetContent) {
			this.tweetContent = tweetContent;
		}
		public String getTweetImaSmall() {
			return tweetImaSmall;
		}
		public void setTweetImaSmall(String tweetImaSmall) {
			this.tweetImaSmall = tweetImaSmall;
		}
		public String getTweetImgBig() {
			return tweetImgBig;
		}
		public void setTweetImgBig(String tweetImgBig) {
			this.tweetImgBig = tweetImgBig;
		}
		public String getTweetPubTime() {
			return tweetPubTime;
		}
		public void setTweetPubTime(String tweetPubTime) {
			this.tweetPubTime = tweetPubTime;
		}
		public String getTweetBookIsbn() {
			return tweetBookIsbn;
		}
		public void setTweetBookIsbn(String tweetBookIsbn) {
			this.tweetBookIsbn = tweetBookIsbn;
		}
		public String getCommentCount() {
			return commentCount;
		}
		public void setCommentCount(String commentCount) {
			this.commentCount = commentCount;
		}
		public String getLikeCount() {
			return likeCount;
		}
		public void setLikeCount(String likeCount) {
			this.likeCount = likeCount;
		}
		public String getAppClient() {
			return appClient;
		}
		public void setAppClient(String appClient) {
			this.appClient = appClient;
		}
		public String getTweetNoteId() {
			return tweetNoteId;
		}
		public void setTweetNoteId(String tweetNoteId) {
			this.tweetNoteId = tweetNoteId;
		}
		public String getIsSticky() {
			return isSticky;
		}
		public void setIsSticky(String isSticky) {
			this.isSticky = isSticky;
		}
		
		public static Tweet parse(String json) throws IOException,
	    AppException {
			// Overwritten by the lookup on success, so a reply without "root" returns null rather
			// than this empty Tweet.
			Tweet tweet = new Tweet();

			try {
				Gson gson = new Gson();
				// A single-object map means every top-level value must be a tweet object; a reply
				// with, say, a numeric status beside "root" makes Gson throw.
				HashMap<String, Tweet> cr = gson.fromJson(
						json,
						new TypeToken<HashMap<String, Tweet>>() {
						}.getType());
				tweet = cr.get("root");
			} catch (Exception e) {
				throw AppException.xml(e);
			}
			return tweet;
		}
		
		/**
		 * 解析键为"tweet"的单条微贴
		 * 
		 * @param json
		 * @return
		 * @throws IOException
		 * @throws AppException
		 */
		public static Tweet parseTweet(String json) throws IOException,
	    AppException {
			// Same flow as parse; only the key read below differs, so a body carrying "root"
			// instead yields null here.
			Tweet tweet = new Tweet();

			try {
				Gson gson = new Gson();
				HashMap<String, Tweet> cr = gson.fromJson(
						json,
						new TypeToken<HashMap<String, Tweet>>() {
						}.getType());
				tweet = cr.get("tweet");
			} catch (Exception e) {
				throw AppException.xml(e);
			}
			return tweet;
		}
        
    }
    
    public static TweetList parse(String json) throws IOException,
    AppException {
    	TweetList mTweetList = new TweetList();

		try {
			Gson gson = new Gson();
			// The TypeToken subclass preserves the list element type through erasure, so Gson
			// creates Tweet objects rather than generic maps.
			HashMap<String, List<Tweet>> br = gson.fromJson(
					json,
					new TypeToken<HashMap<String, List<Tweet>>>() {
					}.getType());
			// A missing "root" key replaces the initial empty list with null.
			mTweetList.setTweetList(br.get("root"));
		} catch (Exception e) {
			// Malformed JSON, mismatched value types and the NullPointerException from empty input
			// all end here as one AppException.
			throw AppException.xml(e);
		}
		return mTweetList;
	}

}
