package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * One payment towards an asked-for gift: who paid, when (ts), how much, and whether it was the
 * current user.
 */
public class PayRecord implements Serializable {

    private String name;

    private String avatar;

    private long timestamp;

    private double amount;

    private boolean self;

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }
}
