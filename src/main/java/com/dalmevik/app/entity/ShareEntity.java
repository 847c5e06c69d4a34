/*
 * Plain holder of share text, image and link, all null until set. Unlike most entities here it is
 * not Serializable, so ACache's object put cannot take it and it lives only in memory.
 */
package com.dalmevik.app.entity;

/**
 * What a share sends.
 */
public class ShareEntity {

    private String title;
    private String content;
    private String imgUrl;
    private String url;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
