/*
 * Base response type carrying a status string, a token, a reason and a map of extra attributes.
 * OK() is true only when the status is exactly "success". That is the default, so an object built
 * without a status counts as successful. Several subclasses declare their own static parse that
 * returns a typed object through parseTyped.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 返回体
 */
public class Result extends Base {

	private static final long serialVersionUID = 1L;
	
	private String result = "success";//默认success

	private String token;

	private Map<String, String> attr = new HashMap<>();//返回属性
	
	private String reason;


	public Result() {
	}

	public Result(String result) {
		this.result = result;
	}

	public Result(String result, String reason) {
		this.result = result;
		this.reason = reason;
	}

	public boolean OK() {
		return "success".equals(this.result);
	}

	/**
	 * Routes the keys "result", "reason" and "token" to their fields, and puts every other key
	 * into a new attr map that replaces the old one. For example,
	 * {"result":"fail","reason":"x","id":"5"} gives result "fail", reason "x" and attr {id=5}. If
	 * the input has no result key, result stays "success".
	 */
	public static Result parse(String input) throws IOException {
		Result r = new Result();
		Map<String, String> tmp = new HashMap<>();
		Map<String, String> res = JSON.parseObject(input, Map.class);
		for (String key : res.keySet()) {
			if ("result".equals(key)) {
				r.setResult(res.get(key));
				continue;
			}
			if ("reason".equals(key)) {
				r.setReason(res.get(key));
				continue;
			}
			if ("token".equals(key)) {
				r.setToken(res.get(key));
				continue;
			}
			tmp.put(key, res.get(key));
		}
		r.setAttr(tmp);
		return r;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Map<String, String> getAttr() {
		return attr;
	}

	public void setAttr(Map<String, String> attr) {
		this.attr = attr;
	}

	@Override
	public String toString() {
		return String.format("RESULT: result:%s,token:%s,reason:%s", result,
				token, reason);
	}

}
