/*
 * Per-merchant summary row inside Order.simpleMerchant. It gives the order list a merchant's id
 * and title, one productNames string, and that merchant's amount and item count, without loading
 * full Merchant and Product objects.
 */
package com.norvivel.flycat.model;

import java.math.BigDecimal;

/**
 * 订单列表中的商家摘要
 */
public class OrderSimpMerchant extends Base {

	private static final long serialVersionUID = 1L;

	private Long id;// 商家ID

	private String merchantTitle;// 商家名

	private String productNames;// 商品名称

	private BigDecimal merchantPrice;// 该商家金额

	/**
	 * Primitive, so a missing count reads as 0.
	 */
	private int merchantQuantity;// 该商家商品数

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMerchantTitle() {
		return merchantTitle;
	}

	public void setMerchantTitle(String merchantTitle) {
		this.merchantTitle = merchantTitle;
	}

	public String getProductNames() {
		return productNames;
	}

	public void setProductNames(String productNames) {
		this.productNames = productNames;
	}

	public BigDecimal getMerchantPrice() {
		return merchantPrice;
	}

	public void setMerchantPrice(BigDecimal merchantPrice) {
		this.merchantPrice = merchantPrice;
	}

	public int getMerchantQuantity() {
		return merchantQuantity;
	}

	public void setMerchantQuantity(int merchantQuantity) {
		this.merchantQuantity = merchantQuantity;
	}

}
