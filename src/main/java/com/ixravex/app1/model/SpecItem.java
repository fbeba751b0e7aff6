/*
 * Serializable key/value pair of strings, where setName stores the key and setValue the value.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class SpecItem implements Serializable {
	String key;
	String value;
	public void setName(String key) {
		this.key = key;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
