/*
 * Holds one merchant's group of shopping-cart entries: the merchant's id and object, its product
 * count and product list, and a total price kept as a String. It inherits the result, token,
 * reason and attr fields from Result, so a cart response can carry status alongside the cart data.
 * The fields start null.
 */
package com.norvivel.flycat.model;

import java.util.List;

/**
 * 购物车
 */
public class CartItem extends Result {

	private static final long serialVersionUID = -4241469437632553865L;
	
	private Long memberId;// 商家ID

	private Merchant merchant;// 商家
	
	private Integer quantity;// 当前商家购车商品总数

	private List<Product> productxList;// 商品列表

	private String totalPrice;// 总价

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public List<Product> getProductxList() {
		return productxList;
	}

	public void setProductxList(List<Product> productxList) {
		this.productxList = productxList;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	
}
