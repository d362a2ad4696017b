package com.norvivel.core.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

	/**
	 * 取得json里的子对象
	 * 
	 * @param json
	 *            json
	 * @param path
	 *            路径，支持多层，使用">"连接,如page>results>0
	 */
	public static JSONObject getJSONObject(JSONObject json, String path)
			throws JSONException {
		// Each segment is trimmed and read as an object key, so "page > results" is the same as
		// "page>results".
		String[] paths = path.split(">");
		JSONObject result = json;
		for (String p : paths) {
			result = result.getJSONObject(p.trim());
		}
		return result;
	}
}
