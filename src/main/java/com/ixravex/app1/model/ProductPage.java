/*
 * Page of goods returned as a ParseResult, with a total count, a page size, a main list and an
 * extra list. setCountAll writes totalCount, setCountPhoto writes pageSize, setCurrentItems writes
 * items and setOtherItems writes extras.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

public class ProductPage implements ParseResult {
	private int totalCount;
	
	public int getTotalCount() {
		return totalCount;
	}
	public void setCountAll(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * Package-private and null until set, like extras; the getters return the same list
	 * references.
	 */
	ArrayList<GoodsInfo> items;
	private int pageSize;

	public void setCurrentItems(ArrayList<GoodsInfo> items) {
		this.items = items;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setCountPhoto(int pageSize) {
		this.pageSize = pageSize;
	}
	ArrayList<GoodsInfo> extras;
	public void setOtherItems(ArrayList<GoodsInfo> extras) {
		this.extras = extras;
	}
	public ArrayList<GoodsInfo> getItems() {
		return items;
	}
	public ArrayList<GoodsInfo> getExtras() {
		return extras;
	}
}
