/*
 * Collects one page of messages as a ParseResult: options starts empty and addOption appends, so
 * getOptions lists the messages in the order they were added.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

/**
 * One page of consultation messages; title holds the service phone number.
 */
public class DeliveryGroup implements ParseResult {

    private String title;

    private ArrayList<DeliveryOption> options = new ArrayList<DeliveryOption>();

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addOption(DeliveryOption option) {
        this.options.add(option);
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes show here too.
     */
    public ArrayList<DeliveryOption> getOptions() {
        return this.options;
    }
}
