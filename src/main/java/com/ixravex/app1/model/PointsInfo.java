package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * Points used on an order: how many, and the money they were worth.
 */
public class PointsInfo implements Serializable {

    private double value;

    private int score;

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * The money the points were worth.
     */
    public double getAmount() {
        return this.value;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
