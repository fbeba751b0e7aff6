/*
 * Serializable product summary filled by setters for id, name, image URL, price, shop name and
 * detail URL; only name and shopName can be read back.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class ProductItem implements Serializable {
	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopName() {
		return shopName;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	private int productId;

	private String name;

	private String imageUrl;

	/**
	 * The price is kept as the given string, with no numeric parsing.
	 */
	private String price;

	private String shopName;

	private String detailUrl;

}
