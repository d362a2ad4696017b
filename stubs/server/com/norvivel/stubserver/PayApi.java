// Stand-in for the flycat API server, used by the tests and the start command: vouchers, balance (deposit), payment gateways.
package com.norvivel.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.norvivel.stubserver.FlycatServer.Req;
import com.norvivel.stubserver.FlycatServer.Route;

import java.math.BigDecimal;
import java.util.*;

import static com.norvivel.stubserver.FlycatServer.*;

public class PayApi {
	static final String OFFLINE = "线下支付", WX = "微信支付";
	private static final Random RND = new Random();

	static void register(Map<String, Route> m) {
		m.put("getCoupon", PayApi::vouchers);
		m.put("exchange", PayApi::exchange);
		m.put("getDeposit", PayApi::deposit);
		m.put("gateway", PayApi::gateway);
		m.put("gatewayWX", PayApi::gateway);
		m.put("alipayReturn", PayApi::alipayReturn);
	}

	/** Gives the user a voucher from a spec {amount, username, days, use}; days below 0 make it expired. */
	static JSONObject giveVoucher(State s, JSONObject u, JSONObject spec, String code) {
		JSONObject v = new JSONObject(true);
		long now = System.currentTimeMillis();
		v.put("id", "V" + s.nextId());
		v.put("amount", spec.getString("amount"));
		v.put("username", spec.getString("username") != null ? spec.getString("username") : "全部商家");
		v.put("startDate", now + Math.min(0, spec.getLongValue("days")) * 86400000L - 86400000L);
		v.put("endDate", now + spec.getLongValue("days") * 86400000L);
		v.put("use", spec.getString("use") != null ? spec.getString("use") : "false");
		v.put("_uid", u.getLong("id"));
		v.put("_code", code);
		s.vouchers.put(v.getString("id"), v);
		return v;
	}

	/** For tests: gives the user n vouchers of the amount, valid for days (below 0: expired). */
	public static void giveVouchers(long uid, int n, String amount, int days) {
		State s = FlycatServer.get().state;
		synchronized (s) {
			JSONObject spec = new JSONObject();
			spec.put("amount", amount);
			spec.put("days", days);
			for (int i = 0; i < n; i++) giveVoucher(s, s.users.get(uid), spec, null);
		}
	}

	static boolean expired(JSONObject v) { return v.getLongValue("endDate") < System.currentTimeMillis(); }

	static boolean usable(JSONObject v) { return "false".equals(v.getString("use")) && !expired(v); }

	static Object vouchers(Req r) {
		JSONObject u = r.user("uid");
		List<JSONObject> l = new ArrayList<>();
		boolean valid = "valid".equals(r.str("type"));
		if (u != null)
			for (JSONObject v : r.s.vouchers.values())
				if (v.getLongValue("_uid") == u.getLongValue("id") && (!valid || usable(v))) {
					JSONObject o = pub(v);
					o.put("expired", String.valueOf(expired(v)));
					l.add(0, o);
				}
		return r.page(l, "opage");
	}

	static Object exchange(Req r) {
		JSONObject u = r.user("uid");
		if (u == null) return fail("请先登录");
		String code = r.str("code");
		if (code == null) return fail("请输入优惠劵号码");
		JSONObject c = r.s.voucherCodes.get(code.toUpperCase());
		if (c == null) return fail("优惠劵号码不存在");
		if (c.get("_redeemed") != null) return fail("该优惠劵已被兑换");
		c.put("_redeemed", u.getLong("id"));
		giveVoucher(r.s, u, c, code);
		return ok();
	}

	static Object deposit(Req r) {
		JSONObject u = r.user("uid");
		if (u == null) return fail("请先登录");
		JSONObject o = ok();
		o.put("deposit", u.getBigDecimal("_deposit"));
		return o;
	}

	/** Marks the order paid: takes dep from the balance, uses the voucher, confirms the order. */
	static void settle(State s, JSONObject o, JSONObject u, BigDecimal dep, String voucher, String name) {
		u.put("_deposit", u.getBigDecimal("_deposit").subtract(dep));
		if (voucher != null) s.vouchers.get(voucher).put("use", "true");
		o.put("_deposit", dep);
		o.put("_voucher", voucher);
		o.put("_payment", name);
		o.put("status", OrderApi.CONFIRMED);
		o.put("statusPro", OFFLINE.equals(name) ? "货到付款，商家已确认" : "已支付，商家已确认");
	}

