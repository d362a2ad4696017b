/*
 * Holds the home screen's data: banner and hot-item pages of News.New, the current province and
 * city, and region and category maps whose entries are each a key with a list of strings. getNews
 * and getHots flatten a page into a new list, and return an empty one if that page is null. Both
 * are marked not to serialize, so they stay out of JSON output.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Maps;
import com.norvivel.flycat.model.News.New;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class RespIndex extends Result implements Serializable {

	private static final long serialVersionUID = 7519251063842565584L;
	
	private Page<New> pageBanners;//banner
	
	private Page<New> pageHots;//热卖新鲜事
	
	private String province ;
	
	private String city ;
	
	/**
	 * The LinkedHashMap keeps its entries in insertion order. It starts empty, so getRegions
	 * returns a non-null map unless setRegions is given null.
	 */
	private LinkedHashMap<String, List<String>> regions =  Maps.newLinkedHashMap();//地区列表

	private LinkedHashMap<String, List<String>> categories =  Maps.newLinkedHashMap();//类型列表

	public RespIndex() {
		super();
	}

	public RespIndex(String result, String reason) {
		super(result, reason);
	}

	public Page<New> getPageBanners() {
		return pageBanners;
	}

	public void setPageBanners(Page<New> pageBanners) {
		this.pageBanners = pageBanners;
	}

	public Page<New> getPageHots() {
		return pageHots;
	}

	public void setPageHots(Page<New> pageHots) {
		this.pageHots = pageHots;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public LinkedHashMap<String, List<String>> getRegions() {
		return regions;
	}

	public void setRegions(LinkedHashMap<String, List<String>> regions) {
		this.regions = regions;
	}
	

	public LinkedHashMap<String, List<String>> getCategories() {
		return categories;
	}

	/**
	 * Returns null when categories is empty, not an empty map. Otherwise it copies each key into a
	 * new LinkedHashMap in the same order. The value lists are the same list objects, not copies,
	 * so a change to one shows in both maps.
	 */
	public LinkedHashMap<String, List<String>> getCategoriesX() {
		LinkedHashMap<String, List<String>> map=null;
		if (!categories.isEmpty()) {
			map = Maps.newLinkedHashMap();
			Set<String> keySet = categories.keySet();
			for (String k : keySet) {
				map.put(k, categories.get(k));
			}
		}
		return map;
	}
	
	public void setCategories(
			LinkedHashMap<String, List<String>> categories) {
		this.categories = categories;
	}

	@JSONField(serialize = false)
	public List<New> getNews() {
		List<New> list = Lists.newArrayList();
		if (this.getPageBanners() != null) {
			list.addAll(this.getPageBanners().getResult());
		}
		return list;
	}
	
	@JSONField(serialize = false)
	public List<New> getHots() {
		List<New> list = Lists.newArrayList();
		if (this.getPageHots() != null) {
			list.addAll(this.getPageHots().getResult());
		}
		return list;
	}

	@Override
	public String toString() {
		// The categories map is not printed here.
		return "RespIndex [pageBanners=" + pageBanners + ", pageHots="
				+ pageHots + ", province=" + province + ", city=" + city
				+ ", regions=" + regions + "]";
	}

	
}
