/*
 * Caches text fetched from URLs in files under the given cache root, through the FileCacheBase
 * parent. getEQ stores the Context, logs the request and hands the URL to the parent's get, or to
 * forceGet when forceUpdate is true. create fetches the text with a POST only if NetUtil reports a
 * network, and otherwise throws NoNetworkAvailableRE.
 */
package com.norvivel.flycat.model;

import android.content.Context;

import com.commonsware.cwac.cache.Cache;
import com.commonsware.cwac.cache.FileCacheBase;
import com.norvivel.core.Constants;
import com.norvivel.core.exception.NoNetworkAvailableRE;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.NetUtil;
import com.norvivel.core.util.UrlUtil;

import java.io.File;

/**
 * 数据缓存
  */
public class EQCache extends FileCacheBase {

	public EQCache(File cacheRoot, Cache.DiskCachePolicy cachePolicy) {
		super(cacheRoot, cachePolicy);
	}

	/**
	 * 获取数据，forceUpdate为true时跳过缓存
	 * 
	 * @param context
	 * @param url
	 * @param forceUpdate
	 * @return
	 * @throws Exception
	 */
	public String getEQ(Context context,String url, boolean forceUpdate)
			throws Exception {
		// This must happen before the parent call below, because create reads this same context
		// when it checks the network.
		this.context=context;
		Logger.i("[EQCache] start getEQ! forceUpdate:" + forceUpdate
				+ (Constants.isShowUrl ? " | url:" + url : ""));
		if (forceUpdate) {
			return super.forceGet(url);
		}
		return super.get(url);
	}
	
	/**
	 * 从网络获取数据
	 * 
	 * @param url
	 * @return
	 */
	protected String create(String url) {
		Logger.i("[EQCache] start get json from www! "
				+ (Constants.isShowUrl ? "  url:" + url : ""));
		// Offline, this throws rather than returning null.
		if (NetUtil.isNetworkAvailable(context)) {
			return UrlUtil.postUrlResponse(url);
		} else {
			throw new NoNetworkAvailableRE("no net.",null);
		}
	}

}
