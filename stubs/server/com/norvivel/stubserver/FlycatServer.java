// Stand-in for the flycat API server, used by the tests and the start command: HTTPS, routing, params, start/reset.
package com.norvivel.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FlycatServer {
	/** A route answers one action: a String (JSON or plain text), a JSON value, or a {@link Raw} body. */
	public interface Route { Object handle(Req r) throws Exception; }

	/** A body with its content type (pages, images, downloads). */
	public static class Raw {
		final byte[] body; final String type; final int code;
		public Raw(byte[] body, String type, int code) { this.body = body; this.type = type; this.code = code; }
	}

	private static FlycatServer instance;
	public final State state = new State();
	public final int port;
	private final Map<String, Route> routes = new HashMap<>();
	/** The raw query string of every request, in order of arrival. */
	public final List<String> queries = Collections.synchronizedList(new ArrayList<>());
	private final HttpsServer http;

	private FlycatServer(int port) throws Exception {
		this.port = port;
		AccountApi.register(routes);
		ShopApi.register(routes);
		OrderApi.register(routes);
		PayApi.register(routes);
		SiteApi.register(routes);
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "flycat-stub"); t.setDaemon(true); return t; }));
		http.start();
	}

	/**
	 * The stand-in's TLS: a new self-signed key for 127.0.0.1 from the JDK's keytool, in a temporary PKCS12 file that
	 * is also this JVM's trust store, so the app's HTTPS calls trust the stand-in and nothing else changes.
	 */
	private static SSLContext tls() throws Exception {
		File ks = File.createTempFile("flycat-stub", ".p12");
		ks.delete();
		ks.deleteOnExit();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				ks.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "stub", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2").inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		ctx.createSSLEngine(); // sets up the JDK's TLS now, before the sandbox puts Conscrypt first among the providers
		return ctx;
	}

	/** Starts the stand-in once per JVM on the port of System property "flycat.host" (default 127.0.0.1:18080). */
	public static synchronized FlycatServer start() {
		if (instance == null) {
			String host = System.getProperty("flycat.host", "127.0.0.1:18080");
			int i = host.lastIndexOf(':');
			try {
				instance = new FlycatServer(i < 0 ? 80 : Integer.parseInt(host.substring(i + 1).replaceAll("/.*", "")));
			} catch (Exception e) {
				throw new IllegalStateException("flycat stand-in cannot start on " + host, e);
			}
		}
		return instance;
	}

	public static synchronized FlycatServer get() { return start(); }

	/** Drops every change and reloads the seed. */
	public void reset() { synchronized (state) { state.load(); } }

	/** The update check will offer this version; an app whose version code is lower sees it as new. */
	public void setLatestVersion(int code, String name, String notes) {
		synchronized (state) { state.version.put("vcode", code); state.version.put("ver", name); state.version.put("improved", notes); }
	}

	/** A non-null reason makes the home data (action index) fail with it; null restores it. */
	public void setFailIndex(String reason) { synchronized (state) { state.failIndex = reason; } }

	/** Adds a comment on the merchant, the given minutes old. */
	public void addComment(long mid, String username, float score, String content, int minutesAgo) {
		synchronized (state) { ShopApi.addComment(state, mid, username, score, content, System.currentTimeMillis() - minutesAgo * 60000L, false); }
	}

	public void stop() { http.stop(0); synchronized (FlycatServer.class) { if (instance == this) instance = null; } }

	private void serve(HttpExchange ex) {
		Raw out;
		try {
			Req r = new Req(ex, state);
			String path = ex.getRequestURI().getPath();
			queries.add(ex.getRequestURI().getRawQuery());
			r.p.put("!path", path);
			Route route = null;
			if (path.equals("/apiv1.action")) route = routes.get(r.str("action"));
			else if (path.equals("/apiv1!check.action")) route = routes.get("!check");
			else if (path.startsWith("/img/")) route = routes.get("!img");
			else if (path.startsWith("/download/")) route = routes.get("!download");
			Object o;
			if (route == null) o = new Raw(("no such action: " + path + " " + r.str("action")).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8", 404);
			else synchronized (state) { o = route.handle(r); }
			out = o instanceof Raw ? (Raw) o : text(o instanceof String ? (String) o : JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect));
		} catch (Exception e) {
			e.printStackTrace();
			out = new Raw(String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8", 500);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", out.type);
			ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out.body); }
		} catch (Exception e) {
			ex.close();
		}
	}

	private static Raw text(String s) {
		boolean json = s.startsWith("{") || s.startsWith("[");
		return new Raw(s.getBytes(StandardCharsets.UTF_8), (json ? "application/json" : "text/plain") + ";charset=UTF-8", 200);
	}

	// ---------------- helpers shared by the areas ----------------

	public static JSONObject ok() { JSONObject o = new JSONObject(true); o.put("result", "success"); return o; }

	public static JSONObject fail(String reason) {
		JSONObject o = new JSONObject(true); o.put("result", "error"); o.put("reason", reason); return o;
	}

	public static Raw html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
		return new Raw(s.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8", 200);
	}

	public static String esc(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static BigDecimal dec(Object o) {
		if (o == null || o.toString().trim().isEmpty() || "null".equals(o.toString())) return BigDecimal.ZERO;
		return new BigDecimal(o.toString().trim());
	}

	/** Money as text with two decimals, e.g. "12.50". */
	public static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	/** A page in the bean shape of core.model.Page: pageNo, pageSize, totalCount, hasNext, result. */
	public static JSONObject page(List<?> all, int pageNo, int pageSize) {
		if (pageNo < 1) pageNo = 1;
		if (pageSize < 1) pageSize = 20;
		int from = Math.min(all.size(), (pageNo - 1) * pageSize), to = Math.min(all.size(), from + pageSize);
		JSONObject p = new JSONObject(true);
		p.put("pageNo", pageNo);
		p.put("pageSize", pageSize);
		p.put("totalCount", all.size());
		p.put("hasNext", to < all.size());
		p.put("result", new ArrayList<>(all.subList(from, to)));
		return p;
	}

	/** Copy without the internal keys (those starting with '_'). */
	public static JSONObject pub(JSONObject o) {
		JSONObject c = new JSONObject(true);
		for (Map.Entry<String, Object> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.put(e.getKey(), e.getValue());
		return c;
	}

	/** Request params from the query string (a second '?' counts as '&') and a form body, UTF-8. */
	public static class Req {
		public final Map<String, String> p = new LinkedHashMap<>();
		public final State s;
		public final String host;

		Req(HttpExchange ex, State s) throws Exception {
			this.s = s;
			String h = ex.getRequestHeaders().getFirst("Host");
			this.host = "https://" + (h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort());
			parse(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct == null || ct.contains("form-urlencoded")) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (InputStream in = ex.getRequestBody()) { in.transferTo(b); }
				parse(b.toString(StandardCharsets.UTF_8));
			}
		}

		private void parse(String q) throws Exception {
			if (q == null || q.isEmpty()) return;
			for (String pair : q.replace('?', '&').split("&")) {
				if (pair.isEmpty()) continue;
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
				String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
				int j = v.indexOf('?');
				if (j >= 0 && k.equals("action")) { // "accountOver?a=surplus" arrives with the '?' encoded
					parse(v.substring(j + 1).replace("?", "&"));
					v = v.substring(0, j);
				}
				if (!p.containsKey(k) || p.get(k).isEmpty()) p.put(k, v);
			}
		}

		/** The value, or null when absent, blank or the text "null". */
		public String str(String k) {
			String v = p.get(k);
			return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
		}

		public String str(String k, String def) { String v = str(k); return v == null ? def : v; }

		public Long lng(String k) {
			try { return str(k) == null ? null : Long.valueOf(str(k)); } catch (NumberFormatException e) { return null; }
		}

		public int num(String k, int def) {
			try { return str(k) == null ? def : Integer.parseInt(str(k)); } catch (NumberFormatException e) { return def; }
		}

		public Double dbl(String k) {
			try { return str(k) == null ? null : Double.valueOf(str(k)); } catch (NumberFormatException e) { return null; }
		}

		/** The user named by the first present param among the keys (an id, a user name or a phone). */
		public JSONObject user(String... keys) {
			for (String k : keys) {
				String v = str(k);
				if (v == null) continue;
				JSONObject u = s.userByName(v);
				if (u == null && v.matches("\\d{1,9}")) u = s.users.get(Long.valueOf(v));
				if (u != null) return u;
			}
			return null;
		}

		/** A page of the list, paged by "{prefix}.pageNo" and "{prefix}.pageSize". */
		public JSONObject page(List<?> all, String prefix) {
			return FlycatServer.page(all, num(prefix + ".pageNo", 1), num(prefix + ".pageSize", 20));
		}
	}
}
