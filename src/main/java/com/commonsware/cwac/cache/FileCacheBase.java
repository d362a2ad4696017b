/*
 * Keeps string content in files under a root directory, one file per key, each named by an MD5
 * hash of the key. Subclasses supply create to produce fresh content. get serves the file while
 * the policy keeps it; otherwise it calls create and writes a non-empty result back through put.
 * If create returns empty after an eviction, get falls back to the old file. A null root makes
 * every operation do nothing, and the getters return null.
 */
package com.commonsware.cwac.cache;

import android.content.Context;

import com.norvivel.core.Constants;
import com.norvivel.core.util.FileUtil;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.StrUtil;

import java.io.File;

/**
 * @ClassName FileCacheBase
 * @Description 文件缓存实现类继承此类
 */
public abstract class FileCacheBase {
	protected Context context;
	
	private File cacheRoot = null;
	private Cache.DiskCachePolicy policy;
	
	public FileCacheBase(File cacheRoot, Cache.DiskCachePolicy policy) {
		this.cacheRoot = cacheRoot;
		this.policy = policy;
	}
	
	/**
	 * 你必须实现的方法，来创建缓存<br/>
	 * 
	 * @param url String类型url
	 */
	abstract protected String create(String url);
	
	/**
	 * @Description 同步方法，取得only文件缓存
	 * @param url String类型url
	 */
	public String getOld(String url) throws Exception {
		String rc = null;
		if (getCacheRoot() != null) {
			// Reads the file without consulting the policy, so it may return expired content.
			File f = buildCachedPath(url);
			if (f.exists()) {
				rc = FileUtil.getNote(context, f);
			}
		}
		return (rc);
	}
	
	/**
	 * @Description 同步方法，通过给定url来取得创建文件缓存
	 * @param url String类型url
	 */
	public String get(String url) throws Exception {
		String rc = null;
		if (getCacheRoot() != null) {
			// Set only when the file existed but was expired; this is the only case where an empty
			// create result falls back to the stale file.
			boolean wasEjected = false;
			File f = buildCachedPath(url);
			/* 文件缓存存在 */
			if (f.exists()) {
				// 文件缓存是否过期
				if (!policy.eject(f)) {
					Logger.i("[FileCacheBase] the file isn't eject,from sdcard.");
					return FileUtil.getNote(context, f);
				} else {
					Logger.i("[FileCacheBase] the file is eject.");
					wasEjected = true;
				}
			} else {
				Logger.i("[FileCacheBase] No file in sdcard." + (Constants.isShowUrl ? " key:" + url : ""));
			}
			// 如果文件缓存不存在或者过期，数据上网取
			rc = create(url);
			// 数据不为空，写入/更新缓存
			if (!StrUtil.isEmpty(rc)) {
				put(url, rc);
			}
			// 上网取失败，读取缓存文件
			else if (wasEjected) {
				rc = getOld(url);
				Logger.i("[FileCacheBase] Not from URL then from sdcard." + (Constants.isShowUrl ? " key:" + url : ""));
			}
			Logger.i("[FileCacheBase] get String is not null ->" + (rc != null));
		}
		return (rc);
	}
	
	/**
	 * @Description 放入String类型内容至文件缓存，完成写入操作
	 * @param url 缓存的key
	 * @param content，那就是String类型的内容了
	 */
	protected void put(String url, String content) {
		if (getCacheRoot() != null) {
			try {
				File f = buildCachedPath(url);
				// Write errors are logged and swallowed, so get still returns the fresh content
				// even if caching it failed.
				FileUtil.stringToFile(content, f);
			} catch (Throwable t) {
				Logger.e("[FileCacheBase]  -> Exception put cache " + t.getMessage());
			}
		}
	}
	
	/**
	 * @Description 删除给定url缓存
	 * @param url 缓存的key
	 */
	public void remove(String url) {
		if (getCacheRoot() != null) {
			try {
				File f = buildCachedPath(url);
				if (f.exists()) {
					f.delete();
				}
			} catch (Throwable t) {
				Logger.e("[FileCacheBase]  -> Exception remove cache " + t.getMessage());
			}
		}
	}
	
	public File getCacheRoot() {
		return (cacheRoot);
	}
	
	public File buildCachedPath(String url) throws Exception {
		// 此处可以更改url算法
		String hash = "gb-" + StrUtil.md5(url);
		Logger.i("[FileCacheBase] buildCachedPath->" + hash);
		return (new File(getCacheRoot(), hash));
	}

	/**
	 * @Description 同步方法，通过给定URL取得文件缓存
	 * @param url String类型url
	 */
	public String forceGet(String url) throws Exception {
		String result = null;
		if (getCacheRoot() != null) {
			// Calls create without checking any existing file or the policy, and overwrites the
			// cache only when the result is non-empty.
			result = create(url);
			/* 放入缓存 */
			if (!StrUtil.isEmpty(result)) {
				put(url, result);
			}
		}
		return (result);
	}
}
