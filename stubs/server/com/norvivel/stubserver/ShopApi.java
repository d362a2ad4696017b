// Stand-in for the flycat API server, used by the tests and the start command: home data, merchants, menus, comments, favourites.
package com.norvivel.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvivel.stubserver.FlycatServer.Req;
import com.norvivel.stubserver.FlycatServer.Route;

import java.math.BigDecimal;
import java.util.*;

import static com.norvivel.stubserver.FlycatServer.*;

public class ShopApi {
	static void register(Map<String, Route> m) {
		m.put("index", ShopApi::index);
		m.put("merchants", ShopApi::merchants);
		m.put("getMerchant", ShopApi::merchant);
		m.put("getProducts", ShopApi::products);
		m.put("merchantComment", ShopApi::comments);
		m.put("merchantFav", ShopApi::fav);
		m.put("getMerchantFav", ShopApi::favs);
	}

	/** A copy holding only the given keys that are set. */
	static JSONObject pick(JSONObject o, String... keys) {
		JSONObject c = new JSONObject(true);
		for (String k : keys) if (o.get(k) != null) c.put(k, o.get(k));
		return c;
	}

	static String price(BigDecimal p) { return p.stripTrailingZeros().toPlainString(); }

	/** Builds a merchant of the city from its seed entry, with its menu from the seed's menu templates. */
	static void addMerchant(State s, String city, JSONObject e) {
		long id = e.getLongValue("id");
		JSONObject m = new JSONObject(true);
		m.put("id", id);
		m.put("name", e.getString("name"));
		m.put("category", e.getString("category"));
		m.put("subtype", e.getString("subtype"));
		m.put("region", e.getString("region"));
		m.put("address", e.getString("address") != null ? e.getString("address")
				: city + e.getString("aregion") + e.getString("region") + "路" + (id % 100 + 1) + "号");
		m.put("notice", e.getString("notice"));
		m.put("introduction", e.getString("introduction") != null ? e.getString("introduction")
				: e.getString("name") + "，" + e.getString("region") + "的" + e.getString("subtype") + "店，飞猫派送到家。");
		m.put("thumbnailImg", "/img/m" + id + ".png");
		m.put("start", e.getString("start") != null ? e.getString("start") : "09:00");
		m.put("end", e.getString("end") != null ? e.getString("end") : "21:30");
		m.put("score", e.getFloatValue("score"));
		m.put("orderNum", e.getIntValue("orderNum"));
		m.put("commentNum", 0);
		m.put("open", !Boolean.FALSE.equals(e.getBoolean("open")));
		m.put("_city", city);
		m.put("_aregion", e.getString("aregion"));
		m.put("_lat", e.getDoubleValue("lat"));
		m.put("_lng", e.getDoubleValue("lng"));
		m.put("_photos", e.containsKey("photos") ? e.getIntValue("photos") : 3);
		s.merchants.put(id, m);
		Map<String, List<JSONObject>> types = new LinkedHashMap<>();
		JSONObject menu = s.seed.getJSONObject("menus").getJSONObject(e.getString("menu"));
		int idx = 0;
		for (String type : menu.keySet()) {
			List<JSONObject> list = new ArrayList<>();
			for (Object o : menu.getJSONArray(type)) {
				JSONObject t = (JSONObject) o;
				long pid = id * 100 + ++idx;
				JSONArray items = t.getJSONArray("items");
				BigDecimal base = items != null ? items.getJSONObject(0).getBigDecimal("price") : t.getBigDecimal("price");
				JSONObject p = product(pid, t.getString("name"), base, t);
				p.put("sales", t.containsKey("sales") ? t.getIntValue("sales") : (int) (pid * 37 % 290));
				p.put("hasGroupx", items != null);
				if (items != null) {
					List<JSONObject> subs = new ArrayList<>();
					int j = 0;
					for (Object io : items) {
						JSONObject it = (JSONObject) io;
						JSONObject sub = product(pid * 10 + ++j, t.getString("name") + "(" + it.getString("gnamex") + ")", it.getBigDecimal("price"), t);
						sub.put("gnamex", it.getString("gnamex"));
						sub.put("thumbnailImg", p.getString("thumbnailImg"));
						subs.add(sub);
						s.products.put(sub.getLong("id"), sub);
						s.productMerchant.put(sub.getLong("id"), id);
						if (sub.getBigDecimal("price").compareTo(p.getBigDecimal("price")) < 0) p.put("price", sub.getBigDecimal("price"));
					}
					p.put("items", subs);
					p.put("pricex", price(p.getBigDecimal("price")) + "起");
				}
				list.add(p);
				s.products.put(pid, p);
				s.productMerchant.put(pid, id);
			}
			types.put(type, list);
		}
		s.menus.put(id, types);
	}

	private static JSONObject product(long id, String name, BigDecimal price, JSONObject t) {
		JSONObject p = new JSONObject(true);
		p.put("id", id);
		p.put("name", name);
		p.put("price", price);
		p.put("pricex", price(price));
		p.put("thumbnailImg", "/img/p" + id + ".png");
		p.put("noDeliverFee", Boolean.TRUE.equals(t.getBoolean("noDeliverFee")));
		return p;
	}

