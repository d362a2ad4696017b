/*
 * Order bean shared by order lists, order detail and order submission. A merchant order carries
 * its goods in merchants, each Merchant holding its chosen products, while a same-city courier
 * order is marked by type and uses the pickUpAddress and shippingAddress lists. The derived
 * getters isOtherType and isAllCommented are kept out of serialization, and getStatusPro chooses
 * between the invalid reason and the normal status text.
 */
package com.norvivel.flycat.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单
 */
public class Order extends Base {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String orderSn;// 订单号

	private Long memberId;// 下单用户

	/**
	 * Null or empty marks a merchant order; see isOtherType.
	 */
	private String type;// 订单类型 other:其它 valuables:贵重物品 空:商家订单

	private String status;// 订单状态 如 订单提交、已完成、订单取消

	private String statusPro;// 状态说明

	private String invalidMsg;// 失效原因

	private Date createTime;

	private BigDecimal totalAmount;// 总金额(含运费)

	private BigDecimal deliveryFee;// 运费

	private BigDecimal productTotalPrice;// 商品总价(不含运费)

	private int productTotalQuantity;// 商品种数

	private String memo;// 备注

	private String city;

	private String deliverModel;// 配送方式

	private String shipName;
	private String shipPhone;
	private String shipSex;
	private String shipAddress;

	private boolean serviceCommented;// 服务是否已评价

	/**
	 * Starts as an empty list with the no-arg constructor, but the two-argument constructor
	 * replaces it with whatever is passed, including null.
	 */
	private ArrayList<Merchant> merchants = new ArrayList<Merchant>();// 商家及商品

	private List<OrderSimpMerchant> simpleMerchant;// 订单列表用的商家摘要

	/**
	 * Created empty so addresses can be appended directly; pickUpAddress below has no such default
	 * and starts null.
	 */
	private List<OrderAddress> shippingAddress = new ArrayList<OrderAddress>();// 收货地址(同城速递)

	private List<OrderAddress> pickUpAddress;// 取货地址(同城速递)

	public Order() {
	}

	/**
	 * Merchant-order constructor: type stays null, so isOtherType returns false.
	 */
	public Order(Long memberId, ArrayList<Merchant> merchants) {
		this.memberId = memberId;
		this.merchants = merchants;
	}

	/**
	 * Courier-order constructor: merchants keeps its empty default.
	 */
	public Order(Long memberId, String type) {
		this.memberId = memberId;
		this.type = type;
	}

	/**
	 * 同城速递订单(其它、贵重物品)
	 */
	@JSONField(serialize = false)
	public boolean isOtherType() {
		// Only the exact lowercase "other" and "valuables" match, and a null type gives false.
		// serialize = false keeps this computed flag out of the JSON that fastjson writes for the
		// order.
		return "other".equals(type) || "valuables".equals(type);
	}

	/**
	 * 评价完成(服务已评价)
	 */
	@JSONField(serialize = false)
	public boolean isAllCommented() {
		// Returns serviceCommented directly; also excluded from serialization so no extra
		// allCommented key appears.
		return serviceCommented;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 有失效原因时显示失效原因
	 */
	public String getStatusPro() {
		// A non-empty invalidMsg wins. Example: invalidMsg "A" with statusPro "B" returns "A",
		// while invalidMsg null or "" returns "B". Getter and setter therefore differ, and
		// serializing through the getters writes the chosen value under statusPro.
		return invalidMsg != null && invalidMsg.length() > 0 ? invalidMsg : statusPro;
	}

	public void setStatusPro(String statusPro) {
		this.statusPro = statusPro;
	}

	public String getInvalidMsg() {
		return invalidMsg;
	}

	public void setInvalidMsg(String invalidMsg) {
		this.invalidMsg = invalidMsg;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(BigDecimal deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public BigDecimal getProductTotalPrice() {
		return productTotalPrice;
	}

	public void setProductTotalPrice(BigDecimal productTotalPrice) {
		this.productTotalPrice = productTotalPrice;
	}

	public int getProductTotalQuantity() {
		return productTotalQuantity;
	}

	public void setProductTotalQuantity(int productTotalQuantity) {
		this.productTotalQuantity = productTotalQuantity;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDeliverModel() {
		return deliverModel;
	}

	public void setDeliverModel(String deliverModel) {
		this.deliverModel = deliverModel;
	}

	public String getShipName() {
		return shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	public String getShipPhone() {
		return shipPhone;
	}

	public void setShipPhone(String shipPhone) {
		this.shipPhone = shipPhone;
	}

	public String getShipSex() {
		return shipSex;
	}

	public void setShipSex(String shipSex) {
		this.shipSex = shipSex;
	}

	public String getShipAddress() {
		return shipAddress;
	}

	public void setShipAddress(String shipAddress) {
		this.shipAddress = shipAddress;
	}

	public boolean isServiceCommented() {
		return serviceCommented;
	}

	public void setServiceCommented(boolean serviceCommented) {
		this.serviceCommented = serviceCommented;
	}

	public ArrayList<Merchant> getMerchants() {
		return merchants;
	}

	public void setMerchants(ArrayList<Merchant> merchants) {
		this.merchants = merchants;
	}

	public List<OrderSimpMerchant> getSimpleMerchant() {
		return simpleMerchant;
	}

	public void setSimpleMerchant(List<OrderSimpMerchant> simpleMerchant) {
		this.simpleMerchant = simpleMerchant;
	}

	public List<OrderAddress> getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(List<OrderAddress> shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public List<OrderAddress> getPickUpAddress() {
		return pickUpAddress;
	}

	public void setPickUpAddress(List<OrderAddress> pickUpAddress) {
		this.pickUpAddress = pickUpAddress;
	}

}
