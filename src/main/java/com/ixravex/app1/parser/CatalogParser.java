/*
 * Builds an OrderRequest from a catalog page JSON: header fields, sort tabs, a two-level filter
 * tree, product items and banners, each block optional and skipped when its key is absent or not
 * an array or object as expected. Product items go through parseProductItems and each banner's
 * action through parseGoodsAction, both public. Every field read uses the opt getters, so missing
 * fields fall back to empty strings, 0 or NaN, while malformed text makes the JSONObject
 * constructor throw JSONException.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.AttrGroup;
import com.ixravex.app1.model.AttrGroupList;
import com.ixravex.app1.model.AttrItem;
import com.ixravex.app1.model.DeliveryInfo;
import com.ixravex.app1.model.GoodsDetail;
import com.ixravex.app1.model.OrderLine;
import com.ixravex.app1.model.OrderRequest;
import com.ixravex.app1.model.SpecItem;
import com.ixravex.app1.model.SpecOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogParser extends Parser {

  /**
   * Returns null for a null action so the caller can skip it; otherwise maps the navigation fields
   * and, when present, the filters array into name/value SpecItem pairs, leaving filters unset
   * when absent.
   */
  public GoodsDetail parseGoodsAction(JSONObject action) {
    if (action == null) {
      return null;
    }
    GoodsDetail od = new GoodsDetail();
    od.setGoodsId(action.optInt("goodsId"));
    od.setType(action.optInt("type"));
    od.setUnitId(action.optInt("unitId"));
    od.setTabName(action.optString("tabName"));
    od.setTabOrder(action.optInt("tabOrder"));
    od.setCate(action.optString("cate"));
    od.setUrl(action.optString("url"));
    od.setListId(action.optInt("listId"));
    JSONArray filters = action.optJSONArray("filters");
    if(filters != null) {
      ArrayList<SpecItem> filterList = new ArrayList<>();
      for (int i=0; i<filters.length(); i++) {
        JSONObject filter = filters.optJSONObject(i);
        SpecItem spec = new SpecItem();
        spec.setName(filter.optString("name"));
        spec.setValue(filter.optString("value"));
        filterList.add(spec);
        
      }
      od.setFilters(filterList);
    }
    return od;
  }

  public OrderRequest parseCatalogPage(String jsonData) throws JSONException {
    JSONObject root = new JSONObject(jsonData);
    JSONArray tabs = null;
    JSONArray items = null;
    JSONObject pagefilter = null;
    JSONArray banners = null;
    OrderRequest productGroup = new OrderRequest();
    productGroup.setTitle(root.optString("title"));
    tabs = root.optJSONArray("tabs");
    productGroup.setServed(root.optInt("served"));
    productGroup.setServedMsg(root.optString("servedMsg"));
    productGroup.setShowType(root.optInt("showType"));
    if (tabs != null) {
      ArrayList<SpecOption> tabList = new ArrayList<>();
      for (int i = 0; i < tabs.length(); i++) {
        JSONObject tab = tabs.optJSONObject(i);
        SpecOption tgi = new SpecOption();
        tgi.setLabel(tab.optString("label"));
        tgi.setName(tab.optString("name"));
        tgi.setSortable(tab.optInt("sortable"));
        tabList.add(tgi);
      }
      productGroup.setTabs(tabList);
    }
    // The filters object wraps its groups in an items array; when items is missing the
    // AttrGroupList is still attached, just without groups.
    pagefilter = root.optJSONObject("filters");
    if (pagefilter != null) {
      AttrGroupList pf = new AttrGroupList();
      JSONArray jarray = pagefilter.optJSONArray("items");
      if (jarray != null) {
        ArrayList<AttrGroup> filters = new ArrayList<>();
        for (int i = 0; i < jarray.length(); i++) {
          JSONObject jfilter = jarray.optJSONObject(i);
          AttrGroup itemFilter = new AttrGroup();
          itemFilter.setName(jfilter.optString("name"));
          itemFilter.setLabel(jfilter.optString("label"));
          JSONArray jValues = jfilter.optJSONArray("values");
          ArrayList<AttrItem> secondItems = new ArrayList<>();
          // The null check sits in the loop condition, so a filter with no values array still gets
          // an empty list rather than none.
          for (int j = 0; jValues != null && j < jValues.length(); j++) {
            JSONObject item = jValues.optJSONObject(j);
            AttrItem filter = new AttrItem();
            filter.setLabel(item.optString("label"));
            filter.setValue(item.optString("value"));
            secondItems.add(filter);
          }
          itemFilter.setValues(secondItems);
          filters.add(itemFilter);
        }
        pf.setItems(filters);
      }
      productGroup.setFilters(pf);
    }
    items = root.optJSONArray("items");
    if (items != null) {
      productGroup.setItems(parseProductItems(items));
    }
    banners = root.optJSONArray("banners");
    if (banners != null) {
      ArrayList<OrderLine> addList = new ArrayList<>();
      for (int i = 0; i < banners.length(); i++) {
        JSONObject bnnerItem = banners.optJSONObject(i);
        OrderLine item = new OrderLine();
        item.setId(bnnerItem.optInt("id"));
        item.setImg(bnnerItem.optString("img"));
        GoodsDetail action = parseGoodsAction(bnnerItem.optJSONObject("action"));
        // A banner without an action object keeps its default action instead of being set to null.
        if(action != null) {
          item.setAction(action);
        }
        addList.add(item);
      }
      productGroup.setBanners(addList);
    }
    return productGroup;
  }

  /**
   * Maps each product JSON object onto a DeliveryInfo by a fixed key-to-setter pairing, for
   * example id to deliveryType, img to province and price to latitude; the list has one entry per
   * element and is empty for an empty array.
   */
  public ArrayList<DeliveryInfo> parseProductItems(JSONArray items) {
    ArrayList<DeliveryInfo> goodsList = new ArrayList<>();
    for (int i = 0; i < items.length(); i++) {
      DeliveryInfo atgi;
      atgi = new DeliveryInfo();
      JSONObject item = items.optJSONObject(i);
      atgi.setDeliveryType(item.optInt("id"));
      atgi.setProvince(item.optString("img"));
      atgi.setCity(item.optString("imgCover"));
      atgi.setReceiverName(item.optString("name"));
      atgi.setDetailAddress(item.optString("label"));
      atgi.setDistrict(item.optString("info"));
      atgi.setPostcode(item.optString("unitId"));
      atgi.setCountryCode(item.optString("imgCoverLabel"));
      atgi.setRegionId(item.optInt("imgCoverLabelColor"));
      atgi.setStreet(item.optString("info1"));
      atgi.setBuilding(item.optString("info2"));
      atgi.setReceiverPhone(item.optString("brandName"));
      // Longitude is set only when oriPrice is present, so otherwise it keeps its default;
      // latitude is always set and becomes NaN when price is missing, since optDouble defaults to
      // NaN.
      if (item.has("oriPrice"))
        atgi.setLongitude(item.optDouble("oriPrice"));
      atgi.setLatitude(item.optDouble("price"));
      atgi.setRemark(item.optString("r"));
      goodsList.add(atgi);
    }
    return goodsList;
  }

  @Override
  public Object parse(String content) throws JSONException {
    return parseCatalogPage(content);
  }
}
