/*
 * Wraps the list of parameter sections. getSections returns null until setSections is called.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The parameter sections of the product page.
 */
public class ParamInfo implements Serializable {

    private ArrayList<ParamSection> sections;

    public ArrayList<ParamSection> getSections() {
        return this.sections;
    }

    public void setSections(ArrayList<ParamSection> sections) {
        this.sections = sections;
    }
}
