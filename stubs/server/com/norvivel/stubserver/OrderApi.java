// Stand-in for the flycat API server, used by the tests and the start command: cart, receivers, delivery fee, orders, ratings, errand orders.
package com.norvivel.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvivel.stubserver.FlycatServer.Req;
import com.norvivel.stubserver.FlycatServer.Route;

import java.math.BigDecimal;
import java.util.*;

import static com.norvivel.stubserver.FlycatServer.*;

public class OrderApi {
	static final String SUBMIT = "订单提交", CONFIRMED = "已确认", FINISHED = "已完成", CANCELLED = "订单取消";

	static void register(Map<String, Route> m) {
		m.put("addCart", OrderApi::addCart);
		m.put("getCart", r -> cartPage(r, r.user("uid")));
		m.put("delCart", OrderApi::delCart);
		m.put("getReceiver", OrderApi::receivers);
		m.put("mergeReceiver", OrderApi::mergeReceiver);
		m.put("delReceiver", OrderApi::delReceiver);
		m.put("getCostsAndReceivers", r -> costs(r, false));
		m.put("getCostsAndReceiversV2", r -> costs(r, true));
		m.put("submitOrder", OrderApi::submit);
		m.put("getOrders", OrderApi::orders);
		m.put("getOrdeCountdown", OrderApi::countdown);
		m.put("cancelOrder", OrderApi::cancel);
		m.put("copyOrde", OrderApi::copy);
		m.put("delOrder", OrderApi::delete);
		m.put("comment", OrderApi::rateMerchant);
		m.put("commentService", OrderApi::rateService);
	}

	/** Refusal of a request, with the reason the app shows. */
	static class Refuse extends RuntimeException { Refuse(String reason) { super(reason); } }

	// ---------------- cart ----------------

	static JSONObject line(State s, long pid, int num, String desc) {
		JSONObject p = s.products.get(pid);
		JSONObject l = ShopApi.pick(p, "id", "name", "price", "pricex", "thumbnailImg", "noDeliverFee", "gnamex");
		l.put("num", num);
		if (desc != null && !desc.trim().isEmpty()) l.put("diyDesc", desc);
		return l;
	}

	static BigDecimal sum(List<JSONObject> lines) {
		BigDecimal t = BigDecimal.ZERO;
		for (JSONObject l : lines) t = t.add(l.getBigDecimal("price").multiply(new BigDecimal(l.getIntValue("num"))));
		return t;
	}

	static JSONObject openMerchant(State s, Long mid) {
		JSONObject m = mid == null ? null : s.merchants.get(mid);
		if (m == null) throw new Refuse("商户不存在");
		if (!m.getBooleanValue("open")) throw new Refuse(m.getString("name") + "店铺休息中,不接收订单");
		return m;
	}

	/** The lines for the product entries {id, num, diyDesc} of a merchant, priced by the stand-in. */
	static List<JSONObject> lines(State s, long mid, JSONArray items) {
		List<JSONObject> l = new ArrayList<>();
		if (items != null)
			for (Object o : items) {
				JSONObject it = (JSONObject) o;
				Long pid = it.getLong("id");
				if (pid == null || !Long.valueOf(mid).equals(s.productMerchant.get(pid))) throw new Refuse("商品不存在: " + it.getString("name"));
				if (s.products.get(pid).getBooleanValue("hasGroupx")) throw new Refuse("请选择" + it.getString("name") + "的规格");
				if (it.getIntValue("num") > 0) l.add(line(s, pid, it.getIntValue("num"), it.getString("diyDesc")));
			}
		if (l.isEmpty()) throw new Refuse("请选择商品");
		return l;
	}

	static Object addCart(Req r) {
		JSONObject u = r.user("uid");
		if (u == null) return fail("请先登录");
		try {
			Long mid = r.lng("mid");
			openMerchant(r.s, mid);
			List<JSONObject> add = lines(r.s, mid, JSON.parseArray(r.str("pjson", "[]")));
			Map<Long, JSONObject> cart = r.s.carts.computeIfAbsent(u.getLong("id"), k -> new LinkedHashMap<>()).computeIfAbsent(mid, k -> new LinkedHashMap<>());
			for (JSONObject l : add) {
				JSONObject had = cart.get(l.getLong("id"));
				if (had != null) {
					l.put("num", l.getIntValue("num") + had.getIntValue("num"));
					if (l.get("diyDesc") == null && had.get("diyDesc") != null) l.put("diyDesc", had.get("diyDesc"));
				}
				cart.put(l.getLong("id"), l);
			}
			JSONObject o = ok();
			o.put("quantity", String.valueOf(cartCount(r.s, u)));
			return o;
		} catch (Refuse e) {
			return fail(e.getMessage());
		}
	}

