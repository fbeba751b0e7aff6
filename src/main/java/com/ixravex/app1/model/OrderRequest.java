/*
 * Order data returned as a ParseResult, with setters that store into fields of other names:
 * setTitle sets orderId, setServed sets type, setShowType sets channel, setServedMsg sets address,
 * setFilters sets payment, setTabs sets options and setBanners sets extras. Only items has a
 * matching getter and setter pair.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

public class OrderRequest implements ParseResult {

	public ArrayList<DeliveryInfo> getItems() {
		return items;
	}

	public void setServed(int type) {
		this.type = type;
	}

	public void setFilters(AttrGroupList payment) {
		this.payment = payment;
	}

	public void setTitle(String orderId) {
		this.orderId = orderId;
	}

	public void setTabs(ArrayList<SpecOption> options) {
		this.options = options;
	}

	public void setShowType(int channel) {
		this.channel = channel;
	}

	public void setServedMsg(String address) {
		this.address = address;
	}

	public void setItems(ArrayList<DeliveryInfo> items) {
		this.items = items;
	}

	public void setBanners(ArrayList<OrderLine> extras) {
		this.extras = extras;
	}

	private ArrayList<DeliveryInfo> items;
	private String address;
	private ArrayList<SpecOption> options;
	private ArrayList<OrderLine> extras;
	private int type;
	private String remark = "";
	private String orderId;
	private AttrGroupList payment;

	/**
	 * Channel starts at 3 until setShowType changes it, while remark and note start as "" instead
	 * of null.
	 */
	private int channel = 3;
	private String note = "";

}
