package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A province of the region tree (the children of CategoryGroup) with its cities.
 */
public class Province2 implements Serializable {

    private int id;

    private String name;

    private ArrayList<Category> cities;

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

    public void setCities(ArrayList<Category> cities) {
        this.cities = cities;
    }

    /**
     * Returns the live city list, or null until setCities is called.
     */
    public ArrayList<Category> getCategories() {
        return this.cities;
    }

    /**
     * Returns the first city whose name equals the argument, or null when there are no cities or
     * no match.
     */
    public Category findCity(String name) {
        if ((this.cities == null) || (this.cities.size() == 0)) {
            return null;
        }
        Iterator<Category> iterator = this.cities.iterator();
        while (iterator.hasNext()) {
            Category city = iterator.next();
            if (city.getCategoryName().equals(name)) {
                return city;
            }
        }
        return null;
    }

    /**
     * City names in list order; an empty list, not null, when there are no cities.
     */
    public ArrayList<String> getCityNames() {
        ArrayList<String> names = new ArrayList<String>();
        if ((this.cities == null) || (this.cities.size() == 0)) {
            return names;
        }
        Iterator<Category> iterator = this.cities.iterator();
        while (iterator.hasNext()) {
            names.add(iterator.next().getCategoryName());
        }
        return names;
    }
}
