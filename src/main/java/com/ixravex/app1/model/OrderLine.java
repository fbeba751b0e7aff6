/*
 * Order line holding a sku, a GoodsDetail and a quantity, written only through setters: setImg
 * stores sku, setAction the goods and setId the quantity.
 */
package com.ixravex.app1.model;

public class OrderLine {
	private String sku;
	private GoodsDetail goods;
	/**
	 * 商品数量
	 */
	private int quantity;
	public void setId(int quantity) {
		this.quantity = quantity;
	}
	public void setAction(GoodsDetail goods) {
		this.goods = goods;
	}
	public void setImg(String sku) {
		this.sku = sku;
	}
	
}
