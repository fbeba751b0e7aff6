/*
 * Serializable holder for a titled group of attribute items: setLabel fills title, setName fills
 * subtitle, and setValues keeps the given list by reference.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AttrGroup implements Serializable {
	private String title;
	private String subtitle;
	private ArrayList<AttrItem> attrs;

	public void setLabel(String title) {
		this.title = title;
	}

	public void setValues(ArrayList<AttrItem> attrs) {
		this.attrs = attrs;
	}

	public void setName(String subtitle) {
		this.subtitle = subtitle;
	}

}
