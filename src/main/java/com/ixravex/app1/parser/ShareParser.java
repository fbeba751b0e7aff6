/*
 * Maps a share payload's tips, URL, title, thumbnail URL and expiry onto an Article. Missing
 * strings become "" and a missing expiry becomes 0.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Article;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParser  extends Parser<Article>{
    @Override
    public Article parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Article article = new Article();

        article.setText(o.optString("shareTips"));
        article.setUrl(o.optString("shareUrl"));
        article.setTitle(o.optString("shareTitle"));

        // The thumbnail URL is stored as the author.
        article.setAuthor(o.optString("shareThumbUrl"));
        // optLong returns 0 when "expireAt" is absent or not numeric.
        article.setTime(o.optLong("expireAt"));


        return article;
    }
}
