/*
 * Name, phone and address of one pickup or delivery point in a courier order, plus an optional
 * time. Receiver.toOrderAddress builds instances with the three-argument constructor and leaves
 * time null.
 */
package com.norvivel.flycat.model;

/**
 * 订单地址(同城速递的取货/收货地址)
 */
public class OrderAddress extends Base {

	private static final long serialVersionUID = 1L;

	private String name;

	private String phone;

	private String address;

	private String time;// 取货时间

	/**
	 * No-arg constructor so the bean can be instantiated empty and filled through setters.
	 */
	public OrderAddress() {
	}

	public OrderAddress(String name, String phone, String address) {
		this.name = name;
		this.phone = phone;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
