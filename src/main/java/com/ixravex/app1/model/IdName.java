/*
 * Pairs an int id with a name; the no-argument constructor leaves id 0 and name null until the
 * setters run, while the other sets both at once.
 */
package com.ixravex.app1.model;

/**
 * An id and a name, used for counties.
 */
public class IdName {

    private int id;

    private String name;

    public IdName() {
    }

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
