/*
 * Turns a place search response into an AddressBook, adding one CompactAddress per entry of the
 * results array in array order; a response without results gives an empty book.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.AddressBook;
import com.ixravex.app1.model.CompactAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSearchParser extends Parser{
  
  public AddressBook parsePlaces(String data) throws JSONException {
    JSONObject obj = null;
    AddressBook addrBook = new AddressBook();
    obj = new JSONObject(data);
    if(obj.has("results")) {
      JSONArray aroundArr = obj.optJSONArray("results");
      int count = aroundArr.length();
      for (int i = 0; i < count; i++) {
        JSONObject item = aroundArr.getJSONObject(i);
        CompactAddress address = new CompactAddress();
        address.setName(item.optString("name"));
        address.setAddress(item.optString("address"));
        if(item.has("location")) {
          JSONObject loc = item.optJSONObject("location");
          String lat = loc.optString("lat");
          String lng = loc.optString("lng");
          // The location is stored as one string with longitude first, so lat 39.9 and lng 116.4
          // give "116.4,39.9"; entries without location keep their default location.
          address.setLocation(lng + ',' + lat);
        }
        addrBook .addAddress(address);
      }
    }
    return addrBook;
  }

  @Override
  public Object parse(String content) throws JSONException {
    return parsePlaces(content);
  }
}
