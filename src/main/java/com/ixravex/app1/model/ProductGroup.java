/*
 * Names a group of ProductDetail2 entries as a ParseResult: setTitle stores name, setUri stores
 * code, and the details list stays null until setDetails, after which getDetails returns that same
 * list.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class ProductGroup implements ParseResult {
    
    private String name;
    
    private String code;
    
    ArrayList<ProductDetail2> details;
    
    public ArrayList<ProductDetail2> getDetails() {
        return details;
    }
    
    public void setTitle(String name) {
        this.name = name;
    }
    
    public void setDetails(ArrayList<ProductDetail2> details) {
        this.details = details;
    }
    
    public void setUri(String code) {
        this.code = code;
    }
}
