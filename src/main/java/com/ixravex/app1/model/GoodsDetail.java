/*
 * Serializable goods detail that is only written here, with each setter storing into a field of
 * another name: setCate sets description, setFilters sets specList, setUnitId sets quantity,
 * setUrl sets unit, setTabName sets name, setType sets status, setTabOrder sets score and
 * setListId sets count.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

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
	public void setCate(String description) {
		this.description = description;
	}
	public void setFilters(ArrayList<SpecItem> specList) {
		this.specList = specList;
	}
	public void setUnitId(int quantity) {
		this.quantity = quantity;
	}
	public void setUrl(String unit) {
		this.unit = unit;
	}
	public void setTabName(String name) {
		this.name = name;
	}
	public void setType(int status) {
		this.status = status;
	}
	public void setTabOrder(int score) {
		this.score = score;
	}
	public void setListId(int count) {
		this.count = count;
	}
	

}
