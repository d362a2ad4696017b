/*
 * Pairs a group title with its product list for sectioned display; only the constructor sets the
 * fields, and nothing here changes them afterwards.
 */
package com.norvivel.flycat.model;

import java.util.List;

/**
 * 商品分组（按类型）
 */
public class ProductGroup extends Base {

	private static final long serialVersionUID = 1L;

	private String title;// 分组名

	private List<Product> products;

	public ProductGroup(String title, List<Product> products) {
		this.title = title;
		this.products = products;
	}

	public String getTitle() {
		return title;
	}

	public List<Product> getProducts() {
		return products;
	}

}
