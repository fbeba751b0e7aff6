package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A labelled row: an SKU property value (sequence is its value id, title its name), a label of
 * the product page (timestamp holds its colour), a detail row (tag, content, remark, level) or a
 * brand grade (content and score). selected and visible are view state.
 */
public class Notice2 implements Serializable {

    private int sequence;

    private String title;

    private long timestamp;

    private String tag;

    private String content;

    private String remark;

    private int level;

    private double score;

    private boolean selected;

    private boolean visible;

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * The value id, the same as getSequence.
     */
    public int getId() {
        return this.sequence;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return this.title;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getScore() {
        return this.score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
