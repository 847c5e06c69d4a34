/*
 * Holds the login reply as plain getters and setters. It is Serializable so the whole object can
 * be put in a cache, and the snake_case property names are the keys that JSON parsing maps onto.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * The logged-in member, cached under "login": the token that signs requests and the member's role
 * (10 owner, 20 monitor, 30 user).
 */
public class LoginEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;
    private String member_id;
    private String mobile;
    /**
     * member_type is an int, so a reply without it reads as 0, which is none of the three role
     * codes.
     */
    private int member_type;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMember_type() {
        return member_type;
    }

    public void setMember_type(int member_type) {
        this.member_type = member_type;
    }
}
