/*
 * Holds nonce_str and prepay_id with JavaBean accessors. The fixed serialVersionUID means Java
 * serialization does not derive the version from the class shape.
 */
package com.norvivel.flycat.wxapi;

import java.io.Serializable;

/**
 * 微信统一下单返回数据
 */
public class WeixinReturn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nonce_str;// 随机串

	private String prepay_id;// 预支付ID

	public String getNonce_str() {
		return nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

}
