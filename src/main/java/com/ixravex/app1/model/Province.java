package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A product parameter row: id is its type, name the key and code the value.
 */
public class Province implements Serializable {

    private int id;

    private String name;

    private String code;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
