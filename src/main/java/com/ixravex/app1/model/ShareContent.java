package com.ixravex.app1.model;

import java.io.File;
import java.io.Serializable;

/**
 * What is shared to a platform: title, text, description (the summary), link, the picture and
 * thumbnail URLs from the server, a local image path or remote image URL, a drawable used when no
 * image could be had, and the platform type asked for by a web page.
 */
public class ShareContent implements Serializable {

    private String title;

    private String text;

    private String description;

    private String url;

    private String picUrl;

    private String thumb;

    private String imagePath;

    private String imageUrl;

    /**
     * -1 means no drawable.
     */
    private int resourceId = -1;

    private String type;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSummary(String summary) {
        this.description = summary;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The link shared, the same as getUrl.
     */
    public String getLinkUrl() {
        return this.url;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumb = thumbUrl;
    }

    public String getThumbnailUrl() {
        return this.thumb;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The local image as a file, or null when there is no image path.
     */
    public File getImageFile() {
        if (this.imagePath == null || this.imagePath.length() == 0) {
            return null;
        }
        return new File(this.imagePath);
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageRes(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return this.resourceId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
