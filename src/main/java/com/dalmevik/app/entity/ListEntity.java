package com.dalmevik.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list kept in the cache as one object.
 */
public class ListEntity<T> implements Serializable {

    /**
     * Kept at 1 so cached copies still read back after fields change; absent fields come back as
     * defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Declared as ArrayList because that type is Serializable; the constructor copies the list, so
     * later changes to the caller's list never reach the cached copy.
     */
    private final ArrayList<T> dataList;

    public ListEntity(List<T> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<T> getDataList() {
        return dataList;
    }
}
