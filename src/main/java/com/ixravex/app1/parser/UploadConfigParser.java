/*
 * Reads base_url, key and url from an upload config response into an UploadConfig, with parse
 * delegating to parseUploadConfig.
 */
package com.ixravex.app1.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传配置解析器。
 * 保存上传地址、文件 key 和 base URL。
 */
public class UploadConfigParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseUploadConfig(param);
    }

    /**
     * 解析上传配置，调用 buildUrl() 得到实际地址。
     */
    public UploadConfig parseUploadConfig(String param) throws JSONException {
        UploadConfig config = new UploadConfig();
        JSONObject json = new JSONObject(param);
        // optString yields empty strings for missing keys, so the config never holds null from
        // this parser.
        config.setBaseUrl(json.optString("base_url"));
        config.setKey(json.optString("key"));
        config.setUrl(json.optString("url"));
        return config;
    }
}
