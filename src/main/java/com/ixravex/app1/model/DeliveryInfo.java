/*
 * Serializable delivery address made of plain fields with getters and setters, covering the
 * region, the address parts, coordinates, the receiver and a remark. No setter checks or derives
 * anything, so values come back exactly as they were stored.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class DeliveryInfo implements Serializable {
	/**
	 * The four main address parts start as empty strings, so their getters return "" rather than
	 * null before being set, while the other string fields such as street, postcode and
	 * receiverName start as null.
	 */
	private String province = "";
	private String city = "";
	private String district = "";
	private String detailAddress = "";

	public int getDeliveryType() {
		return deliveryType;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	/**
	 * Stays 0.0, like getLongitude, until a coordinate is set, so 0.0 cannot tell an unset
	 * position from a real one.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getStreet() {
		return street;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBuilding() {
		return building;
	}
	
	public int getRegionId() {
		return regionId;
	}
	public String getRemark() {
		return remark;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Defaults to 0 until setRegionId is called.
	 */
	private int regionId;

	private String countryCode; // "国家编码",

	private String postcode; // 邮编

	private String street; // "街道里弄名称",

	private String building; // "楼号门牌号",

	private double longitude; // "经度",

	private double latitude; // "纬度",

	private String receiverName; // "联系人姓名",

	private String receiverPhone; // "固定电话号码",

	private String remark; // "备注"

	private boolean selected;

	/**
	 * Defaults to 0 until setDeliveryType is called; this class gives the values no meaning.
	 */
	private int deliveryType;

	/**
	 * A fixed serialVersionUID keeps data serialized earlier readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 870306606294485293L;

}
