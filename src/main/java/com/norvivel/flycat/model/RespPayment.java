/*
 * Maps a payment response: a payment number, whether the deposit alone paid the whole amount, and
 * the WeixinReturn data returned by the unified order call. parse returns the object built by
 * parseTyped, which binds the JSON with fastjson. When absent from the input, allDeposit reads
 * false and the other two fields read null.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;
import com.norvivel.flycat.wxapi.WeixinReturn;

import java.io.IOException;
import java.io.Serializable;

/**
 * 支付响应信息
 */
@SuppressWarnings("serial")
public class RespPayment extends Result implements Serializable {

	private static final long serialVersionUID = 612242379712323934L;
	
	
	/**
	 *  预付款单号
	 */
	private String paymentSn;
	
	/**
	 * 是否全部由余额支付
	 */
	private boolean allDeposit;
	
	/**
	 * 微信统一下单返回数据
	 */
	private WeixinReturn weixinUnified;

	public static Result parse(String input) throws IOException {
		return parseTyped(input);
	}
	
	public RespPayment(){
		
	}
	
	/**
	 * allDeposit stays false and weixinUnified stays null.
	 */
	public RespPayment(String paymentSn) {
		super();
		this.paymentSn = paymentSn;
	}

	public String getPaymentSn() {
		return paymentSn;
	}

	public void setPaymentSn(String paymentSn) {
		this.paymentSn = paymentSn;
	}

	public boolean isAllDeposit() {
		return allDeposit;
	}

	public void setAllDeposit(boolean allDeposit) {
		this.allDeposit = allDeposit;
	}
	
	public WeixinReturn getWeixinUnified() {
		return weixinUnified;
	}

	public void setWeixinUnified(WeixinReturn weixinUnified) {
		this.weixinUnified = weixinUnified;
	}

	public static RespPayment parseTyped(String input) throws IOException {
		return JSON.parseObject(input, RespPayment.class);
	}

	
}
