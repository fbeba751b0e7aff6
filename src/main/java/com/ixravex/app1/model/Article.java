/*
 * Plain holder filled through setters and handed on as a ParseResult; every field stays null or 0
 * until set, and no value is checked.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

/**
 * A share of an asked-for gift: tips (text), link, title, thumbnail (author) and expiry (time).
 */
public class Article implements ParseResult {

    private String text;

    private String url;

    private String title;

    private String author;

    private long time;

    /**
     * Text, author and time can only be set; url and title are the only fields callers can read
     * back.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
