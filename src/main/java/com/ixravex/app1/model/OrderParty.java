/*
 * Holds one side of a gift order, set once through the constructor; with no setters, the getters
 * only ever return those values.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * The sender or the receiver of a gift order.
 */
public class OrderParty implements Serializable {

    private String userId;

    private String name;

    private String avatar;

    private String message;

    /**
     * Arguments go in the order user id, name, avatar, message; swapping two strings still
     * compiles but mislabels them.
     */
    public OrderParty(String userId, String name, String avatar, String message) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.message = message;
    }

    public String getName() {
        return this.name;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getMessage() {
        return this.message;
    }
}