	/** Adds a comment (newest first); a comment sent by a user also re-rates the merchant. */
	static JSONObject addComment(State s, long mid, String username, float score, String content, long time, boolean rerate) {
		JSONObject c = new JSONObject(true);
		c.put("mid", mid);
		c.put("username", username);
		c.put("score", score);
		c.put("content", content);
		c.put("creatTime", time);
		List<JSONObject> list = s.comments.computeIfAbsent(mid, k -> new ArrayList<>());
		int at = 0;
		while (at < list.size() && list.get(at).getLongValue("creatTime") > time) at++;
		list.add(at, c);
		JSONObject m = s.merchants.get(mid);
		m.put("commentNum", list.size());
		if (rerate) {
			double sum = 0;
			for (JSONObject x : list) sum += x.getFloatValue("score");
			m.put("score", Math.round(sum / list.size() * 10) / 10f);
		}
		return c;
	}

	static Object index(Req r) {
		if (r.s.failIndex != null) return fail(r.s.failIndex);
		String city = r.str("city", "贵阳市");
		JSONObject c = r.s.cities.getJSONObject(city);
		JSONObject o = ok();
		o.put("province", r.str("province", c == null ? null : c.getString("province")));
		o.put("city", city);
		o.put("pageBanners", page(news(r.s.seedArray("news"), city), 1, 10));
		o.put("pageHots", page(news(r.s.seedArray("hots"), city), 1, 20));
		JSONObject regions = r.s.seed.getJSONObject("regions").getJSONObject(city);
		o.put("regions", regions == null ? new JSONObject() : regions);
		o.put("categories", r.s.seed.getJSONObject("categories"));
		return o;
	}

	private static List<JSONObject> news(JSONArray all, String city) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : all) {
			JSONObject n = (JSONObject) o;
			if (n.getString("city") == null || n.getString("city").equals(city))
				l.add(pick(n, "id", "title", "subTitle", "imagePath", "type", "busiType", "busiCode"));
		}
		return l;
	}

	static Object merchants(Req r) {
		String city = r.str("filter_EQS_city"), cat = r.str("filter_EQS_category"), region = r.str("filter_EQS_region"),
				aregion = r.str("filter_EQS_aregion"), sub = r.str("filter_EQS_subtype"), key = r.str("filter_LIKES_name");
		Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : r.s.merchants.values()) {
			if ((city == null || city.equals(m.getString("_city"))) && (cat == null || cat.equals(m.getString("category")))
					&& (region == null || region.equals(m.getString("region"))) && (aregion == null || aregion.equals(m.getString("_aregion")))
					&& (sub == null || sub.equals(m.getString("subtype"))) && (key == null || m.getString("name").contains(key)))
				l.add(m);
		}
		String by = r.str("mpage.orderBy");
		Comparator<JSONObject> cmp;
		if ("sales".equals(by)) cmp = Comparator.comparingInt(m -> m.getIntValue("orderNum"));
		else if ("score".equals(by)) cmp = Comparator.comparingDouble(m -> m.getDoubleValue("score"));
		else cmp = null;
		if (cmp != null) l.sort("asc".equals(r.str("mpage.order")) ? cmp : cmp.reversed());
		else {
			Comparator<JSONObject> open = Comparator.comparing(m -> !m.getBooleanValue("open"));
			l.sort(lat == null || lng == null ? open : open.thenComparingDouble(m -> OrderApi.km(lat, lng, m)));
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : l) out.add(pub(m));
		return r.page(out, "mpage");
	}

	static Object merchant(Req r) {
		JSONObject m = r.s.merchants.get(r.lng("id"));
		return m == null ? fail("商户不存在") : pub(m);
	}

	static Object products(Req r) {
		Map<String, List<JSONObject>> menu = r.s.menus.get(r.lng("id"));
		if (menu == null) return fail("商户不存在");
		JSONObject o = ok();
		o.put("map", menu);
		return o;
	}

	static Object comments(Req r) {
		Long mid = r.lng("mid") != null ? r.lng("mid") : r.lng("filter_EQL_mid");
		JSONObject m = mid == null ? null : r.s.merchants.get(mid);
		if (m == null) return fail("商户不存在");
		JSONObject o = ok();
		o.put("cpage", r.page(r.s.comments.getOrDefault(mid, new ArrayList<>()), "mcpage"));
		Set<Long> f = r.lng("uid") == null ? null : r.s.favs.get(r.lng("uid"));
		o.put("favorit", f != null && f.contains(mid));
		List<String> imgs = new ArrayList<>();
		for (int i = 1; i <= m.getIntValue("_photos"); i++) imgs.add("/img/m" + mid + "_" + i + ".png");
		o.put("merchantImgs", imgs);
		return o;
	}

	static Object fav(Req r) {
		JSONObject u = r.user("uid");
		if (u == null) return fail("请先登录");
		Long mid = r.lng("mid");
		if (mid == null || !r.s.merchants.containsKey(mid)) return fail("商户不存在");
		Set<Long> f = r.s.favs.computeIfAbsent(u.getLong("id"), k -> new LinkedHashSet<>());
		if ("true".equals(r.str("delFav"))) f.remove(mid);
		else f.add(mid);
		return ok();
	}

	static Object favs(Req r) {
		JSONObject u = r.user("uid");
		List<JSONObject> l = new ArrayList<>();
		if (u != null)
			for (Long mid : r.s.favs.getOrDefault(u.getLong("id"), new LinkedHashSet<>())) l.add(pub(r.s.merchants.get(mid)));
		Collections.reverse(l);
		return l;
	}
}
