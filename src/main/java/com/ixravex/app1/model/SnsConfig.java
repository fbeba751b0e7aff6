/*
 * Configuration returned as a ParseResult, holding tags, a name, an id, channel groups and lookup
 * maps keyed by name or by integer id. The map constructor stores the caller's maps by reference,
 * while the no-argument one leaves them null. getLabelById looks a shop up in the integer-keyed
 * map and returns its title.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;
import java.util.HashMap;

public class SnsConfig implements ParseResult {
	private String[] tags;
	private String name;

	public String getName() {
		return name;
	}
	
	/**
	 * Returns "" when idMap is null, empty or has no entry for i; otherwise it returns the shop's
	 * title, so id 7 mapped to a shop titled "A" gives "A".
	 */
	public String getLabelById(int i) {
        if (idMap == null || idMap.size() == 0) {
                return "";
        }
        Shop shop = idMap.get(i);
        if (shop == null) {
                return "";
        }
        return shop.getTitle();
 }

	public void setName(String name) {
		this.name = name;
	}

	public void setChannels(ArrayList<CityGroup> channels) {
		this.channels = channels;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String id;

	private ArrayList<CityGroup> channels;


	public HashMap<Integer, Shop> getIdMap() {
		return idMap;
	}

	public HashMap<String, Shop> getNameMap() {
		return nameMap;
	}

	public HashMap<String, IdName> getKeyedExtras() {
		return keyedExtras;
	}

	public String[] getTags() {
		return tags;
	}

	public HashMap<String, CityGroup> getChannelMap() {
		return channelMap;
	}

	private HashMap<String, CityGroup> channelMap;
	private HashMap<String, Shop> nameMap;
	private HashMap<Integer, Shop> idMap;
	private HashMap<String, IdName> keyedExtras;
	private HashMap<Integer, IdName> intExtras;

	/**
	 * Leaves every map null, so getLabelById returns "" and the map getters return null.
	 */
	public SnsConfig() {
	}

	public SnsConfig(String[] tags, HashMap<String, CityGroup> channelMap,
			HashMap<String, Shop> nameMap, HashMap<Integer, Shop> idMap,
			HashMap<String, IdName> keyedExtras,
			HashMap<Integer, IdName> intExtras) {
		this.tags = tags;
		this.channelMap = channelMap;
		this.nameMap = nameMap;
		this.idMap = idMap;
		this.keyedExtras = keyedExtras;
		this.intExtras = intExtras;
	}

	
	
}
