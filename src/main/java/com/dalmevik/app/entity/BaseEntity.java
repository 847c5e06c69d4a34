package com.dalmevik.app.entity;

/**
 * A response with its payload under data.
 */
public class BaseEntity<T> extends ResultEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The payload type varies by request; the other fields come from ResultEntity.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
