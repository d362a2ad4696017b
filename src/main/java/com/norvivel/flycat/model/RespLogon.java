/*
 * Maps a login response onto a Result subclass. It carries a share link, whether verification
 * passed, a message, the time, the user and an interval in minutes. parse returns the object built
 * by parseTyped, which binds the whole JSON input with fastjson. The message field belongs to this
 * class and is separate from reason in Result.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * 登录信息
 */
@SuppressWarnings("serial")
public class RespLogon  extends Result implements Serializable {

	private static final long serialVersionUID = 6924232379758506934L;
	
	private String shareUrl;//分享链接
	
	private Boolean verify; //是否验证通过
	
	private String message;//消息
	
	private Date now; //当前时间
	
	private User user; //用户信息
	
	private int recMinute;// 间隔分钟数
	
	public static Result parse(String input) throws IOException {
		return parseTyped(input);
	}
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public RespLogon() {
		
	}
	
	/**
	 * Sets the status through Result(String). verify, now and user stay null and recMinute stays
	 * 0.
	 */
	public RespLogon(String result,String message) {
		super(result);
		this.message=message;
	}
	
	/**
	 * The time is stamped when the object is built, not read from input. The result field keeps
	 * its "success" default, so OK() returns true.
	 */
	public RespLogon(Boolean verify, String message, User user,int recMinute) {
		this.verify=verify;
		this.message=message;
		this.now=new Date();
		this.user=user;
		this.recMinute=recMinute;
	}
	
	public Boolean getVerify() {
		return verify;
	}

	public void setVerify(Boolean verify) {
		this.verify = verify;
	}

	public Date getNow() {
		return now;
	}

	public void setNow(Date now) {
		this.now = now;
	}

	public int getRecMinute() {
		return recMinute;
	}

	public void setRecMinute(int recMinute) {
		this.recMinute = recMinute;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static RespLogon parseTyped(String input) throws IOException {
		return JSON.parseObject(input, RespLogon.class);
	}
	
	
}
