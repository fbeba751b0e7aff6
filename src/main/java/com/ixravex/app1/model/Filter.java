package com.ixravex.app1.model;

import java.util.ArrayList;

/**
 * A comment read back for editing: id, text (name), time (code), anonymous flag (level) and photo
 * URLs (options). pageNo, pageSize, pageTotal and status hold the desc, shipping, service and
 * special ratings; they are 0 when the comment has none.
 */
public class Filter {

    private int id;

    private String name;

    private String code;

    private int level;

    private ArrayList<String> options;

    private int pageNo;

    private int pageSize;

    private int pageTotal;

    private int status;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<String> getOptions() {
        return this.options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageTotal() {
        return this.pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
