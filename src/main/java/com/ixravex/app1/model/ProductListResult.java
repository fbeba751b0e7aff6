/*
 * ParseResult that carries one list of ProductItem entries, kept by reference and returned as is;
 * it is null until setProducts is called.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

public class ProductListResult implements ParseResult {

	private ArrayList<ProductItem> products;

	public ArrayList<ProductItem> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<ProductItem> products) {
		this.products = products;
	}

}
