package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A message on an order: its text, whether it is the customer's reply, and its time in seconds
 * (0 when unknown).
 */
public class OrderMessage implements Serializable {

    private String content;

    private boolean reply;

    private int timestamp;

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isReply() {
        return this.reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTime() {
        return this.timestamp;
    }
}
