/*
 * Pairs the company name with its performer rows. list stays null until set, so check it before
 * iterating. Both this and PersonEntity are Serializable, so the whole value can be cached.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The owner's company and its performers.
 */
public class PerformerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String enterprise_name;
    private List<PersonEntity> list;

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public void setEnterprise_name(String enterprise_name) {
        this.enterprise_name = enterprise_name;
    }

    public List<PersonEntity> getList() {
        return list;
    }

    public void setList(List<PersonEntity> list) {
        this.list = list;
    }
}
