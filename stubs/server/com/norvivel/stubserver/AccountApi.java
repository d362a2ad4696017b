// Stand-in for the flycat API server, used by the tests and the start command: accounts (codes, register, login, passwords, balance, points).
package com.norvivel.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.norvivel.stubserver.FlycatServer.Req;
import com.norvivel.stubserver.FlycatServer.Route;

import java.util.Map;
import java.util.Random;

import static com.norvivel.stubserver.FlycatServer.*;

public class AccountApi {
	private static final Random RND = new Random();

	static void register(Map<String, Route> m) {
		m.put("phoneRegister", r -> sendCode(r, "phoneRegister"));
		m.put("phoneFindPass", r -> sendCode(r, "phoneFindPass"));
		m.put("register", AccountApi::registerUser);
		m.put("login", AccountApi::login);
		m.put("findAndModifyPass", AccountApi::findPass);
		m.put("userPass", AccountApi::changePass);
		m.put("accountOver", AccountApi::accountOver);
		m.put("getPoint", AccountApi::points);
	}

	/** The last code sent to the phone for the type (phoneRegister or phoneFindPass), or null. */
	public static String sentCode(State s, String phone, String type) {
		synchronized (s) { return s.sentCodes.get(type + "|" + phone); }
	}

	static Object sendCode(Req r, String type) {
		String phone = r.str("username");
		if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
		boolean known = r.s.userByName(phone) != null;
		if (type.equals("phoneRegister") && known) return fail("该手机号已注册");
		if (type.equals("phoneFindPass") && !known) return fail("该手机号尚未注册");
		String code = String.format("%06d", RND.nextInt(1000000));
		r.s.sentCodes.put(type + "|" + phone, code);
		return ok();
	}

	private static String checkCode(Req r, String type, String phone) {
		String want = phone == null ? null : r.s.sentCodes.get(type + "|" + phone);
		if (want == null) return "请先获取验证码";
		if (!want.equals(r.str("phoneCode"))) return "验证码错误";
		return null;
	}

	private static JSONObject logon(Req r, JSONObject u, String message) {
		JSONObject o = ok();
		String token = r.s.newToken(u);
		o.put("verify", true);
		o.put("message", message);
		o.put("token", token);
		o.put("now", System.currentTimeMillis());
		o.put("recMinute", r.s.seed.getIntValue("payMinutes"));
		o.put("shareUrl", r.host + "/apiv1.action?action=web&code=share&uid=" + u.getLong("id"));
		JSONObject user = new JSONObject(true);
		user.put("id", u.getLong("id"));
		user.put("uid", u.getLong("id"));
		user.put("username", u.getString("username"));
		user.put("token", token);
		user.put("jointime", u.getString("jointime"));
		o.put("user", user);
		return o;
	}

	private static JSONObject refuse(String message) {
		JSONObject o = fail(message);
		o.put("verify", false);
		o.put("message", message);
		return o;
	}

	static Object registerUser(Req r) {
		String name = r.str("username"), phone = r.str("phone", name), pass = r.str("password");
		if (name == null || pass == null) return refuse("用户名和密码不能为空");
		if (pass.length() < 6 || pass.length() > 16) return refuse("密码长度应为6-16位");
		if (r.s.userByName(name) != null || r.s.userByName(phone) != null) return refuse("该用户已注册");
		String bad = checkCode(r, "phoneRegister", phone);
		if (bad != null) return refuse(bad);
		r.s.sentCodes.remove("phoneRegister|" + phone);
		return logon(r, r.s.addUser(null, name, phone, pass), "注册成功");
	}

	static Object login(Req r) {
		String name = r.str("username"), pass = r.str("password");
		JSONObject u = name == null ? null : r.s.userByName(name);
		if (u == null) return refuse("用户不存在");
		if (!u.getString("_password").equals(pass)) return refuse("密码错误");
		return logon(r, u, "登录成功");
	}

	static Object findPass(Req r) {
		String phone = r.str("phone", r.str("username")), pass = r.str("newpass");
		JSONObject u = phone == null ? null : r.s.userByName(phone);
		if (u == null) return refuse("该手机号尚未注册");
		String bad = checkCode(r, "phoneFindPass", phone);
		if (bad != null) return refuse(bad);
		if (pass == null || pass.length() < 6 || pass.length() > 16) return refuse("密码长度应为6-16位");
		r.s.sentCodes.remove("phoneFindPass|" + phone);
		u.put("_password", pass);
		return logon(r, u, "密码已修改");
	}

	/** The user the uid (user name) and token name; null when the token is not that user's. */
	private static JSONObject session(Req r) {
		JSONObject u = r.user("uid");
		JSONObject t = r.s.userByToken(r.str("token"));
		return u != null && u == t ? u : null;
	}

	static Object changePass(Req r) {
		JSONObject u = session(r);
		if (u == null) return fail("登录已失效，请重新登录");
		if (!u.getString("_password").equals(r.str("old"))) return fail("原密码错误");
		String pass = r.str("new");
		if (pass == null || pass.length() < 6 || pass.length() > 16) return fail("密码长度应为6-16位");
		u.put("_password", pass);
		return ok();
	}

	static Object accountOver(Req r) {
		JSONObject u = session(r);
		if (u == null) return fail("登录已失效，请重新登录");
		JSONObject o = ok();
		o.put("total", money(u.getBigDecimal("_deposit")));
		return o;
	}

	static Object points(Req r) {
		JSONObject u = r.user("uid");
		if (u == null) return fail("用户不存在");
		JSONObject o = ok();
		o.put("pointcur", u.getIntValue("_pointcur"));
		o.put("pointtotal", u.getIntValue("_pointtotal"));
		return o;
	}
}
