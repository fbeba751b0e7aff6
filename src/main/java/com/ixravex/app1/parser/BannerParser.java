/*
 * Turns a JSON object's "items" array into a ProductList of banner entries. parse builds the root
 * object and hands the array to parseBanners, which copies six string fields of each entry onto a
 * new Product in array order. A missing or empty array still gives a ProductList whose product
 * list is set, but empty.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Product;
import com.ixravex.app1.model.ProductList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser extends Parser<ProductList>{

    /**
     * Returns a fresh list every call, never null: a null or zero-length array skips the loop and
     * yields an empty list.
     */
    private ArrayList<Product> parseBanners(JSONArray jsonContents) {
        ArrayList<Product> items = new ArrayList<Product>();
        if(jsonContents != null && jsonContents.length() > 0  ) {
            for (int i = 0; i < jsonContents.length(); i++) {
                JSONObject o = jsonContents.optJSONObject(i);
                Product classify = new Product();
                // This key-to-setter pairing is the only place banner fields are placed, so code
                // reading these Products must use the same pairing. A missing key reads as an
                // empty string, not null.
                classify.setModel(o.optString("title"));
                classify.setColor(o.optString("image"));
                classify.setBrand(o.optString("label"));
                classify.setSize(o.optString("uri"));
                classify.setBarcode(o.optString("bannerNotBorderImg"));
                classify.setSku(o.optString("id"));
                items.add(classify);
            }
        }
        return items;
    }

    @Override
    public ProductList parse(String json) throws JSONException {
        ProductList list = new ProductList();
        JSONObject jsonObject = new JSONObject(json);
        JSONArray jsonContents = jsonObject.optJSONArray("items");

        ArrayList<Product> items = parseBanners(jsonContents);

        list.setProducts(items);

        return list;
    }
}