	static int cartCount(State s, JSONObject u) {
		int n = 0;
		for (Map<Long, JSONObject> c : s.carts.getOrDefault(u.getLong("id"), new LinkedHashMap<>()).values())
			for (JSONObject l : c.values()) n += l.getIntValue("num");
		return n;
	}

	static Object cartPage(Req r, JSONObject u) {
		List<JSONObject> items = new ArrayList<>();
		if (u != null)
			for (Map.Entry<Long, LinkedHashMap<Long, JSONObject>> e : r.s.carts.getOrDefault(u.getLong("id"), new LinkedHashMap<>()).entrySet()) {
				if (e.getValue().isEmpty()) continue;
				List<JSONObject> lines = new ArrayList<>(e.getValue().values());
				JSONObject m = pub(r.s.merchants.get(e.getKey()));
				m.put("cost", sum(lines));
				JSONObject ci = new JSONObject(true);
				ci.put("memberId", e.getKey());
				ci.put("merchant", m);
				int q = 0;
				for (JSONObject l : lines) q += l.getIntValue("num");
				ci.put("quantity", q);
				ci.put("productxList", lines);
				ci.put("totalPrice", money(sum(lines)));
				items.add(ci);
			}
		return r.page(items, "cipage");
	}

	/** Removes the selected {merchant id: [product ids]} from the user's cart. */
	static void removeFromCart(State s, JSONObject u, String selectJson) {
		Map<Long, LinkedHashMap<Long, JSONObject>> cart = s.carts.get(u.getLong("id"));
		if (cart == null || selectJson == null) return;
		JSONObject sel = JSON.parseObject(selectJson);
		for (String mid : sel.keySet()) {
			Map<Long, JSONObject> c = cart.get(Long.valueOf(mid));
			if (c == null) continue;
			for (Object pid : sel.getJSONArray(mid)) c.remove(((Number) pid).longValue());
			if (c.isEmpty()) cart.remove(Long.valueOf(mid));
		}
	}

	static Object delCart(Req r) {
		JSONObject u = r.user("uid");
		if (u == null) return fail("请先登录");
		if (r.str("selectJson") == null) {
			r.s.carts.remove(u.getLong("id"));
			return ok();
		}
		removeFromCart(r.s, u, r.str("selectJson"));
		return cartPage(r, u);
	}

	// ---------------- receivers and fee ----------------

