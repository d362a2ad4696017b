/*
 * Coupon bean: amount and the used and expired flags are strings, while the validity window uses
 * Date values.
 */
package com.norvivel.flycat.model;

import java.util.Date;

/**
 * 优惠券
 */
public class Vouchers extends Base {

	private static final long serialVersionUID = 1L;

	/**
	 * String id, unlike the Long ids of the other models.
	 */
	private String id;

	private String amount;// 金额

	private String username;// 适用范围

	private Date startDate;// 获得时间

	private Date endDate;// 过期时间

	/**
	 * Like expired, compared as text; null when the value is absent.
	 */
	private String use;// 是否已使用 "true"/"false"

	private String expired;// 是否已过期 "true"/"false"

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

}
