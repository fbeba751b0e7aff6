package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * One promise of the product page: its label, text and link, and whether it is shown in the top
 * row.
 */
public class ActionItem implements Serializable {

    private String label;

    private String uri;

    private String content;

    private boolean enabled;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return this.label;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return this.uri;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShowTop() {
        return this.enabled;
    }
}
