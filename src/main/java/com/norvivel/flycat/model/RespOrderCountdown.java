/*
 * Response carrying an order's remaining payment time in seconds and its current status, filled
 * from JSON by parseTyped.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

/**
 * 订单支付倒计时
 */
public class RespOrderCountdown extends Result {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so a response without this key reads as 0 seconds.
	 */
	private int countdown;// 剩余秒数

	private String status;// 订单状态

	public static RespOrderCountdown parseTyped(String input) throws IOException {
		return JSON.parseObject(input, RespOrderCountdown.class);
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
