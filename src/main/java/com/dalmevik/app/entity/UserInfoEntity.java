/*
 * Plain Serializable profile as the backend returns it, so the whole object can be written to the
 * cache and read back. Every field is text except member_type, so missing strings read as null
 * while a missing type reads as 0.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * The member's profile, cached under "user".
 */
public class UserInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String realname;
    private String mobile;
    /**
     * The picture is kept as a string from the backend, not as image bytes.
     */
    private String member_pictures;
    /**
     * member_type is an int, so a missing value reads as 0 rather than null.
     */
    private int member_type;
    private String mailbox;
    private String company;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMember_pictures() {
        return member_pictures;
    }

    public void setMember_pictures(String member_pictures) {
        this.member_pictures = member_pictures;
    }

    public int getMember_type() {
        return member_type;
    }

    public void setMember_type(int member_type) {
        this.member_type = member_type;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
