/*
 * Saved delivery address of the user, holding contact name, salutation, phone, address and map
 * coordinates.
 */
package com.norvivel.flycat.model;

/**
 * 收货地址
 */
public class Receiver extends Base {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;// 联系人

	private String sex;// 先生/女士

	private String phone;

	private String address;

	private double latitude;

	private double longitude;

	/**
	 * Copies only name, phone and address into a new OrderAddress. id, sex and the coordinates are
	 * dropped and time stays null, so later edits to this Receiver do not reach the order address.
	 */
	public OrderAddress toOrderAddress() {
		return new OrderAddress(name, phone, address);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
