/*
 * ParseResult holding a list of integer type ids, returned by reference. It starts as an empty
 * list, so getTypeIds is non-null until setTypeIds is given null.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

public class TypeIdList implements ParseResult {
	ArrayList<Integer> typeIds = new ArrayList<Integer>();

	public ArrayList<Integer> getTypeIds() {
		return typeIds;
	}

	public void setTypeIds(ArrayList<Integer> typeIds) {
		this.typeIds = typeIds;
	}

}
