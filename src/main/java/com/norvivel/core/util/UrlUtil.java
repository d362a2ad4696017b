/*
 * Sends form POST requests and fetches images over HttpURLConnection with fixed connect and read
 * timeouts. Both postUrlResponse overloads end in post. post first re-encodes the URL's query
 * string and writes an optional UTF-8 form body. It returns the body of a 2xx response as text, or
 * null on any other status or on I/O failure.
 */
package com.norvivel.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP 请求工具
 */
public class UrlUtil {
	/**
	 * Milliseconds: 15 seconds to connect and 30 seconds between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * 向 url 发 POST（无请求体），返回响应内容；网络出错或非 2xx 时返回 null
	 */
	public static String postUrlResponse(String url) {
		// A null body still opens the output stream, so an empty POST body is sent.
		return post(url, null);
	}

	/**
	 * 向 url 发 POST，params 以 application/x-www-form-urlencoded（UTF-8）作为请求体
	 */
	public static String postUrlResponse(String url, List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			if (params != null) {
				for (NameValuePair p : params) {
					if (sb.length() > 0)
						sb.append('&');
					// URLEncoder writes spaces as +, e.g. ("q","a b") and ("n", null) give
					// "q=a+b&n=".
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					if (p.getValue() != null)
						sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return post(url, sb.toString());
	}

	private static String post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeQuery(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Opening the output stream is what sends the request, even when nothing is written.
			OutputStream out = conn.getOutputStream();
			if (body != null)
				out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Statuses outside 200 to 299 are logged and yield null, and the body is not read.
			if (code < 200 || code >= 300) {
				Logger.e("[UrlUtil] http " + code + " from " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(FileUtil.readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.e("[UrlUtil] post failed: " + url, e);
			return null;
		} finally {
			// Disconnect runs on every path, including the early null returns.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 调用方拼 url 时不编码参数值，这里把查询串中除 & = 和已有 %XX 以外的特殊字符按 UTF-8 编码
	 */
	static String encodeQuery(String url) throws IOException {
		int q = url.indexOf('?');
		if (q < 0)
			return url;
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		String query = url.substring(q + 1);
		for (int i = 0; i < query.length(); i++) {
			char ch = query.charAt(i);
			// Kept as is: letters, digits, - _ . ~ *, the & and = separators, and a % followed by
			// two hex digits. Example: "a b" becomes "a%20b", "%41" stays, "%zz" becomes "%25zz"
			// and "+" becomes "%2B".
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| "-_.~*&=".indexOf(ch) >= 0
					|| (ch == '%' && i + 2 < query.length() && isHex(query.charAt(i + 1)) && isHex(query.charAt(i + 2)))) {
				sb.append(ch);
			} else {
				// A high surrogate is encoded together with the next char, so the pair becomes the
				// UTF-8 bytes of one code point.
				int end = Character.isHighSurrogate(ch) && i + 1 < query.length() ? i + 2 : i + 1;
				// URLEncoder gives + for a space, so + is turned into %20 after encoding. A
				// literal + is already %2B by then and is unaffected.
				sb.append(URLEncoder.encode(query.substring(i, end), "UTF-8").replace("+", "%20"));
				// Skips the low surrogate consumed with its pair.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	public static Bitmap getBitmapFromUrl(String url) throws IOException {
		return getBitmapFromUrl(new URL(url));
	}

	/**
	 * 下载并解码图片，无法解码时返回 null
	 */
	public static Bitmap getBitmapFromUrl(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			// Error statuses of 400 and up make getInputStream throw an IOException, which reaches
			// the caller; unlike post, these cases do not return null.
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
