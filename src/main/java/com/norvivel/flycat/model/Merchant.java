/*
 * Merchant record used both for browsing (name, category, hours, score, sales, comment count) and
 * for checkout, where listItems holds the products the user picked and cost their total. parse
 * builds one from JSON through fastjson and the setters below, and isGift derives the gift-shop
 * case from category alone.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 商家
 */
public class Merchant extends Base {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private String category;// 分类 如 美食、礼品

	private String subtype;// 子类型

	private String region;// 区域

	private String address;

	private String notice;// 公告

	private String introduction;// 简介

	private String thumbnailImg;// 图标(相对路径)

	private String start;// 营业开始时间

	private String end;// 营业结束时间

	private float score;// 评分

	private int orderNum;// 月销量

	private int commentNum;// 评论数

	private BigDecimal cost;// 合计

	/**
	 * Primitive flags, like commented below: when missing from the JSON they read as false.
	 */
	private boolean open;// 是否营业中

	private boolean commented;// 是否已评价

	/**
	 * Null until set; nothing in this class creates an empty list.
	 */
	private ArrayList<Product> listItems;// 选中的商品

	public Merchant() {
	}

	/**
	 * Minimal constructor that sets only identity and category; every other field keeps its
	 * default of null, 0 or false.
	 */
	public Merchant(Long id, String name, String category) {
		this.id = id;
		this.name = name;
		this.category = category;
	}

	/**
	 * Fastjson matches JSON keys to the setters; keys with no setter are ignored and missing keys
	 * leave the defaults.
	 */
	public static Merchant parse(String input) {
		return JSON.parseObject(input, Merchant.class);
	}

	/**
	 * 礼品类商家
	 */
	public boolean isGift() {
		// The literal is the receiver of equals, so a null category yields false instead of
		// throwing, and any other category such as "美食" is also false.
		return "礼品".equals(category);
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getThumbnailImg() {
		return thumbnailImg;
	}

	public void setThumbnailImg(String thumbnailImg) {
		this.thumbnailImg = thumbnailImg;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public BigDecimal getCost() {
		return cost;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}

	public ArrayList<Product> getListItems() {
		return listItems;
	}

	public void setListItems(ArrayList<Product> listItems) {
		this.listItems = listItems;
	}

}
