package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * The envelope of every backend response: status tells success (1), an expired or unknown login
 * (-1) and other failures apart; info is the server's message.
 */
public class ResultEntity implements Serializable {

    /**
     * Any status other than 1 or -1 makes both checks false. That includes 0, which is what a
     * response without status gives.
     */
    private static final long serialVersionUID = 1L;

    public static final int STATUS_OK = 1;
    public static final int STATUS_LOGIN_EXPIRES = -1;

    private int status;
    private String info;

    public boolean isOk() {
        return status == STATUS_OK;
    }

    /**
     * Separate from isOk so callers can send the member back to login rather than only show info.
     */
    public boolean isLoginExpires() {
        return status == STATUS_LOGIN_EXPIRES;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
