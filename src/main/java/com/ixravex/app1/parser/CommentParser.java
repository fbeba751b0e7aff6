/*
 * Turns a comments JSON response into a CartGroupList with one Filter per comment, using Filter's
 * generic fields to carry the comment data. parse is the Parser entry point and delegates to
 * parseComments.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.CartGroupList;
import com.ixravex.app1.model.Filter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends Parser {

	/**
	 * A response without a "comments" key yields an empty list. An array entry that is not an
	 * object makes getJSONObject throw JSONException, which reaches the caller.
	 */
	public CartGroupList parseComments(String response) throws JSONException {
		CartGroupList sqInfo = new CartGroupList();
		JSONObject json = new JSONObject(response);
		if (json.has("comments")) {
			JSONArray comments = json.getJSONArray("comments");
			int len = comments.length();
			Filter infoS;
			for (int i = 0; i < len; i++) {
				JSONObject commentObj = comments.getJSONObject(i);
				infoS = new Filter();
				infoS.setId(commentObj.optInt("id"));
				infoS.setName(commentObj.optString("content"));
				infoS.setCode(commentObj.optString("addOn"));
				infoS.setLevel(commentObj.optInt("anonymous"));
				// When a comment has no photos, options stay unset rather than becoming an empty
				// list.
				if (commentObj.has("photos")) {
					ArrayList<String> images = new ArrayList<String>();
					JSONArray photos = commentObj.getJSONArray("photos");
					int imageCount = photos.length();
					for (int j = 0; j < imageCount; j++) {
						images.add(photos.getString(j));
					}
					infoS.setOptions(images);
				}
				if (commentObj.has("rate")) {
					// The four rate sub-scores desc, shipping, service and special go into pageNo,
					// pageSize, pageTotal and status; a missing sub-score reads as 0.
					JSONObject scoreObj = commentObj.getJSONObject("rate");
					infoS.setPageNo(scoreObj.optInt("desc"));
					infoS.setPageSize(scoreObj.optInt("shipping"));
					infoS.setPageTotal(scoreObj.optInt("service"));
					infoS.setStatus(scoreObj.optInt("special"));
				}
				sqInfo.addGroup(infoS);
			}
		}
		return sqInfo;
	}

	@Override
	public Object parse(String data) throws JSONException {
		return this.parseComments(data);
	}

}
