/*
 * Converts the "items" array of a notices response into a SortOptionList, with one SortOption per
 * entry: status as id, title as label and content as key.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.SortOption;
import com.ixravex.app1.model.SortOptionList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeParser extends Parser{
	
	public SortOptionList parseNotices(String response) throws JSONException{
		JSONObject json = new JSONObject(response);
		SortOptionList list = new SortOptionList();
		JSONArray items = json.optJSONArray("items");
		ArrayList<SortOption> options = new ArrayList<SortOption>();
		if(items!=null){
			for(int i=0;i<items.length();i++){
				SortOption so = new SortOption();
				JSONObject obj = items.optJSONObject(i);
				so.setId(obj.optInt("status"));
				so.setLabel(obj.optString("title"));
				so.setKey(obj.optString("content"));
				options.add(so);
			}
		}
		
		// Options are always set: when "items" is absent or not an array, the result holds an
		// empty list, not null.
		list.setOptions(options);
		return list;
	}
	
	@Override
	public Object parse(String data) throws JSONException {
		return this.parseNotices(data);
	}

}
