/*
 * Holds products grouped by a string type key, and builds ordered ProductGroup lists from them.
 * getTypes logs the keys and copies them into a list. It sorts them by String.compareTo, then
 * filters out the ones StrUtil finds blank. getGroups builds one ProductGroup per remaining key,
 * in that order.
 */
package com.norvivel.flycat.model;

import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.core.util.Predicate;
import com.norvivel.core.util.StrUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RespProduct extends Result implements Serializable {

	private static final long serialVersionUID = 7519251063842565584L;
	
	private Map<String, List<Product>> map = Maps.newLinkedHashMap();

	private List<ProductGroup> groups = Lists.newArrayList();
	
	public RespProduct() {
		super();
	}
	
	public RespProduct( Map<String, List<Product>> map) {
		super();
		this.map = map;
	}

	public Map<String, List<Product>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<Product>> map) {
		this.map = map;
	}

	public List<ProductGroup> getGroups() {
		// A fresh list is built on every call, so the result follows the current map, and any
		// earlier list held by a caller is left as it was.
		groups = Lists.newArrayList();
		List<String> types = getTypes();
		for (String s : types) {
			this.groups.add(new ProductGroup(s, map.get(s)));
		}
		return groups;
	}
	
	public List<String> getTypes() {
		Logger.i(map.keySet().toString());
		// For example, keys "b", "a" and " " sort to " ", "a", "b". The filter then keeps "a" and
		// "b".
		List<String> list = Lists.newLinkedList(map.keySet());
		Collections.sort(list, new Comparator<String>() {
			public int compare(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});
		// 去掉空白类型
		CollectionUtils.filter(list, new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				String s = (String) object;
				return StrUtil.isNotBlank(s);
			}
		});
		return list;
	}
}
