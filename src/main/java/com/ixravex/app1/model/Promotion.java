/*
 * Holds one promotion's text, type, detail, time span and label. Setters feed getters of other
 * names: setLabel fills title, which getText returns; setUri fills label for getLabel; setColor
 * fills endTime for getEndTime; setIcon fills detail for getDetail; setValue stores startTime with
 * no getter.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class Promotion implements Serializable {

    private String title;
    private int type;
    private String detail;
    private long startTime;
    private long endTime;
    private String label;

    public String getText() {
        return this.title;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public void setValue(long startTime) {
        this.startTime = startTime;
    }
    
    public void setLabel(String title) {
        this.title = title;
    }
    
    public long getEndTime() {
        return this.endTime;
    }
    
    public void setColor(long endTime) {
        this.endTime = endTime;
    }
    
    public void setUri(String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return this.label;
    }

    public void setIcon(String detail) {
        this.detail = detail;
    }
    
    public String getDetail() {
        return this.detail;
    }
}
