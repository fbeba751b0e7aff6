package com.ixravex.app1.model;

/**
 * A banner or strategy entry: model is its title, color the image, brand the label, size the link
 * uri, barcode the image without border and sku its id.
 */
public class Product {

    private String model;

    private String color;

    private String brand;

    private String size;

    private String barcode;

    private String sku;

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
