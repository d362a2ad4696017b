/*
 * Maps an order-submission response: the order id and number, the creation time, a countdown and a
 * status string. Status fields come from Result. parse returns the object built by parseTyped,
 * which binds the whole JSON input to this class with fastjson.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class RespOrderSubmit extends Result implements Serializable {

	/**
	 * This shares its value with RespDeposit. Each class has its own serialization stream, so the
	 * two do not clash.
	 */
	private static final long serialVersionUID = 612342379712323934L;
	
	/**
	 * 订单ID
	 */
	private Long orderId;
	
	/**
	 * 订单号
	 */
	private String orderSn;
	
	/**
	 * 生成时间
	 */
    private Date createTime;
	
	/**
	 * 倒计时
	 */
	private int countdown;
	
	/**
	 * 订单状况
	 */
	private String status;

	/**
	 * Declared to return Result so it matches Result.parse. parseTyped returns the typed object.
	 */
	public static Result parse(String input) throws IOException {
		return parseTyped(input);
	}
	
	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public static RespOrderSubmit parseTyped(String input) throws IOException {
		return JSON.parseObject(input, RespOrderSubmit.class);
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
