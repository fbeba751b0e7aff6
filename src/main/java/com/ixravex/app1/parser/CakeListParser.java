/*
 * Turns a JSON page with optional current and other sections into a ProductPage, each section's
 * items becoming GoodsInfo objects through parseComment. Items from current are tagged with stock
 * 0 and items from other with stock 1, and each item's sku takes its section's title, so both
 * lists share one type yet stay distinguishable.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.GoodsInfo;
import com.ixravex.app1.model.ProductPage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CakeListParser extends Parser {
  /**
   * Copies one item's fields into a GoodsInfo field by field; missing keys become empty strings or
   * 0 through the opt getters, and the caller tags the returned object afterwards.
   */
  private GoodsInfo parseComment(JSONObject obj) {
    GoodsInfo comment = new GoodsInfo();
    comment.setTitle(obj.optString("id"));
    comment.setAuthor(obj.optString("content"));
    comment.setCategory(obj.optString("addBy"));
    comment.setCover(obj.optString("addOn"));
    comment.setMarketPrice(obj.optString("response"));
    comment.setBrand(obj.optString("rate"));
    comment.setSalePrice(obj.optString("avatar"));
    comment.setDescription(obj.optString("info"));
    comment.setDetail(obj.optString("skuDescription"));
    comment.setRemark(obj.optString("cityName"));
    comment.setStatus(obj.optInt("cityId"));
    comment.setSold(obj.optInt("goodsId"));
    if (obj.has("photos")) {
      ArrayList<String> photos = new ArrayList<>();
      JSONArray arr = obj.optJSONArray("photos");
      // A photos key whose value is not an array yields size 0, so an empty tag list is still set;
      // entries that fail getString are skipped and their stack trace printed.
      int size = arr == null ? 0 : arr.length();
      for (int i = 0; i < size; i++) {
        try {
          photos.add(arr.getString(i));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      comment.setTags(photos);
    }
    return comment;
  }

  public ProductPage parseCakeList(String data) throws JSONException {
    JSONObject obj = null;
    obj = new JSONObject(data);
    ProductPage group = new ProductPage();
    // The count totals are set only when current carries a count object; otherwise the page keeps
    // its defaults.
    if (obj.has("current")) {
      ArrayList<GoodsInfo> comments = new ArrayList<>();
      JSONObject current = obj.optJSONObject("current");
      String desc = current.optString("title");
      JSONObject count = current.optJSONObject("count");
      if (count != null) {
        group.setCountAll(count.optInt("countAll"));
        group.setCountPhoto(count.optInt("countPhoto"));
      }
      if (current.has("items")) {
        JSONArray arr = current.optJSONArray("items");
        int size = arr.length();
        for (int i = 0; i < size; i++) {
          JSONObject item = arr.optJSONObject(i);
          GoodsInfo comment = parseComment(item);
          comment.setStock(0);
          comment.setSku(desc);
          comments.add(comment);
        }
      }
      group.setCurrentItems(comments);
    }

    // Parsed the same way as current but without counts, and its items are marked with stock 1.
    if (obj.has("other")) {
      ArrayList<GoodsInfo> comments = new ArrayList<>();
      JSONObject other = obj.optJSONObject("other");
      String desc = other.optString("title");
      if (other.has("items")) {
        JSONArray arr = other.optJSONArray("items");
        int size = arr.length();
        for (int i = 0; i < size; i++) {
          JSONObject item = arr.optJSONObject(i);
          GoodsInfo comment = parseComment(item);
          comment.setStock(1);
          comment.setSku(desc);
          comments.add(comment);
        }
      }
      group.setOtherItems(comments);
    }
    return group;
  }

  @Override
  public Object parse(String response) throws JSONException {
    return parseCakeList(response);
  }
}
