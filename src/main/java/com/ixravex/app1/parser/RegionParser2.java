/*
 * Parses a three-level region tree of provinces, their cities and the cities' counties into a
 * CategoryGroup. Provinces become Province2, cities become Category and counties become Attribute,
 * and every level is optional. The group also keeps the "timeStamp" value and the entire raw input
 * text. Each county also copies its province's and city's id and name, so one county entry is
 * enough to know its parents.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Attribute;
import com.ixravex.app1.model.Category;
import com.ixravex.app1.model.CategoryGroup;
import com.ixravex.app1.model.Province2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionParser2 extends Parser<CategoryGroup>{

    @Override
    public CategoryGroup parse(String json) throws JSONException {
        CategoryGroup categoryGroup = new CategoryGroup();

        JSONObject o = new JSONObject(json);
        categoryGroup.setTitle(o.optString("timeStamp"));
        // The whole input string is stored on the group, so its size grows with the response.
        categoryGroup.setCode(json);
        JSONArray contents = o.optJSONArray("items");
        if(contents != null) {
            ArrayList<Province2> items = new ArrayList<Province2>();
            for (int i = 0; i < contents.length(); i++) {
                Province2 item = new Province2();
                JSONObject option = contents.optJSONObject(i);
                item.setId(option.optInt("id"));
                item.setName(option.optString("name"));
                JSONArray cities = option.optJSONArray("cities");
                if(cities != null) {
                    ArrayList<Category> categories = new ArrayList<Category>();
                    for (int j = 0; j < cities.length(); j++) {
                        JSONObject cityObj = cities.optJSONObject(j);
                        Category category = new Category();
                        category.setCategoryId(cityObj.optInt("id"));
                        category.setCategoryName(cityObj.optString("name"));
                        // The city is added before its counties are read. This is fine because the
                        // list holds the same object, and setItems below still reaches it.
                        categories.add(category);
                        JSONArray counties = cityObj.optJSONArray("counties");
                        if(counties != null) {
                            ArrayList<Attribute> entries = new ArrayList<Attribute>();
                            for (int k = 0; k < counties.length(); k++) {
                                JSONObject countyObj = counties.optJSONObject(k);
                                Attribute entry = new Attribute();
                                entry.setId(countyObj.optInt("id"));
                                entry.setName(countyObj.optString("name"));
                                // each county also carries its province and city
                                entry.setSortOrder(item.getId());
                                entry.setIcon(item.getName());
                                entry.setCount(category.getCategoryId());
                                entry.setDescription(category.getCategoryName());
                                entries.add(entry);
                            }
                            category.setItems(entries);
                        }
                    }
                    // A province without "cities" never has setCities called. A city without
                    // "counties" never has setItems called.
                    item.setCities(categories);
                }
                items.add(item);
            }
            categoryGroup.setChildren(items);
        }

        return categoryGroup;
    }

    /**
     * Same result as parse.
     */
    public CategoryGroup parseCategoryGroup(String json) throws JSONException {
        return parse(json);
    }
}
