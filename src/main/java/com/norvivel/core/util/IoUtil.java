/*
 * Sets up the app's folder on external storage and, the first time only, writes an initial XML
 * settings file into it. tmpDirCheck builds a timestamped temp path in SD_CARD_DIR and creates
 * that path's parent folder. It then writes the file at SD_CARD_XML, which is fixed when the class
 * loads and lies in the same folder. The file holds a default city pair from getDCity and
 * getDCityCn, a gb placeholder and a JSON list of cities.
 */
package com.norvivel.core.util;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;

import org.xmlpull.v1.XmlSerializer;

public class IoUtil {
	/**
	 * Element names of the settings file: ROOT wraps everything, USER holds ENCITY and CNCITY, and
	 * GB and CITY sit beside USER.
	 */
	static final String ROOT = "root";
	static final String USER = "user";
	static final String ENCITY = "encity";
	static final String CNCITY = "cncity";
	static final String GB = "gb";
	static final String CITY = "city";
	/**
	 * Empty until tmpDirCheck runs. Each run replaces it with a fresh path ending in
	 * xt-<millis>.tmp, and only that path's parent folder is created.
	 */
	public static String SD_CARD_DIR = "";
	public static String SD_CARD_XML = Environment.getExternalStorageDirectory()
			+ File.separator + "xuntuan" + File.separator + "init-v1.xml";

	/**
	 * English code of the default city, written into the ENCITY element.
	 */
	public static String getDCity() {
		return "beijing";
	}

	public static String getDCityCn() {
		return "北京";
	}

	public static String getCitys() {

		return null;
	}

	public static boolean tmpDirCheck() {
		// Because of the current-millis part, two calls give different paths that share the same
		// parent folder.
		SD_CARD_DIR = Environment.getExternalStorageDirectory() + File.separator
				+ "xuntuan" + File.separator + "xt-"
				+ System.currentTimeMillis() + ".tmp";
		File dir = new File(SD_CARD_DIR).getParentFile();
		boolean b;
		// The existing folder is checked first because mkdirs returns false for a folder that is
		// already there.
		if (dir.exists())
			b = true;// 如果有了则直接传true了
		else
			b = dir.mkdirs();
		// Without the folder there is nowhere to put the XML file, so the false result is passed
		// straight back.
		if (!b)
			return b;

		File xml = new File(SD_CARD_XML);
		// An existing file is never rewritten, so the defaults are written only once and later
		// contents are kept.
		if (xml.exists()) {
			return b;
		}
		try {
			FileWriter writer = new FileWriter(xml);
			XmlSerializer xs = Xml.newSerializer();
			xs.setOutput(writer);
			xs.startDocument("UTF-8", null);
			// The root carries a ver attribute of "1.01"; the USER element with its two city
			// children follows it.
			xs.startTag(null, ROOT).attribute(null, "ver", "1.01");

			xs.startTag(null, USER)
					.startTag(null, ENCITY).text(getDCity())
					.endTag(null, ENCITY).startTag(null, CNCITY)
					.text(getDCityCn()).endTag(null, CNCITY).endTag(null, USER);

			// GB gets the literal text "null", not an empty or missing element. The CITY element
			// after it holds the default city list as a JSON array of name/code objects.
			xs.startTag(null, GB).text("null").endTag(null, GB);

			// 默认城市列表
			xs.startTag(null, CITY).text("[{\"name\":\"\u5168\u56fd\",\"code\":\"quanguo\"},{\"name\":\"\u5317\u4eac\",\"code\":\"beijing\"},{\"name\":\"\u4e0a\u6d77\",\"code\":\"shanghai\"},{\"name\":\"\u957f\u6625\",\"code\":\"zhangchun\"},{\"name\":\"\u957f\u6c99\",\"code\":\"zhangsha\"},{\"name\":\"\u91cd\u5e86\",\"code\":\"zhongqing\"},{\"name\":\"\u5e38\u5dde\",\"code\":\"changzhou\"},{\"name\":\"\u6210\u90fd\",\"code\":\"chengdou\"},{\"name\":\"\u5927\u8fde\",\"code\":\"dalian\"},{\"name\":\"\u4e1c\u839e\",\"code\":\"dongguan\"},{\"name\":\"\u798f\u5dde\",\"code\":\"fuzhou\"},{\"name\":\"\u5e7f\u5dde\",\"code\":\"guangzhou\"},{\"name\":\"\u54c8\u5c14\u6ee8\",\"code\":\"haerbin\"},{\"name\":\"\u676d\u5dde\",\"code\":\"hangzhou\"},{\"name\":\"\u5408\u80a5\",\"code\":\"hefei\"},{\"name\":\"\u6d4e\u5357\",\"code\":\"jinan\"},{\"name\":\"\u6606\u660e\",\"code\":\"kunming\"},{\"name\":\"\u5eca\u574a\",\"code\":\"langfang\"},{\"name\":\"\u5357\u660c\",\"code\":\"nanchang\"},{\"name\":\"\u5357\u4eac\",\"code\":\"nanjing\"},{\"name\":\"\u5357\u5b81\",\"code\":\"nanning\"},{\"name\":\"\u5357\u901a\",\"code\":\"nantong\"},{\"name\":\"\u5b81\u6ce2\",\"code\":\"ningbo\"},{\"name\":\"\u9752\u5c9b\",\"code\":\"qingdao\"},{\"name\":\"\u53a6\u95e8\",\"code\":\"shamen\"},{\"name\":\"\u7ecd\u5174\",\"code\":\"shaoxing\"},{\"name\":\"\u6c88\u9633\",\"code\":\"shenyang\"},{\"name\":\"\u6df1\u5733\",\"code\":\"shenzhen\"},{\"name\":\"\u77f3\u5bb6\u5e84\",\"code\":\"shijiazhuang\"},{\"name\":\"\u82cf\u5dde\",\"code\":\"suzhou\"},{\"name\":\"\u592a\u539f\",\"code\":\"taiyuan\"},{\"name\":\"\u5929\u6d25\",\"code\":\"tianjin\"},{\"name\":\"\u6e29\u5dde\",\"code\":\"wenzhou\"},{\"name\":\"\u6b66\u6c49\",\"code\":\"wuhan\"},{\"name\":\"\u65e0\u9521\",\"code\":\"wuxi\"},{\"name\":\"\u897f\u5b89\",\"code\":\"xian\"},{\"name\":\"\u90d1\u5dde\",\"code\":\"zhengzhou\"}]").endTag(null, CITY);
			xs.endTag(null, ROOT);
			xs.endDocument();
			// The serializer is flushed before the writer so its buffered output reaches the file
			// before the close.
			xs.flush();
			writer.flush();
			writer.close();
			return true;
		} catch (Exception e) {
			// Any exception while writing is logged and reported as false.
			Log.e("Exception", "error occurred while creating xml file");
			return false;
		}
	}
}
