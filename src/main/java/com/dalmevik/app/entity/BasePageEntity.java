package com.dalmevik.app.entity;

import java.util.List;

/**
 * A response whose data is a whole list.
 */
public class BasePageEntity<T> extends ResultEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The whole list comes in one response, with no paging fields.
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
