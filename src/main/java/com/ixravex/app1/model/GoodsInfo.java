/*
 * Serializable product record with plain getters and setters for title, author, pricing, stock,
 * sales, images, text and classification. Each getter returns the field its name matches, and
 * nothing is checked or computed on the way in or out.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsInfo implements Serializable {
	private String title;
	private String author;
	/**
	 * Starts at 0, so getStatus returns 0 before setStatus is called; every other int field also
	 * defaults to 0.
	 */
	private int status = 0;
	private String sku;
	/**
	 * Both prices are kept as strings exactly as given, and no parsing or number formatting
	 * happens in this class.
	 */
	private String marketPrice;
	private String salePrice;
	private int stock;
	private int sold;
	private String cover;
	private String description;
	private String detail;
	private String remark;

	public String getDescription() {
		return description;
	}

	/**
	 * Keeps the caller's list by reference, and getTags returns that same list, so changes on
	 * either side are seen by the other.
	 */
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getSku() {
		return sku;
	}

	public void setSold(int sold) {
		this.sold = sold;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public int getStock() {
		return stock;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAuthor() {
		return author;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCover() {
		return cover;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCategory() {
		return category;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getBrand() {
		return brand;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStatus() {
		return status;
	}

	public int getSold() {
		return sold;
	}

	public String getDetail() {
		return detail;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Null until setTags is called, so getTags can return null.
	 */
	private ArrayList<String> tags;
	private String category;
	private String brand;

}
