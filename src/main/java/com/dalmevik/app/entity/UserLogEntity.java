/*
 * Plain Serializable record of one device use as the backend reports it. equipment_number is the
 * device's number and equipment_nickname its display name, while user_name and post describe the
 * person who used it.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * One use of a device: who used it, why, and when.
 */
public class UserLogEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String equipment_number;
    private String equipment_nickname;
    private String user_name;
    private String use_reason;
    private String post;
    /**
     * Both times are kept as the server's text and nothing here parses them. Any comparison
     * therefore depends on their string format, just as DispatchActivity compares its own time
     * strings as text.
     */
    private String start_time;
    private String end_time;

    public String getEquipment_number() {
        return equipment_number;
    }

    public void setEquipment_number(String equipment_number) {
        this.equipment_number = equipment_number;
    }

    public String getEquipment_nickname() {
        return equipment_nickname;
    }

    public void setEquipment_nickname(String equipment_nickname) {
        this.equipment_nickname = equipment_nickname;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUse_reason() {
        return use_reason;
    }

    public void setUse_reason(String use_reason) {
        this.use_reason = use_reason;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
