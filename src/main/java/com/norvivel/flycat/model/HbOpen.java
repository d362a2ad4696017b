/*
 * Response type for the city red-packet switch: parseTyped turns a JSON string into this Result
 * subclass, which keeps the open flag as text.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

/**
 * 城市红包开关
 */
public class HbOpen extends Result {

	private static final long serialVersionUID = 1L;

	private String open;// "true"/"false"

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	/**
	 * Fastjson fills fields through the setters; when the key is absent, open stays null rather
	 * than "false".
	 */
	public static HbOpen parseTyped(String input) throws IOException {
		return JSON.parseObject(input, HbOpen.class);
	}

}
