// Stand-in for the flycat API server, used by the tests and the start command: update check and download, feedback, web pages, images, sign-in, red packet.
package com.norvivel.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.norvivel.stubserver.FlycatServer.Raw;
import com.norvivel.stubserver.FlycatServer.Req;
import com.norvivel.stubserver.FlycatServer.Route;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static com.norvivel.stubserver.FlycatServer.*;

public class SiteApi {
	private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

	static void register(Map<String, Route> m) {
		m.put("!check", SiteApi::check);
		m.put("!download", SiteApi::download);
		m.put("!img", r -> png(r.p.get("!path")));
		m.put("orderIcon", r -> png("/img/m" + r.str("mid") + ".png"));
		m.put("feedback", SiteApi::feedback);
		m.put("web", SiteApi::web);
		m.put("bannerDetail", SiteApi::banner);
		m.put("alipayWebStart", SiteApi::alipayWeb);
		m.put("checkin", SiteApi::checkin);
		m.put("checkRedPacket", SiteApi::redPacket);
	}

	static Object check(Req r) {
		JSONObject v = r.s.version, o = new JSONObject(true);
		o.put("newVer", v.getIntValue("vcode") > r.num("vcode", 0));
		o.put("open", true);
		o.put("forceupd", false);
		o.put("vcode", v.getIntValue("vcode"));
		o.put("ver", v.getString("ver"));
		o.put("updated", v.getString("updated"));
		o.put("improved", v.getString("improved"));
		o.put("upurl", r.host + "/download/flycat-" + v.getString("ver") + ".apk");
		return o;
	}

	/** The update package: a few KB of bytes, with a length so the download can show progress. */
	static Object download(Req r) {
		// The package is pseudo-random bytes seeded by the version code, with only the ZIP
		// signature "PK" written in front, so it is not an installable archive as a real update
		// download would be.
		byte[] b = new byte[r.s.version.getIntValue("size")];
		new Random(r.s.version.getIntValue("vcode")).nextBytes(b);
		b[0] = 'P';
		b[1] = 'K';
		return new Raw(b, "application/vnd.android.package-archive", 200);
	}

	/** A small solid PNG whose colour follows the path, for every image path the seed names. */
	static Raw png(String path) throws Exception {
		// Every path, whether the seed names it or not, yields a generated image here, where a
		// real image server would send the stored file or a not-found status.
		byte[] b = PNGS.get(path);
		if (b == null) {
			System.setProperty("java.awt.headless", "true");
			boolean wide = path.contains("banner") || path.contains("hot");
			BufferedImage img = new BufferedImage(wide ? 160 : 64, wide ? 80 : 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.55f, 0.9f);
			g.setColor(c);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setColor(c.darker());
			g.fillRect(img.getWidth() / 4, img.getHeight() / 4, img.getWidth() / 2, img.getHeight() / 2);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			PNGS.put(path, b = out.toByteArray());
		}
		return new Raw(b, "image/png", 200);
	}

	static Object feedback(Req r) {
		if (r.str("content") == null) return "error";
		JSONObject f = new JSONObject(true);
		for (String k : new String[]{"content", "ftype", "contact", "name", "login", "imei", "pn", "ver"}) f.put(k, r.str(k));
		f.put("time", System.currentTimeMillis());
		r.s.feedback.add(f);
		return "success";
	}

	static Object web(Req r) {
		String code = r.str("code", "");
		if (code.equals("share")) {
			JSONObject u = r.user("uid");
			return html("飞猫派福利", "<p>" + esc(u == null ? "好友" : u.getString("username")) + " 送你一个飞猫红包，下单立减！</p>");
		}
		JSONObject p = r.s.seed.getJSONObject("pages").getJSONObject(code);
		if (p == null) return new Raw(("no page " + code).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8", 404);
		return html(p.getString("title"), p.getString("body"));
	}

	static Object banner(Req r) {
		for (String list : new String[]{"news", "hots"})
			for (Object o : r.s.seedArray(list)) {
				JSONObject n = (JSONObject) o;
				if (n.getString("id").equals(r.str("id")))
					return html(n.getString("title"), (n.getString("subTitle") == null ? "" : "<p>" + esc(n.getString("subTitle")) + "</p>")
							+ (n.getString("imagePath") == null ? "" : "<img src=\"" + esc(n.getString("imagePath")) + "\"/>")
							+ "<p>" + esc(n.getString("content") != null ? n.getString("content") : n.getString("title")) + "</p>");
			}
		return new Raw("no such news".getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8", 404);
	}

	/** The Alipay web cashier page for the order; paying there is billing and stays with the provider. */
	static Object alipayWeb(Req r) {
		JSONObject u = r.user("uid");
		JSONObject o = OrderApi.order(r, "orderId");
		if (u == null || o == null || o.getLongValue("_uid") != u.getLongValue("id")) return html("支付宝支付", "<p>订单不存在</p>");
		return html("支付宝支付", "<p>商品: " + esc(r.str("title", "")) + "</p><p>订单号: " + esc(o.getString("orderSn"))
				+ "</p><p>订单金额: ￥" + money(o.getBigDecimal("totalAmount")) + "</p>"
				+ (r.str("deposit") == null ? "" : "<p>余额支付: ￥" + esc(r.str("deposit")) + "</p>")
				+ "<p>应付金额: ￥" + esc(r.str("amount", "0")) + "</p><p>状态: " + esc(o.getString("status")) + "</p>");
	}

	/** The sign-in key of a day: MD5 of yyyyMMdd + "fc06", as the app makes it. */
	static String dayKey(Date d) throws Exception {
		byte[] md = MessageDigest.getInstance("MD5").digest((new SimpleDateFormat("yyyyMMdd").format(d) + "fc06").getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : md) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static Object checkin(Req r) throws Exception {
		JSONObject u = r.user("uid");
		if (u == null) return fail("请先登录");
		String key = r.str("keys", "");
		long now = System.currentTimeMillis();
		boolean known = false;
		for (int d = -1; d <= 1; d++) known |= key.equals(dayKey(new Date(now + d * 86400000L)));
		if (!known) return fail("签到数据无效");
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
		if (r.s.checkins.contains(u.getLong("id") + "|" + key) || r.s.checkins.contains(u.getLong("id") + "|" + day)) return fail("今天已经签到过了");
		r.s.checkins.add(u.getLong("id") + "|" + key);
		r.s.checkins.add(u.getLong("id") + "|" + day);
		r.s.addPoints(u, 2);
		JSONObject o = ok();
		o.put("pointcur", String.valueOf(u.getIntValue("_pointcur")));
		return o;
	}

	static Object redPacket(Req r) {
		JSONObject c = r.s.cities.getJSONObject(r.str("city", ""));
		JSONObject o = ok();
		o.put("open", c == null ? "false" : c.getString("redPacket"));
		return o;
	}
}
