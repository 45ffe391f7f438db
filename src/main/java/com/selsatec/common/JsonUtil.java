/*
 * Reads values out of JSON text with org.json. It can flatten one named object into string
 * properties, or turn one named array into a list of maps in which nested objects become nested
 * maps. Each call parses the whole text again.
 */
package com.selsatec.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON解析工具
 */
public class JsonUtil {

	/**
	 * 取json中key对象的各属性，值为文本；没有该对象时返回null
	 */
	public static Map<String, String> getObjProperties(String key, String json) throws JSONException {
		// Malformed JSON throws JSONException. A missing key or a non-object value gives null
		// through optJSONObject.
		JSONObject obj = new JSONObject(json).optJSONObject(key);
		if (obj == null)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> it = obj.keys(); it.hasNext();) {
			String name = it.next();
			map.put(name, obj.isNull(name) ? null : obj.getString(name));
		}
		return map;
	}

	/**
	 * 取json中key数组，每个对象转为Map（嵌套对象同样转为Map）
	 */
	public static List<Map<String, Object>> getListMap(String key, String json) throws JSONException {
		JSONArray array = new JSONObject(json).optJSONArray(key);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// A missing or non-array key leaves the list empty. A non-object element makes
		// getJSONObject throw.
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(toMap(array.getJSONObject(i)));
		return list;
	}

	private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> it = obj.keys(); it.hasNext();) {
			String name = it.next();
			Object value = obj.get(name);
			// Only objects recurse. Arrays stay JSONArray, and JSONObject.NULL becomes a Java
			// null.
			map.put(name, value instanceof JSONObject ? toMap((JSONObject) value)
					: value == JSONObject.NULL ? null : value);
		}
		return map;
	}
}
