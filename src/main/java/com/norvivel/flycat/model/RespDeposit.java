/*
 * Maps a JSON response holding a deposit amount onto a Result subclass, with status fields
 * inherited from Result. parse returns the object built by parseTyped, which binds the whole input
 * with fastjson. Using BigDecimal keeps the amount exact.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 信息
 */
@SuppressWarnings("serial")
public class RespDeposit extends Result implements Serializable {

	private static final long serialVersionUID = 612342379712323934L;

	private BigDecimal deposit;

	/**
	 * This static parse hides Result.parse, so the typed path is taken only when called through
	 * this class.
	 */
	public static Result parse(String input) throws IOException {
		return parseTyped(input);
	}
	
	public RespDeposit() {

	}
	
	public RespDeposit(BigDecimal deposit) {
		super();
		this.deposit = deposit;
	}

	public BigDecimal getDeposit() {
		return deposit;
	}

	public void setDeposit(BigDecimal deposit) {
		this.deposit = deposit;
	}
	
	public static RespDeposit parseTyped(String input) throws IOException {
		return JSON.parseObject(input, RespDeposit.class);
	}
}
