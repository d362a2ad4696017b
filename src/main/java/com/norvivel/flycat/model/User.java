/*
 * Login account bean holding both the server-side id and the locally saved uid, the credentials
 * and token, the join time and the remember-password choice.
 */
package com.norvivel.flycat.model;

/**
 * 用户
 */
public class User extends Base {

	private static final long serialVersionUID = 1L;

	private Long id;// 服务端用户ID

	private Long uid;// 本地保存的用户ID

	private String username;

	private String pass;

	private String token;

	private String jointime;// 注册时间

	private Boolean rememberMe;// 记住密码

	public User() {
	}

	/**
	 * Sets only uid, username, pass and token; id, jointime and rememberMe remain null.
	 */
	public User(Long uid, String username, String pass, String token) {
		this.uid = uid;
		this.username = username;
		this.pass = pass;
		this.token = token;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	/**
	 * 未保存过时为false
	 */
	public boolean isRememberMe() {
		// The null check before auto-unboxing avoids a NullPointerException: TRUE yields true,
		// while FALSE or null yields false.
		return rememberMe != null && rememberMe;
	}

	public void setRememberMe(Boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

}
