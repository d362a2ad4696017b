package com.norvivel.core.util;

import com.alibaba.fastjson.JSONArray;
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
		// Each segment is trimmed, so "page > results" is the same as "page>results". A segment
		// whose value is an array takes the next segment as its index.
		String[] paths = path.split(">");
		JSONObject result = json;
		for (int i = 0; i < paths.length; i++) {
			if (result.get(paths[i].trim()) instanceof JSONArray && i + 1 < paths.length) {
				result = result.getJSONArray(paths[i].trim()).getJSONObject(Integer.parseInt(paths[++i].trim()));
			} else {
				result = result.getJSONObject(paths[i].trim());
			}
		}
		return result;
	}
}
