/*
 * Response for reordering a past order: whether the merchant is open, the Merchant itself and the
 * products of the original order, all filled by fastjson in parse.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.List;

/**
 * 再来一单
 */
public class TryAgainOrder extends Result {

	private static final long serialVersionUID = 1L;

	/**
	 * A text flag, unlike the boolean Merchant.open, and null when the key is missing.
	 */
	private String open;// 商家是否营业

	private Merchant merchant;

	private List<Product> merchantList;// 原订单商品

	public static TryAgainOrder parse(String input) throws IOException {
		return JSON.parseObject(input, TryAgainOrder.class);
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public List<Product> getMerchantList() {
		return merchantList;
	}

	public void setMerchantList(List<Product> merchantList) {
		this.merchantList = merchantList;
	}

}
