/*
 * Wrapper that only receives a list of AttrGroup entries, kept by reference.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

public class AttrGroupList {

	private ArrayList<AttrGroup> groups;

	public void setItems(ArrayList<AttrGroup> groups) {
		this.groups = groups;
	}

}
