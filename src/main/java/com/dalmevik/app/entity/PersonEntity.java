/*
 * Plain Serializable holder of one performer as the backend lists them. DispatchActivity builds
 * its picker labels from realname and mobile, and copies only the chosen mobile into its phone
 * field.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * A performer of the owner's company; use_id is sent as user_id. check is the row's state in a list.
 */
public class PersonEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String use_id;
    private String realname;
    private String mobile;
    private String post;
    private String member_last_time;
    /**
     * check is false by default. As a plain field it is serialized with the rest, so a cached copy
     * keeps whatever mark a list gave it.
     */
    private boolean check;

    public String getUse_id() {
        return use_id;
    }

    public void setUse_id(String use_id) {
        this.use_id = use_id;
    }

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

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getMember_last_time() {
        return member_last_time;
    }

    public void setMember_last_time(String member_last_time) {
        this.member_last_time = member_last_time;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
