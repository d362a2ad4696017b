/*
 * Maps an order-confirmation response: a list of Receiver entries and a cost held as an Integer.
 * The receivers start as an empty list and the cost as 0, so a response that leaves them out reads
 * as no entries at no cost. parse returns the object built by parseTyped, which binds the JSON
 * with fastjson.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;
import com.norvivel.core.util.Lists;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * 确认订单响应信息
 */
@SuppressWarnings("serial")
public class RespOrderConfim extends Result implements Serializable {

	private static final long serialVersionUID = 612342379758123425L;
	
	private List<Receiver> receivers = Lists.newArrayList(); //地址列表
	
	private Integer cost= 0; //运费


	public static Result parse(String input) throws IOException {
		return parseTyped(input);
	}
	
	public RespOrderConfim() {
	}
	
	/**
	 * Replaces both defaults, so passing null here makes the matching getter return null.
	 */
	public RespOrderConfim(List<Receiver> receivers, Integer cost) {
		super();
		this.receivers = receivers;
		this.cost = cost;
	}

	public List<Receiver> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<Receiver> receivers) {
		this.receivers = receivers;
	}

	public Integer getCost() {
		return cost;
	}

	public void setCost(Integer cost) {
		this.cost = cost;
	}

	public static RespOrderConfim parseTyped(String input) throws IOException {
		return JSON.parseObject(input, RespOrderConfim.class);
	}

	@Override
	public String toString() {
		return "RespOrderConfim [receivers=" + receivers + ", cost=" + cost
				+ "]";
	}

}