	static List<JSONObject> receiversOf(State s, long uid) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : s.receivers.values()) if (x.getLongValue("_uid") == uid) l.add(pub(x));
		return l;
	}

	/** Adds or updates (same id, same user) a receiver of the user. */
	static JSONObject saveReceiver(State s, JSONObject u, JSONObject in) {
		for (String k : new String[]{"name", "phone", "address"})
			if (in.getString(k) == null || in.getString(k).trim().isEmpty()) throw new Refuse("收货人姓名、电话和地址不能为空");
		Long id = in.getLong("id");
		JSONObject old = id == null ? null : s.receivers.get(id);
		if (old != null && old.getLongValue("_uid") != u.getLongValue("id")) throw new Refuse("地址不存在");
		JSONObject x = new JSONObject(true);
		x.put("id", id != null ? id : s.nextId());
		for (String k : new String[]{"name", "sex", "phone", "address"}) x.put(k, in.getString(k));
		x.put("latitude", in.getDoubleValue("latitude"));
		x.put("longitude", in.getDoubleValue("longitude"));
		x.put("_uid", u.getLong("id"));
		s.receivers.put(x.getLong("id"), x);
		return x;
	}

	static Object receivers(Req r) {
		JSONObject u = r.user("filter_EQL_member.id", "uid");
		return u == null ? new ArrayList<>() : r.page(receiversOf(r.s, u.getLongValue("id")), "rpage").get("result");
	}

	static Object mergeReceiver(Req r) {
		JSONObject u = r.user("uid");
		if (u == null) return fail("请先登录");
		try {
			JSONObject x = saveReceiver(r.s, u, JSON.parseObject(r.str("json", "{}")));
			JSONObject o = ok();
			o.put("id", x.getString("id"));
			return o;
		} catch (Refuse e) {
			return fail(e.getMessage());
		}
	}

	static Object delReceiver(Req r) {
		Long id = r.lng("rid");
		return id == null || r.s.receivers.remove(id) == null ? fail("地址不存在") : ok();
	}

	/** Great-circle distance in km from (lat, lng) to the merchant. */
	static double km(double lat, double lng, JSONObject m) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(m.getDoubleValue("_lat"));
		double dla = la2 - la1, dlo = Math.toRadians(m.getDoubleValue("_lng") - lng);
		double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * The delivery fee: the city's base fee within its radius, plus perKm for each further km to the farthest
	 * merchant; free when the goods reach the city's free amount or every product carries no fee.
	 */
	static int fee(State s, String city, Double lat, Double lng, Collection<JSONObject> ms, BigDecimal goods, boolean allNoFee) {
		JSONObject c = s.cities.getJSONObject(city);
		JSONObject rule = (c != null ? c : s.cities.getJSONObject("贵阳市")).getJSONObject("fee");
		if (allNoFee || (goods != null && goods.compareTo(rule.getBigDecimal("free")) >= 0)) return 0;
		double d = 0;
		if (lat != null && lng != null) for (JSONObject m : ms) d = Math.max(d, km(lat, lng, m));
		double extra = d > rule.getDoubleValue("km") ? Math.ceil(d - rule.getDoubleValue("km")) * rule.getDoubleValue("perKm") : 0;
		return (int) Math.ceil(rule.getDoubleValue("base") + extra);
	}

	static Object costs(Req r, boolean v2) {
		JSONObject u = r.user("filter_EQL_member.id", "uid");
		if (u == null) return fail("请先登录");
		List<JSONObject> recs = receiversOf(r.s, u.getLongValue("id"));
		List<JSONObject> ms = new ArrayList<>();
		BigDecimal goods = null;
		boolean noFee = true;
		Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		if (v2) {
			goods = BigDecimal.ZERO;
			for (Object o : JSON.parseArray(r.str("json", "[]"))) {
				JSONObject jm = (JSONObject) o;
				JSONObject m = r.s.merchants.get(jm.getLong("id"));
				if (m == null) return fail("商户不存在");
				ms.add(m);
				for (Object po : jm.getJSONArray("listItems")) {
					JSONObject p = r.s.products.get(((JSONObject) po).getLong("id"));
					if (p == null) return fail("商品不存在");
					noFee &= p.getBooleanValue("noDeliverFee");
					goods = goods.add(p.getBigDecimal("price").multiply(new BigDecimal(((JSONObject) po).getIntValue("num"))));
				}
			}
		} else {
			noFee = false;
			for (String id : r.str("merchantIds", "").split(",")) if (id.matches("\\d+") && r.s.merchants.containsKey(Long.valueOf(id))) ms.add(r.s.merchants.get(Long.valueOf(id)));
			if (!recs.isEmpty()) { lat = recs.get(0).getDouble("latitude"); lng = recs.get(0).getDouble("longitude"); }
		}
		String city = r.str("city", ms.isEmpty() ? "贵阳市" : ms.get(0).getString("_city"));
		JSONObject o = ok();
		o.put("receivers", recs);
		o.put("cost", ms.isEmpty() && v2 ? 0 : fee(r.s, city, lat, lng, ms, goods, noFee && !ms.isEmpty()));
		return o;
	}

	// ---------------- orders ----------------

	static int errandFee(String model, int n) {
		if (n == 0) return 0;
		return "普通".equals(model) ? 15 + 8 * (n - 1) : 25 + 10 * (n - 1);
	}

	static List<JSONObject> addresses(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		if (a != null)
			for (Object o : a) {
				JSONObject x = ShopApi.pick((JSONObject) o, "name", "phone", "address", "time");
				if (x.getString("address") != null && !x.getString("address").trim().isEmpty()) l.add(x);
			}
		return l;
	}

	/** A new order of the user from the Order JSON the app sends, priced by the stand-in. */
	static JSONObject newOrder(State s, JSONObject u, JSONObject in, long created) {
		JSONObject o = new JSONObject(true);
		long id = s.nextId();
		String type = in.getString("type");
		o.put("id", id);
		o.put("orderSn", String.format("%tY%<tm%<td", new Date(created)) + id);
		o.put("memberId", u.getLong("id"));
		o.put("type", type);
		o.put("status", SUBMIT);
		o.put("statusPro", "请在" + s.seed.getIntValue("payMinutes") + "分钟内完成支付");
		o.put("createTime", created);
		o.put("memo", in.getString("memo"));
		o.put("city", in.getString("city") != null ? in.getString("city") : "贵阳市");
		o.put("serviceCommented", false);
		if ("valuables".equals(type) || "other".equals(type)) {
			List<JSONObject> ship = addresses(in.getJSONArray("shippingAddress")), pick = addresses(in.getJSONArray("pickUpAddress"));
			if (pick.isEmpty()) throw new Refuse("您还没有选择取货地址");
			if (ship.isEmpty()) throw new Refuse("送货地址不能为空");
			if (ship.size() > 5) throw new Refuse("最多支持5个收货人");
			String model = in.getString("deliverModel") != null ? in.getString("deliverModel") : "普通";
			BigDecimal fee = new BigDecimal(errandFee(model, ship.size()));
			o.put("deliverModel", model);
			o.put("shippingAddress", ship);
			o.put("pickUpAddress", pick);
			o.put("shipName", pick.get(0).getString("name"));
			o.put("shipPhone", pick.get(0).getString("phone"));
			o.put("shipAddress", pick.get(0).getString("address"));
			o.put("merchants", new ArrayList<>());
			o.put("simpleMerchant", new ArrayList<>());
			o.put("productTotalPrice", BigDecimal.ZERO);
			o.put("productTotalQuantity", 0);
			o.put("deliveryFee", fee);
			o.put("totalAmount", fee);
		} else {
			for (String k : new String[]{"shipName", "shipPhone", "shipAddress"})
				if (in.getString(k) == null || in.getString(k).trim().isEmpty()) throw new Refuse("送货地址不能为空");
			JSONArray inMs = in.getJSONArray("merchants");
			if (inMs == null || inMs.isEmpty()) throw new Refuse("请选择商品");
			List<JSONObject> ms = new ArrayList<>(), simple = new ArrayList<>(), raw = new ArrayList<>();
			BigDecimal goods = BigDecimal.ZERO;
			int count = 0;
			boolean noFee = true;
			for (Object mo : inMs) {
				JSONObject jm = (JSONObject) mo;
				JSONObject m = openMerchant(s, jm.getLong("id"));
				List<JSONObject> lines = lines(s, m.getLongValue("id"), jm.getJSONArray("listItems"));
				BigDecimal cost = sum(lines);
				JSONObject om = ShopApi.pick(m, "id", "name", "category", "subtype", "thumbnailImg", "address", "start", "end", "score", "open");
				om.put("cost", cost);
				om.put("commented", false);
				om.put("listItems", lines);
				ms.add(om);
				raw.add(m);
				JSONObject sm = new JSONObject(true);
				StringBuilder names = new StringBuilder();
				int q = 0;
				for (JSONObject l : lines) {
					names.append(names.length() > 0 ? "、" : "").append(l.getString("name"));
					q += l.getIntValue("num");
					noFee &= l.getBooleanValue("noDeliverFee");
				}
				sm.put("id", m.getLong("id"));
				sm.put("merchantTitle", m.getString("name"));
				sm.put("productNames", names.toString());
				sm.put("merchantPrice", cost);
				sm.put("merchantQuantity", q);
				simple.add(sm);
				goods = goods.add(cost);
				count += lines.size();
			}
			Double lat = null, lng = null;
			for (JSONObject x : s.receivers.values())
				if (x.getLongValue("_uid") == u.getLongValue("id") && x.getString("address").equals(in.getString("shipAddress"))
						&& x.getString("phone").equals(in.getString("shipPhone"))) { lat = x.getDouble("latitude"); lng = x.getDouble("longitude"); break; }
			BigDecimal fee = new BigDecimal(fee(s, o.getString("city"), lat, lng, raw, goods, noFee));
			for (String k : new String[]{"shipName", "shipPhone", "shipSex", "shipAddress"}) o.put(k, in.getString(k));
			o.put("merchants", ms);
			o.put("simpleMerchant", simple);
			o.put("productTotalPrice", goods);
			o.put("productTotalQuantity", count);
			o.put("deliveryFee", fee);
			o.put("totalAmount", goods.add(fee));
		}
		o.put("_uid", u.getLong("id"));
		s.orders.put(id, o);
		return o;
	}

	/** A seed order: merchants/listItems as the app sends them, to the user's first receiver, placed minutesAgo, then set to status. */
	static void seedOrder(State s, JSONObject u, JSONObject so) {
		JSONObject in = so.clone();
		JSONObject rec = receiversOf(s, u.getLongValue("id")).get(0);
		in.put("shipName", rec.getString("name"));
		in.put("shipPhone", rec.getString("phone"));
		in.put("shipSex", rec.getString("sex"));
		in.put("shipAddress", rec.getString("address"));
		JSONObject o = newOrder(s, u, in, System.currentTimeMillis() - so.getLongValue("minutesAgo") * 60000L);
		o.put("status", so.getString("status"));
		o.put("statusPro", so.getString("statusPro"));
		if (CANCELLED.equals(so.getString("status"))) o.put("invalidMsg", "订单已取消");
		if (!SUBMIT.equals(so.getString("status")) && !CANCELLED.equals(so.getString("status"))) o.put("_payment", "线下支付");
	}

	/** Seconds left to pay the order (negative once the time is up). */
	public static long secondsLeft(State s, JSONObject o) {
		return s.seed.getIntValue("payMinutes") * 60L - (System.currentTimeMillis() - o.getLongValue("createTime")) / 1000;
	}

	/** An unpaid order whose time is up becomes cancelled. */
	static JSONObject expire(State s, JSONObject o) {
		if (o != null && SUBMIT.equals(o.getString("status")) && secondsLeft(s, o) < 0) {
			o.put("status", CANCELLED);
			o.put("invalidMsg", "支付超时，订单已取消");
		}
		return o;
	}

	static JSONObject order(Req r, String key) {
		Long id = r.lng(key);
		return id == null ? null : expire(r.s, r.s.orders.get(id));
	}

	static Object submit(Req r) {
		JSONObject in = JSON.parseObject(r.str("json", "{}"));
		JSONObject u = r.user("uid");
		if (u == null && in.getLong("memberId") != null) u = r.s.users.get(in.getLong("memberId"));
		if (u == null) return fail("请先登录");
		try {
			JSONObject o = newOrder(r.s, u, in, System.currentTimeMillis());
			removeFromCart(r.s, u, r.str("selectJson"));
			JSONObject res = ok();
			res.put("orderId", o.getLong("id"));
			res.put("orderSn", o.getString("orderSn"));
			res.put("createTime", o.getLong("createTime"));
			res.put("countdown", secondsLeft(r.s, o));
			res.put("status", o.getString("status"));
			return res;
		} catch (Refuse e) {
			return fail(e.getMessage());
		}
	}

	static Object orders(Req r) {
		JSONObject u = r.user("uid");
		List<JSONObject> l = new ArrayList<>();
		if (u != null)
			for (JSONObject o : r.s.orders.values()) if (o.getLongValue("_uid") == u.getLongValue("id")) l.add(0, pub(expire(r.s, o)));
		l.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
		return r.page(l, "opage");
	}

	static Object countdown(Req r) {
		JSONObject o = order(r, "id");
		if (o == null) return fail("订单不存在");
		JSONObject res = ok();
		res.put("countdown", SUBMIT.equals(o.getString("status")) || secondsLeft(r.s, o) < 0 ? secondsLeft(r.s, o) : 0);
		res.put("status", o.getString("status"));
		return res;
	}

	static Object cancel(Req r) {
		String sn = r.str("orderSn");
		JSONObject o = null;
		for (JSONObject x : r.s.orders.values()) if (x.getString("orderSn").equals(sn)) o = expire(r.s, x);
		if (o == null) return fail("订单不存在");
		String st = o.getString("status");
		if (CANCELLED.equals(st)) return fail("订单已取消");
		if (!Arrays.asList(SUBMIT, CONFIRMED, "未出发").contains(st)) return fail("订单已在配送中，无法取消");
		PayApi.refund(r.s, o);
		o.put("status", CANCELLED);
		o.put("invalidMsg", "订单已取消");
		return ok();
	}

	static Object copy(Req r) {
		JSONObject o = order(r, "orderId");
		if (o == null) return fail("订单不存在");
		if (o.getJSONArray("merchants").isEmpty()) return fail("跑腿订单不支持再来一单");
		JSONObject om = o.getJSONArray("merchants").getJSONObject(0);
		JSONObject m = r.s.merchants.get(om.getLong("id"));
		List<JSONObject> lines = new ArrayList<>();
		for (Object lo : om.getJSONArray("listItems")) {
			JSONObject l = (JSONObject) lo;
			if (r.s.products.containsKey(l.getLong("id"))) lines.add(line(r.s, l.getLongValue("id"), l.getIntValue("num"), l.getString("diyDesc")));
		}
		JSONObject pm = pub(m);
		pm.put("cost", sum(lines));
		JSONObject res = ok();
		res.put("open", String.valueOf(m.getBooleanValue("open")));
		res.put("merchant", pm);
		res.put("merchantList", lines);
		return res;
	}

	static Object delete(Req r) {
		JSONObject o = order(r, "id");
		if (o == null) return fail("订单不存在");
		if (!FINISHED.equals(o.getString("status")) && !CANCELLED.equals(o.getString("status"))) return fail("只能删除已完成或已取消的订单");
		r.s.orders.remove(o.getLong("id"));
		return ok();
	}

	/** The finished order of the rating JSON, checked against its user. */
	static JSONObject ratedOrder(State s, JSONObject c) {
		JSONObject u = c.getLong("uid") == null ? null : s.users.get(c.getLong("uid"));
		if (u == null) throw new Refuse("请先登录");
		JSONObject o = c.getLong("orderId") == null ? null : s.orders.get(c.getLong("orderId"));
		if (o == null || o.getLongValue("_uid") != u.getLongValue("id")) throw new Refuse("订单不存在");
		if (!FINISHED.equals(o.getString("status"))) throw new Refuse("订单完成后才能评价");
		return o;
	}

	static Object rateMerchant(Req r) {
		JSONObject c = JSON.parseObject(r.str("json", "{}"));
		try {
			JSONObject o = ratedOrder(r.s, c);
			if (c.getFloatValue("score") <= 0) return fail("请为商家评分");
			JSONObject om = null;
			for (Object x : o.getJSONArray("merchants")) if (((JSONObject) x).getLongValue("id") == c.getLongValue("mid")) om = (JSONObject) x;
			if (om == null) return fail("该订单没有这个商家");
			if (om.getBooleanValue("commented")) return fail("您已评价过该商家");
			JSONObject u = r.s.users.get(c.getLong("uid"));
			JSONObject cm = ShopApi.addComment(r.s, om.getLongValue("id"), u.getString("username"), c.getFloatValue("score"), c.getString("content"), System.currentTimeMillis(), true);
			cm.put("uid", u.getLong("id"));
			cm.put("orderId", o.getLong("id"));
			om.put("commented", true);
			r.s.addPoints(u, 5);
			return ok();
		} catch (Refuse e) {
			return fail(e.getMessage());
		}
	}

	static Object rateService(Req r) {
		JSONObject c = JSON.parseObject(r.str("json", "{}"));
		try {
			JSONObject o = ratedOrder(r.s, c);
			if (c.getFloatValue("score") <= 0 || c.getFloatValue("score1") <= 0) return fail("请为送餐速度和配送服务评分");
			if (o.getBooleanValue("serviceCommented")) return fail("您已评价过该订单");
			o.put("serviceCommented", true);
			o.put("_serviceScore", c.getFloatValue("score") + "/" + c.getFloatValue("score1"));
			r.s.addPoints(r.s.users.get(c.getLong("uid")), 5);
			return ok();
		} catch (Refuse e) {
			return fail(e.getMessage());
		}
	}
}
