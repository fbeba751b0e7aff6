package com.ixravex.app1.model;

import java.util.HashMap;

/**
 * A province of the region data: its id, its name (which is also its key in
 * SnsConfig.getChannelMap), the names of its cities and the cities by name.
 */
public class CityGroup {

    private int id;

    private String name;

    private String[] cityNames;

    private HashMap<String, Shop> shopMap;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The key the group is stored under in the channel map, that is its name.
     */
    public String getKey() {
        return this.name;
    }

    /**
     * Same list as getCityNames: the parser fills it from the cities it builds.
     */
    public void setShopNames(String[] shopNames) {
        this.cityNames = shopNames;
    }

    public String[] getCityNames() {
        return this.cityNames;
    }

    public void setCityNames(String[] cityNames) {
        this.cityNames = cityNames;
    }

    public void setShopMap(HashMap<String, Shop> shopMap) {
        this.shopMap = shopMap;
    }
}
