/*
 * Holds app-wide settings: fixed values such as the database name used by GenericDao's shorter
 * constructor, service URLs built from BASE_URL, and mutable static switches for URL display,
 * logging and proxy use.
 */
package com.norvivel.core;

public abstract class Constants {

	/**
	 * app api &apos;s base url体系
	 */
	public static final String BASE_URL = "http://app.sample-service.example";
	
	public final static int NUM = 20;

	public final static int NUM30 = 40;
	/**
	 * Built once from BASE_URL when the class loads; since it is not final, code can reassign it
	 * at runtime.
	 */
	public static String FEEDBACK_URL = BASE_URL + "/api/feedback.action";//反馈
	public static String CHECK_UPDATE_URL = BASE_URL + "/api/check.action";//更新
	public static String PHONE_MIEI = "phone_miei";

  /**
   * 访问的链接数据地址显示开关
   */
  public static boolean isShowUrl = false;
  
  /**
   * 程序是否打开LOG状态
   */
  public static boolean isLog = false;
	
  /**
   * app open proxy
   */
  public static boolean openProxy = false;

	/*** 数据库名称*/
	public static final String DATABASE_NAME = "norvivel.db";
  
	/**
	 * 缓存图片大小
	 */
	public static final int CACHE_IMG_IN_MEMORY_SIZE = 10;

  public static boolean isOpenProxy() {
        return Constants.openProxy;
    }
}
