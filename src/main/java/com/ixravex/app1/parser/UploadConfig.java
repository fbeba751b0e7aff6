/*
 * Holds the upload address fields read by UploadConfigParser and combines them into the address to
 * use.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.util.StringUtils;

/**
 * 上传配置结果。
 * url 为空时用 base_url + key 组合地址。
 */
public class UploadConfig implements ParseResult {
    private String url;
    private String key;
    private String baseUrl;

    /**
     * 构造最终地址：优先使用服务端明确给出的 url。
     */
    public String buildUrl() {
        // An explicit url wins; only when it is blank is the address formed by appending key to
        // baseUrl.
        return StringUtils.isBlank(url) ? baseUrl + key : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
