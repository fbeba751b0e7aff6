/*
 * Serializable pair of strings: setLabel stores into name and setValue stores into value.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class AttrItem implements Serializable {
	private String name;
	private String value;
	public void setLabel(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
