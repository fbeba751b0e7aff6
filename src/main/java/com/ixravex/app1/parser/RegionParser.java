/*
 * Parses a region tree response into an SnsConfig. Top-level items become CityGroup objects, their
 * cities become Shop zones, and the zones' counties become IdName areas. One pass over the three
 * nested arrays builds both the tree and flat lookup maps by name and by id, which go to the
 * SnsConfig constructor together with the ordered city titles. parse delegates to parseRegions.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.CityGroup;
import com.ixravex.app1.model.IdName;
import com.ixravex.app1.model.Shop;
import com.ixravex.app1.model.SnsConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionParser extends Parser{
	
	public SnsConfig parseRegions(String resp) throws JSONException{
		JSONObject json = new JSONObject(resp);
		JSONArray jcitys = json.optJSONArray("items");
		ArrayList<CityGroup> citys = new ArrayList<CityGroup>();
		HashMap<String, CityGroup> cityMap = new HashMap<String, CityGroup>();
		HashMap<String, Shop> shops = new HashMap<String, Shop>();
		HashMap<Integer, Shop> shopsById = new HashMap<Integer, Shop>();
		
		HashMap<String, IdName> areaMap = new HashMap<String, IdName>();
		HashMap<Integer, IdName> areas = new HashMap<Integer, IdName>();
		String[] cityTitles = new String[jcitys.length()];
		for(int i=0; i<jcitys.length(); i++){
			CityGroup city = new CityGroup();
			JSONObject jcity = jcitys.optJSONObject(i);
			// An id of 0, or a missing one, is stored as -1; zones and areas below follow the same
			// rule.
			city.setId(jcity.optInt("id")==0?-1 : jcity.optInt("id"));
			city.setName(jcity.optString("name"));
			JSONArray jzones = jcity.optJSONArray("cities");
			if(jzones!=null){
				HashMap<String, Shop> zoneMap = new HashMap<String, Shop>();
				String[] zoneTitles = new String[jzones.length()];
				for(int j=0;j<jzones.length(); j++){
					Shop zone = new Shop();
					JSONObject jzone = jzones.optJSONObject(j);
					zone.setSort(jzone.optInt("id")==0?-1 : jzone.optInt("id"));
					zone.setTitle(jzone.optString("name"));
					// Each zone keeps a back-reference to its parent CityGroup.
					zone.setInfo(city);
					
					JSONArray jareas = jzone.optJSONArray("counties");
					if(jareas!=null){
						String[] areaTitles = new String[jareas.length()];
						HashMap<String, IdName> subareas = new HashMap<String, IdName>();
						
						for(int k=0;k<jareas.length(); k++){
							IdName area = new IdName();
							JSONObject jarea = jareas.optJSONObject(k);
							area.setId(jarea.optInt("id")==0?-1 : jarea.optInt("id"));
							area.setName(jarea.optString("name"));
							areaTitles[k] = area.getName();
							subareas.put(area.getName(), area);
							// The key joins the three names with no separator; for example, city
							// "A", zone "B" and area "C" give "ABC".
							String districtKey = city.getName()+zone.getTitle()+area.getName();
							areaMap.put(districtKey, area);
							// Maps keyed by id or name keep only the last entry for a repeated
							// key, so all areas stored with id -1 share one slot.
							areas.put(area.getId(), area);
						}
						zone.setTags(areaTitles);
						zone.setExtras(subareas);
					}
					zoneMap.put(zone.getTitle(), zone);
					// shops is keyed by zone title across every group, whereas zoneMap covers only
					// the current group.
					shops.put(zone.getTitle(), zone);
					
					shopsById.put(zone.getSort(), zone);
					
					zoneTitles[j] = zone.getTitle();
				}
				city.setShopNames(zoneTitles);
				city.setShopMap(zoneMap);
			}
			citys.add(city);
			cityTitles[i] = city.getName();
			cityMap.put(city.getName(), city);
		}
		SnsConfig config = new SnsConfig(cityTitles, cityMap, shops, shopsById, areaMap, areas);
		config.setId(json.optString("timeStamp"));
		// The whole raw response string is stored as the config name, and timeStamp is stored as
		// its id.
		config.setName(resp);
		config.setChannels(citys);
		return config;
	}

	@Override
	public Object parse(String data) throws JSONException {
		return this.parseRegions(data);
	}

}
