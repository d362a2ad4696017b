/*
 * Maps a merchant comments response. It holds a page of Mcomment, a favourite flag and a list of
 * merchant image strings. Every field starts non-null or false, so a response that leaves them out
 * still gives an empty page, false and an empty list. parse returns the object built by
 * parseTyped, which binds the JSON with fastjson.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.Lists;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商家评论信息
 */
@SuppressWarnings("serial")
public class RespMerchantComments extends Result implements Serializable {

	private static final long serialVersionUID = 612342379758506934L;
	
	private Page<Mcomment> cpage =new Page<Mcomment>();
	
	private boolean isFavorit = false;// 是否收藏
	
	private ArrayList<String> merchantImgs = Lists.newArrayList();// 商家图片

	public static Result parse(String input) throws IOException {
		return parseTyped(input);
	}
	
	public RespMerchantComments() {
		
	}
	
	/**
	 * merchantImgs keeps its empty-list default here.
	 */
	public RespMerchantComments(Page<Mcomment> cpage,boolean isFavorit
			) {
		this.cpage=cpage;
		this.isFavorit=isFavorit;
	}
	
	public ArrayList<String> getMerchantImgs() {
		return merchantImgs;
	}

	public void setMerchantImgs(ArrayList<String> merchantImgs) {
		this.merchantImgs = merchantImgs;
	}
	
	public Page<Mcomment> getCpage() {
		return cpage;
	}
	public void setCpage(Page<Mcomment> cpage) {
		this.cpage = cpage;
	}

	/**
	 * The getter and setter drop the "is" prefix of the field name, so the bean property is named
	 * favorit.
	 */
	public boolean isFavorit() {
		return isFavorit;
	}

	public void setFavorit(boolean isFavorit) {
		this.isFavorit = isFavorit;
	}

	public static RespMerchantComments parseTyped(String input) throws IOException {
		return JSON.parseObject(input, RespMerchantComments.class);
	}

	
}
