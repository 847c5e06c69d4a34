/*
 * Plain Serializable holder of one message, so a list of them can be cached whole. add_time stays
 * the server's text, so any ordering or formatting needs parsing first.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * A message to the member.
 */
public class MessageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String add_time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
