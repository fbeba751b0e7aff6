/*
 * Option with a sort order, a name and a value: setSortable stores sortOrder, setLabel stores
 * optionName and setName stores optionValue.
 */
package com.ixravex.app1.model;

public class SpecOption {

	private int sortOrder;
	private String optionName;
	private String optionValue;
	public void setSortable(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public void setLabel(String optionName) {
		this.optionName = optionName;
	}
	public void setName(String optionValue) {
		this.optionValue = optionValue;
	}
	
}
