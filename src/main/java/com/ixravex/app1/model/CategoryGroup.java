/*
 * Serializable group with a title, a code and a list of Province2 children. It offers lookup of a
 * child by name and a list of all child names. Both walk the children in list order and treat a
 * null or empty list as having no children.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import com.ixravex.app1.parser.ParseResult;

public class CategoryGroup
        implements ParseResult, Serializable {
    private String title;
    private String code;

    private ArrayList<Province2> children;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChildren(ArrayList<Province2> children) {
        this.children = children;
    }

    public ArrayList<Province2> getChildren() {
        return this.children;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * The argument is matched against each child's getName(), and the first match in list order is
     * returned, or null. Example: with children named A and B, findChild("B") returns the second
     * child.
     */
    public Province2 findChild(String code) {
        if ((this.children == null) || (this.children.size() == 0)) {
            return null;
        }
        Iterator<Province2> iterator = this.children.iterator();
        while (iterator.hasNext()) {
            Province2 child = iterator.next();
            // A null child, or a child whose getName() returns null, makes this throw
            // NullPointerException.
            if (child.getName().equals(code)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Always returns a new list: empty when there are no children, otherwise names in child order
     * with duplicates kept.
     */
    public ArrayList<String> getChildNames() {
        ArrayList<String> names = new ArrayList<String>();
        if ((this.children == null) || (this.children.size() == 0)) {
            return names;
        }
        Iterator<Province2> iterator = this.children.iterator();
        while (iterator.hasNext()) {
            Province2 child = iterator.next();
            names.add(child.getName());
        }
        return names;
    }
}
