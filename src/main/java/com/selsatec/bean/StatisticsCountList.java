/*
 * Turns a JSON reply into a list of per-member reading statistics. parse hands the text to Gson,
 * which fills StatisticsCount objects field by field, and stores the array found under the
 * top-level key "root" as the list. Each entry holds one member's identity plus finished and
 * in-progress book totals over several periods, all kept as strings. Any parsing failure reaches
 * the caller as an AppException built by AppException.xml.
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatisticsCountList extends Entity {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list, but parse replaces it with whatever "root" holds, so it becomes
     * null when that key is absent.
     */
    private List<StatisticsCount> sList = new ArrayList<StatisticsCount>();
    
    public static class StatisticsCount extends Entity {

        private static final long serialVersionUID = 1L;
        
        /**
         * Gson matches JSON keys to these field names exactly, so an entry such as
         * {"memberId":"7","readAllCount":12} sets memberId to "7" and readAllCount to "12".
         * Unknown keys are ignored and missing ones stay null.
         */
        private String uid;	//'用户ID',
        private String memberId;	//'用户的成员ID',
        private String memberName;	//'成员名称',
        private String readAllCount;	//'阅读总数',
        private String readWeekCount;	//'本周读完',
        private String readingWeekCount;	//'本周在读',
        private String readMonthCount;	//'上月读完',
        private String readingMonthCount;	//'上月在读',
        private String readYearCount;	//'去年读完',
        private String readingYearCount;	//'去年在读',
        private String memberPhoto;

		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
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
		public String getReadWeekCount() {
			return readWeekCount;
		}
		public void setReadWeekCount(String readWeekCount) {
			this.readWeekCount = readWeekCount;
		}
		public String getReadingWeekCount() {
			return readingWeekCount;
		}
		public void setReadingWeekCount(String readingWeekCount) {
			this.readingWeekCount = readingWeekCount;
		}
		public String getReadMonthCount() {
			return readMonthCount;
		}
		public void setReadMonthCount(String readMonthCount) {
			this.readMonthCount = readMonthCount;
		}
		public String getReadingMonthCount() {
			return readingMonthCount;
		}
		public void setReadingMonthCount(String readingMonthCount) {
			this.readingMonthCount = readingMonthCount;
		}
		public String getReadYearCount() {
			return readYearCount;
		}
		public void setReadYearCount(String readYearCount) {
			this.readYearCount = readYearCount;
		}
		public String getReadingYearCount() {
			return readingYearCount;
		}
		public void setReadingYearCount(String readingYearCount) {
			this.readingYearCount = readingYearCount;
		}
		public String getMemberPhoto() {
			return memberPhoto;
		}
		public void setMemberPhoto(String memberPhoto) {
			this.memberPhoto = memberPhoto;
		}
		public String getReadAllCount() {
			return readAllCount;
		}
		public void setReadAllCount(String readAllCount) {
			this.readAllCount = readAllCount;
		}
    }
	public List<StatisticsCount> getsList() {
		return sList;
	}
	public void setsList(List<StatisticsCount> sList) {
		this.sList = sList;
	}
	
	public static StatisticsCountList parse(String json) throws IOException,
    AppException {
    	StatisticsCountList mStatisticsBookStatusCountList = new StatisticsCountList();

		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic map type that erasure would
			// otherwise drop. Every top-level value must be an array of entries, so a reply like
			// {"root":[...],"total":3} fails here and is wrapped below.
			HashMap<String, List<StatisticsCount>> br = gson.fromJson(
					json,
					new TypeToken<HashMap<String, List<StatisticsCount>>>() {
					}.getType());
			mStatisticsBookStatusCountList.setsList(br.get("root"));
		} catch (Exception e) {
			// Also catches the NullPointerException raised when Gson returns null for empty input,
			// so callers see one exception type.
			throw AppException.xml(e);
		}
		return mStatisticsBookStatusCountList;
	}
    
}
