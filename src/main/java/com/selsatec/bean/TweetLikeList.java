/*
 * Reads the likes on a tweet from JSON. TweetLikeList.parse fills its list from the array under
 * "root", while TweetLike.parse reads a single like object stored under that same key. Both let
 * Gson map keys to the field names of TweetLike and report any failure as an AppException from
 * AppException.xml.
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TweetLikeList extends Entity {

	private static final long serialVersionUID = 1L;

	private List<TweetLike> tweetList = new ArrayList<TweetLike>();
    
	public List<TweetLike> getTweetList() {
		return tweetList;
	}
	
	public void setTweetList(List<TweetLike> tweetList) {
		this.tweetList = tweetList;
	}
	
    public static class TweetLike extends Entity {
    	
        private static final long serialVersionUID = 1L;

        /**
         * Every field, ids and times included, is a string; JSON numbers are kept as their text,
         * so an id sent as 15 is stored as "15".
         */
        private String id;	//'点赞一贴ID号',
        private String tweetId;	//'所赞心情的微贴号',
        private String userId;	//'成员所属的用户ID号',
        private String memberId;	//'点赞成员ID号',
        private String memberName;	//'点赞成员名称',
        private String likeTime;	//'点赞时间',
        private String appClient;	//'点赞来源',

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTweetId() {
			return tweetId;
		}
		public void setTweetId(String tweetId) {
			this.tweetId = tweetId;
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
		public String getLikeTime() {
			return likeTime;
		}
		public void setLikeTime(String likeTime) {
			this.likeTime = likeTime;
		}
		public String getAppClient() {
			return appClient;
		}
		public void setAppClient(String appClient) {
			this.appClient = appClient;
		}
		
		public static TweetLike parse(String json) throws IOException,
	    AppException {
			// This instance is replaced by the map lookup, so the method returns null, not an
			// empty like, when "root" is missing.
			TweetLike tweet = new TweetLike();

			try {
				Gson gson = new Gson();
				// The map's value type is a single TweetLike, so any other top-level key holding a
				// non-object value makes Gson throw, which the catch turns into an AppException.
				HashMap<String, TweetLike> cr = gson.fromJson(
						json,
						new TypeToken<HashMap<String, TweetLike>>() {
						}.getType());
				tweet = cr.get("root");
			} catch (Exception e) {
				throw AppException.xml(e);
			}
			return tweet;
		}
		
    }
    
    public static TweetLikeList parse(String json) throws IOException,
    AppException {
    	TweetLikeList mTweetList = new TweetLikeList();

		try {
			Gson gson = new Gson();
			HashMap<String, List<TweetLike>> br = gson.fromJson(
					json,
					new TypeToken<HashMap<String, List<TweetLike>>>() {
					}.getType());
			// Stores the list as Gson built it; a missing "root" leaves tweetList null.
			mTweetList.setTweetList(br.get("root"));
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return mTweetList;
	}
    
}
