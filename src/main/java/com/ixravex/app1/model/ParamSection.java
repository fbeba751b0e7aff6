package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled section of product parameters.
 */
public class ParamSection implements Serializable {

    private String title;

    private ArrayList<Province> details;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetails(ArrayList<Province> details) {
        this.details = details;
    }

    /**
     * The parameter rows set with setDetails.
     */
    public ArrayList<Province> getParams() {
        return this.details;
    }
}
