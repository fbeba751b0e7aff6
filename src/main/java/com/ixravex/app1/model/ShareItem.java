/*
 * Serializable ParseResult with a title, an image URL and a price; getShippingTime returns title
 * and getDescription returns imageUrl, while getPrice returns price.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.io.Serializable;

public class ShareItem implements ParseResult, Serializable {
	public String getShippingTime() {
		return title;
	}
	private String title;
	private String imageUrl;
	public void setPrice(double price) {
		this.price = price;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	private double price;
	public double getPrice() {
		return price;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDescription() {
		return imageUrl;
	}

}
