package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Goods record with setters only; nothing in this class reads the values back. specList holds the
 * caller's list itself, not a copy.
 */
public class GoodsDetail implements Serializable {
	private int goodsId;
	private String name;
	private int quantity;
	private String unit;
	private int status;
	private ArrayList<SpecItem> specList;
	private String description;
	private int score;
	
	private int count;
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setSpecList(ArrayList<SpecItem> specList) {
		this.specList = specList;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setCount(int count) {
		this.count = count;
	}
	

}