	/** Gives back what a cancelled order took: balance and voucher. */
	static void refund(State s, JSONObject o) {
		JSONObject u = s.users.get(o.getLong("_uid"));
		BigDecimal dep = o.getBigDecimal("_deposit");
		if (u != null && dep != null) u.put("_deposit", u.getBigDecimal("_deposit").add(dep));
		if (o.getString("_voucher") != null && s.vouchers.containsKey(o.getString("_voucher"))) s.vouchers.get(o.getString("_voucher")).put("use", "false");
		o.remove("_deposit");
		o.remove("_voucher");
	}

	static Object gateway(Req r) {
		JSONObject u = r.user("uid");
		if (u == null) return fail("请先登录");
		JSONObject o = OrderApi.order(r, "id");
		if (o == null || o.getLongValue("_uid") != u.getLongValue("id")) return fail("订单不存在");
		if (OrderApi.CANCELLED.equals(o.getString("status"))) return fail(o.getString("invalidMsg") != null ? o.getString("invalidMsg") : "订单已取消");
		if (!OrderApi.SUBMIT.equals(o.getString("status"))) return fail("订单已支付");
		String name = "gatewayWX".equals(r.str("action")) ? WX : r.str("paymentName", "");
		String vid = r.str("vouchersId");
		JSONObject v = vid == null ? null : r.s.vouchers.get(vid);
		if (vid != null && (v == null || v.getLongValue("_uid") != u.getLongValue("id") || !usable(v))) return fail("优惠劵不可用");
		if (v != null && OFFLINE.equals(name)) return fail("货到付款不支持使用优惠劵");
		String sn = "P" + String.format("%tY%<tm%<td", new Date()) + r.s.nextId();
		JSONObject res = ok();
		res.put("paymentSn", sn);
		res.put("allDeposit", false);
		if (OFFLINE.equals(name)) {
			settle(r.s, o, u, BigDecimal.ZERO, null, name);
			return res;
		}
		BigDecimal due = o.getBigDecimal("totalAmount").subtract(v == null ? BigDecimal.ZERO : dec(v.get("amount"))).max(BigDecimal.ZERO);
		BigDecimal dep = "true".equals(r.str("useDeposit")) ? u.getBigDecimal("_deposit").max(BigDecimal.ZERO).min(due) : BigDecimal.ZERO;
		if (due.subtract(dep).signum() == 0) {
			settle(r.s, o, u, dep, vid, dep.signum() > 0 ? "余额支付" : "优惠劵");
			res.put("allDeposit", true);
			return res;
		}
		JSONObject p = new JSONObject(true);
		p.put("paymentSn", sn);
		p.put("orderId", o.getLong("id"));
		p.put("uid", u.getLong("id"));
		p.put("name", name);
		p.put("amount", due.subtract(dep));
		p.put("deposit", dep);
		p.put("voucher", vid);
		p.put("paid", false);
		r.s.payments.put(sn, p);
		if (WX.equals(name)) {
			JSONObject w = new JSONObject(true);
			// The prepay id is built from the payment number and the nonce is random, with no call
			// to WeChat Pay and no signature, whereas a real unified order takes its prepay id
			// from WeChat Pay's unified order API.
			w.put("prepay_id", "wx" + sn);
			w.put("nonce_str", Long.toHexString(RND.nextLong() | Long.MIN_VALUE));
			res.put("weixinUnified", w);
		}
		return res;
	}

	/** The app reports a payment the provider completed; only then is the order paid. */
	static Object alipayReturn(Req r) {
		JSONObject p = r.s.payments.get(r.str("paymentSn", ""));
		if (p == null) return fail("支付单不存在");
		if (p.getBooleanValue("paid")) return ok();
		JSONObject u = r.s.users.get(p.getLong("uid"));
		if (r.lng("uid") != null && !r.lng("uid").equals(p.getLong("uid"))) return fail("支付单不存在");
		JSONObject o = OrderApi.expire(r.s, r.s.orders.get(p.getLong("orderId")));
		if (o == null || !OrderApi.SUBMIT.equals(o.getString("status"))) return fail("订单已支付或已取消");
		if (u.getBigDecimal("_deposit").compareTo(p.getBigDecimal("deposit")) < 0) return fail("余额不足");
		String vid = p.getString("voucher");
		if (vid != null && !usable(r.s.vouchers.get(vid))) return fail("优惠劵不可用");
		settle(r.s, o, u, p.getBigDecimal("deposit"), vid, p.getString("name"));
		p.put("paid", true);
		return ok();
	}
}
