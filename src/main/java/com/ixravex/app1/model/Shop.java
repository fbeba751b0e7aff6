package com.ixravex.app1.model;

import java.util.HashMap;

/**
 * A city of the region data: sort is its id and title its name. info is the province it belongs
 * to, tags the names of its counties and extras the counties by name.
 */
public class Shop {

    private int sort;

    private String title;

    private CityGroup info;

    private String[] tags;

    private HashMap<String, IdName> extras;

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CityGroup getInfo() {
        return this.info;
    }

    public void setInfo(CityGroup info) {
        this.info = info;
    }

    public String[] getTags() {
        return this.tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setExtras(HashMap<String, IdName> extras) {
        this.extras = extras;
    }
}
