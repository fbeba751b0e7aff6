package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A gift card picked for an order: its card id and the balance it pays.
 */
public class PriceInfo implements Serializable {

    private String cardId;

    private double balance;

    public String getCardId() {
        return this.cardId;
    }

    public double getBalance() {
        return this.balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
