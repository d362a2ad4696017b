/*
 * Value object for a user's account security details: contact numbers, identity card and bank
 * account. It is filled once through the constructor and read only through getters.
 */
package com.norvivel.flycat.model;

/**
 * 账户安全信息（本地保存）
 */
public class AccountSecurity extends Base {

	private static final long serialVersionUID = 1L;

	private Long uid;
	private String qq;
	private String phone;
	private String idCard;// 身份证
	private String province;
	private String city;
	private String bank;// 开户银行
	private String branch;// 开户支行
	private String card;// 银行卡号

	/**
	 * Arguments are stored as given, with no checks, so any of them may be null.
	 */
	public AccountSecurity(Long uid, String qq, String phone, String idCard,
			String province, String city, String bank, String branch,
			String card) {
		this.uid = uid;
		this.qq = qq;
		this.phone = phone;
		this.idCard = idCard;
		this.province = province;
		this.city = city;
		this.bank = bank;
		this.branch = branch;
		this.card = card;
	}

	public Long getUid() {
		return uid;
	}

	public String getQq() {
		return qq;
	}

	public String getPhone() {
		return phone;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getBank() {
		return bank;
	}

	public String getBranch() {
		return branch;
	}

	public String getCard() {
		return card;
	}

}
