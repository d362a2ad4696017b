/*
 * Plain bean for a merchant or service review, holding the reviewer's uid, username and token
 * together with the merchant and order ids, two ratings, the text and the creation time.
 */
package com.norvivel.flycat.model;

import java.util.Date;

/**
 * 商家评论 / 服务评价
 */
public class Mcomment extends Base {

	private static final long serialVersionUID = 1L;

	private Long uid;

	private String username;

	private String token;

	private Long mid;// 商家ID

	private Long orderId;

	/**
	 * Primitive like score1, so an unset rating reads as 0 rather than null.
	 */
	private float score;// 评分(商家总体 / 送货速度)

	private float score1;// 配送人员服务评分

	private String content;

	private Date creatTime;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Long getMid() {
		return mid;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getScore1() {
		return score1;
	}

	public void setScore1(float score1) {
		this.score1 = score1;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}

}
