/*
 * Holds a user's current and total points, plus a result string, all as Strings. parse reads the
 * JSON into a map and turns pointcur and pointtotal into text by string concatenation. Other keys
 * leave the object unchanged.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Map;

/**
 * 用户积分
 * 
 *
 */
public class UserPoint extends Base {

	private String pointcur;// 当前积分
	
	private String pointtotal;// 累计积分

	private String result;// 返回状态
	
	public UserPoint() {

	}

	public UserPoint(String pointcur, String pointtotal, String result) {
		this.pointcur = pointcur;
		this.pointtotal = pointtotal;
		this.result = result;
	}

	public String getPointcur() {
		return pointcur;
	}

	public void setPointcur(String pointcur) {
		this.pointcur = pointcur;
	}

	public String getPointtotal() {
		return pointtotal;
	}

	public void setPointtotal(String pointtotal) {
		this.pointtotal = pointtotal;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public static UserPoint parse(String input) throws IOException {
		UserPoint r = new UserPoint();
		Map<String, Long> res = JSON.parseObject(input, Map.class);
		for (String key : res.keySet()) {
			if ("result".equals(key)) {
			} else if ("pointcur".equals(key)) {
				// Concatenating with "" turns the number into text, so {"pointcur":12} gives "12".
				// A key that is present with a null value gives the text "null". A missing key
				// leaves the field null.
				r.setPointcur(res.get(key)+"");
			} else if ("pointtotal".equals(key)) {
				r.setPointtotal(res.get(key)+"");
			}
		}
		return r;
	}

	
}
