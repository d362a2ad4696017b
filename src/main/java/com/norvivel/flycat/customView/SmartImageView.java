/*
 * Loads an ImageView's picture from a web address. setImageUrl first checks an in-memory cache
 * shared by all instances, and on a miss it hands a UrlImage to a three-thread background pool,
 * which caches the decoded bitmap and posts it to the main thread. The mUrl field ties these steps
 * together: each request overwrites it and setImageResource clears it. The posted callback shows
 * the bitmap only if mUrl still holds the same address, so a view reused in a list keeps only its
 * latest request.
 */
package com.norvivel.flycat.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.norvivel.core.util.Logger;
import com.norvivel.core.util.UrlUtil;
import com.norvivel.flycat.customView.smartImageView.SmartImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 可从网址加载图片的 ImageView. 图片在后台线程下载, 在主线程显示; 下载失败时保留原图.
 * 列表中复用时只显示最后一次请求的图片.
 */
public class SmartImageView extends ImageView {
	/**
	 * The pool is static and shared by every instance; the threads are daemon threads, so pending
	 * downloads do not keep the JVM alive.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SmartImageView");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** 内存缓存, 最多 40 张 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(40);

	/** 当前要显示的网址, 设置本地图片后为 null */
	private String mUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		// A null address only cancels interest in earlier requests; the picture on screen stays.
		if (url == null) {
			return;
		}
		Bitmap b = CACHE.get(url);
		if (b != null) {
			setImageBitmap(b);
			return;
		}
		final SmartImage image = new UrlImage(url);
		final Context ctx = getContext();
		POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = image.getBitmap(ctx);
				if (bitmap == null) {
					return;
				}
				CACHE.put(url, bitmap);
				MAIN.post(new Runnable() {
					public void run() {
						// 期间又换了图片则不再显示
						if (url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	@Override
	public void setImageResource(int resId) {
		mUrl = null;
		super.setImageResource(resId);
	}

	/** 从网址取得的图片 */
	static class UrlImage implements SmartImage {
		private String url;

		UrlImage(String url) {
			this.url = url;
		}

		/**
		 * Any failure becomes null, so the caller's null check drops the request and leaves the
		 * current picture.
		 */
		public Bitmap getBitmap(Context context) {
			try {
				return UrlUtil.getBitmapFromUrl(url);
			} catch (Exception e) {
				Logger.e("load image error:" + url, e);
				return null;
			}
		}
	}
}
