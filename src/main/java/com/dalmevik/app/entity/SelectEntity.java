package com.dalmevik.app.entity;

/**
 * A choice in a picker, and whether it is the chosen one.
 */
public class SelectEntity {

    /**
     * Not Serializable, so it cannot go into the cache as an object.
     */
    private String name;
    private boolean check;

    public SelectEntity(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
