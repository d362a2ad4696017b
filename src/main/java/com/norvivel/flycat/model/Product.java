/*
 * Product bean used both for menu display and for cart lines. price is the numeric unit price and
 * pricex a separate display string; num, diyDesc and noDeliverFee record the buyer's choice. When
 * hasGroupx is true, items holds the specification variants, themselves Products named by gnamex,
 * so the type nests inside itself.
 */
package com.norvivel.flycat.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * 商品
 */
public class Product extends Base {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private BigDecimal price;// 单价

	private String pricex;// 显示用价格

	/**
	 * Boxed, so null means no quantity was set, which is distinct from 0.
	 */
	private Integer num;// 购买数量

	private String diyDesc;// 私人定制备注

	/**
	 * Boxed Boolean that may be null when the value is never set; unboxing it needs a null check
	 * first.
	 */
	private Boolean noDeliverFee;// 免运费

	private int sales;// 销量

	private String thumbnailImg;// 图片(相对路径)

	private boolean hasGroupx;// 是否有多个规格

	private String gnamex;// 规格名

	private List<Product> items;// 规格列表

	public Product() {
	}

	/**
	 * Cart-line constructor: price, thumbnail and specification fields stay unset.
	 */
	public Product(Long id, String name, Integer num, Boolean noDeliverFee) {
		this.id = id;
		this.name = name;
		this.num = num;
		this.noDeliverFee = noDeliverFee;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getPricex() {
		return pricex;
	}

	public void setPricex(String pricex) {
		this.pricex = pricex;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public String getDiyDesc() {
		return diyDesc;
	}

	public void setDiyDesc(String diyDesc) {
		this.diyDesc = diyDesc;
	}

	public Boolean getNoDeliverFee() {
		return noDeliverFee;
	}

	public void setNoDeliverFee(Boolean noDeliverFee) {
		this.noDeliverFee = noDeliverFee;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public String getThumbnailImg() {
		return thumbnailImg;
	}

	public void setThumbnailImg(String thumbnailImg) {
		this.thumbnailImg = thumbnailImg;
	}

	/**
	 * A get prefix on a boolean still forms the bean property hasGroupx, so the JSON key and the
	 * getter agree.
	 */
	public boolean getHasGroupx() {
		return hasGroupx;
	}

	public void setHasGroupx(boolean hasGroupx) {
		this.hasGroupx = hasGroupx;
	}

	public String getGnamex() {
		return gnamex;
	}

	public void setGnamex(String gnamex) {
		this.gnamex = gnamex;
	}

	public List<Product> getItems() {
		return items;
	}

	public void setItems(List<Product> items) {
		this.items = items;
	}

}
