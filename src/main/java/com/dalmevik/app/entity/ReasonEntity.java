/*
 * Plain Serializable holder. id keeps the backend's key for a reason as text, and content holds
 * the words shown for it; both are null until set.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * A reason an after-sale request can give.
 */
public class ReasonEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
