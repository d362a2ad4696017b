// Stand-in for the flycat API server, used by the tests and the start command: its data, loaded from /flycat-seed.json.
package com.norvivel.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Everything the stand-in knows. Maps are public so tests can look and change (lock on this object
 * when the server may be answering). Keys starting with '_' are internal and never sent.
 */
public class State {
	public JSONObject seed;
	/** users by id: id, username, phone, jointime, _password, _deposit (BigDecimal), _pointcur, _pointtotal */
	public final Map<Long, JSONObject> users = new LinkedHashMap<>();
	/** token -> user id */
	public final Map<String, Long> tokens = new HashMap<>();
	/** the last verify code sent, by "type|phone" (type phoneRegister or phoneFindPass) */
	public final Map<String, String> sentCodes = new HashMap<>();
	/** merchants by id: the Merchant bean fields plus _city, _aregion, _lat, _lng, _photos */
	public final Map<Long, JSONObject> merchants = new LinkedHashMap<>();
	/** merchant id -> product type -> products (with their sub-items) */
	public final Map<Long, Map<String, List<JSONObject>>> menus = new HashMap<>();
	/** every product and sub-item by id, and the merchant that sells it */
	public final Map<Long, JSONObject> products = new HashMap<>();
	public final Map<Long, Long> productMerchant = new HashMap<>();
	/** merchant id -> comments, newest first */
	public final Map<Long, List<JSONObject>> comments = new HashMap<>();
	/** user id -> favourite merchant ids */
	public final Map<Long, LinkedHashSet<Long>> favs = new HashMap<>();
	/** user id -> merchant id -> product id -> cart line {num, diyDesc} */
	public final Map<Long, LinkedHashMap<Long, LinkedHashMap<Long, JSONObject>>> carts = new HashMap<>();
	/** receivers by id, with _uid */
	public final Map<Long, JSONObject> receivers = new LinkedHashMap<>();
	/** orders by id: the Order bean fields plus _uid, _payment, _voucher, _deposit */
	public final Map<Long, JSONObject> orders = new LinkedHashMap<>();
	/** voucher codes that can be redeemed, by code: amount, username, days, _redeemed */
	public final Map<String, JSONObject> voucherCodes = new LinkedHashMap<>();
	/** user vouchers by id: the Vouchers bean fields plus _uid, _code */
	public final Map<String, JSONObject> vouchers = new LinkedHashMap<>();
	/** payments by paymentSn: orderId, uid, name, amount, deposit, voucher, paid */
	public final Map<String, JSONObject> payments = new LinkedHashMap<>();
	/** "uid|day" and "uid|key" of each daily sign-in */
	public final Set<String> checkins = new HashSet<>();
	public final List<JSONObject> feedback = new ArrayList<>();
	/** city -> province, redPacket ("true"/"false"), fee rule, phone */
	public JSONObject cities;
	public JSONObject version;
	public String failIndex;
	private long seq;

	public State() { load(); }

	public synchronized long nextId() { return ++seq; }

	public JSONObject userByName(String name) {
		for (JSONObject u : users.values())
			if (name.equals(u.getString("username")) || name.equals(u.getString("phone"))) return u;
		return null;
	}

	/** The user that an API token belongs to, or null. */
	public JSONObject userByToken(String token) {
		Long id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public String newToken(JSONObject u) {
		String t = Long.toHexString(Double.doubleToLongBits(Math.random())) + u.getLong("id");
		tokens.values().removeIf(id -> id.equals(u.getLong("id")));
		tokens.put(t, u.getLong("id"));
		return t;
	}

	public JSONObject addUser(Long givenId, String username, String phone, String password) {
		JSONObject u = new JSONObject(true);
		long id = givenId != null ? givenId : nextId();
		u.put("id", id);
		u.put("username", username);
		u.put("phone", phone);
		u.put("jointime", String.format("%tF", new Date()));
		u.put("_password", password);
		u.put("_deposit", BigDecimal.ZERO);
		u.put("_pointcur", 0);
		u.put("_pointtotal", 0);
		users.put(id, u);
		return u;
	}

	public void addPoints(JSONObject u, int n) {
		u.put("_pointcur", u.getIntValue("_pointcur") + n);
		u.put("_pointtotal", u.getIntValue("_pointtotal") + n);
	}

	/** Drops everything and reads the seed again. */
	public synchronized void load() {
		for (Map<?, ?> m : Arrays.<Map<?, ?>>asList(users, tokens, sentCodes, merchants, menus, products, productMerchant,
				comments, favs, carts, receivers, orders, voucherCodes, vouchers, payments)) m.clear();
		checkins.clear();
		feedback.clear();
		failIndex = null;
		seq = 100000;
		try (InputStream in = State.class.getResourceAsStream("/flycat-seed.json")) {
			if (in == null) throw new IllegalStateException("/flycat-seed.json is not on the class path");
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		cities = seed.getJSONObject("cities").clone();
		for (String c : cities.keySet()) cities.put(c, cities.getJSONObject(c).clone());
		version = seed.getJSONObject("version").clone();
		JSONObject ms = seed.getJSONObject("merchants");
		for (String city : ms.keySet())
			for (Object o : ms.getJSONArray(city)) ShopApi.addMerchant(this, city, (JSONObject) o);
		for (Object o : seed.getJSONArray("comments")) {
			JSONObject c = (JSONObject) o;
			ShopApi.addComment(this, c.getLong("mid"), c.getString("username"), c.getFloatValue("score"),
					c.getString("content"), System.currentTimeMillis() - c.getLongValue("daysAgo") * 86400000L, false);
		}
		for (Object o : seed.getJSONArray("voucherCodes")) {
			JSONObject v = ((JSONObject) o).clone();
			voucherCodes.put(v.getString("code"), v);
		}
		for (Object o : seed.getJSONArray("users")) {
			JSONObject su = (JSONObject) o;
			JSONObject u = addUser(su.getLong("id"), su.getString("username"), su.getString("phone"), su.getString("password"));
			u.put("_deposit", new BigDecimal(su.getString("deposit")));
			u.put("_pointcur", su.getIntValue("points"));
			u.put("_pointtotal", su.getIntValue("points"));
			for (Object r : su.getJSONArray("receivers")) OrderApi.saveReceiver(this, u, ((JSONObject) r).clone());
			for (Object f : su.getJSONArray("favs")) favs.computeIfAbsent(u.getLong("id"), k -> new LinkedHashSet<>()).add(((Number) f).longValue());
			for (Object v : su.getJSONArray("vouchers")) PayApi.giveVoucher(this, u, (JSONObject) v, null);
			for (Object so : su.getJSONArray("orders")) OrderApi.seedOrder(this, u, (JSONObject) so);
		}
	}

	public JSONArray seedArray(String k) { return seed.getJSONArray(k); }
}
