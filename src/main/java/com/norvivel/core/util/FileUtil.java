/*
 * Reads and writes whole files as UTF-8 text. readAll drains any stream into a byte array and is
 * also used by UrlUtil for response bodies.
 */
package com.norvivel.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * 以 UTF-8 读出文件全部内容
	 */
	public static String getNote(Context c, File f) throws IOException {
		// The Context argument is not used; only the file is read.
		InputStream in = new FileInputStream(f);
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 以 UTF-8 写入（覆盖）文件，需要时建立上级目录
	 */
	public static void stringToFile(String s, File f) throws IOException {
		File p = f.getParentFile();
		if (p != null && !p.exists())
			p.mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(s.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at end of stream, which ends the loop; with a non-empty buffer the
		// InputStream contract never returns 0.
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}
}
