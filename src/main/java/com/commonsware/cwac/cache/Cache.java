/*
 * Defines a file eviction rule and fixed age-based rules; each compares the current time with a
 * file's last-modified time to decide whether a cached file is too old to serve.
 */
package com.commonsware.cwac.cache;

import java.io.File;

public class Cache {
	/**
	 * 硬编码的缓存策略一些
	 */
	// 二天过期
	public static DiskCachePolicy policyTwoDay = new DiskCachePolicy() {
		public boolean eject(File f) {
			// Two days is 2 × 24 × 3,600,000 = 172,800,000 ms, which still fits in an int.
			return (System.currentTimeMillis() - f.lastModified() > 2 * 24 * 3600000);
		}
	};

	// 半天过期
	public static DiskCachePolicy policyHalfDay = new DiskCachePolicy() {
		public boolean eject(File f) {
			return (System.currentTimeMillis() - f.lastModified() > 12 * 3600000);
		}
	};

	// 一小时过期
	public static DiskCachePolicy policyOneHour = new DiskCachePolicy() {
		public boolean eject(File f) {
			return (System.currentTimeMillis() - f.lastModified() > 3600000);
		}
	};

	// 半小时过期
	public static DiskCachePolicy policyHalfHour = new DiskCachePolicy() {
		public boolean eject(File f) {
			return (System.currentTimeMillis() - f.lastModified() > 1800000);
		}
	};

	// 两个月过期
	public static DiskCachePolicy policyTwoMonth = new DiskCachePolicy() {
		public boolean eject(File f) {
			// The 60L literal makes the product long; 60 days is 5,184,000,000 ms, above the int
			// maximum, so int arithmetic would overflow.
			return (System.currentTimeMillis() - f.lastModified() > 60L * 24 * 3600000);
		}
	};

	// 十五天过期
	public static DiskCachePolicy policyMonth = new DiskCachePolicy() {
		public boolean eject(File f) {
			// 1,296,000,000 ms is fifteen days.
			return (System.currentTimeMillis() - f.lastModified() > 1296000000);
		}
	};

	public interface DiskCachePolicy {
		boolean eject(File f);
	}
}
