/*
 * Serializable record for one device entry, combining assignment, user, device, location and time
 * fields. Most members are plain accessors. A few getters derive display text: the online state
 * from the code in is_on_line, a device name that prefers the nickname, and a formatted online
 * time that falls back to the raw one. showDetail is a stored flag, not derived from other fields.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;
import java.util.Date;

public class IndexEntity implements Serializable {

    private static final long serialVersionUID = -6634450458193334828L;

    private String token_key;
    private String id;
    private String assign_id;
    private String member_id;
    /**
     * 分派权限
     * 10可对讲
     */
    private int intercom_permissions;


    /**
     * 在线状态
     * 10在线  40离线
     */
    private int is_on_line;

    private String online_time;

    private String user_name;
    private String user_mobile;

    private String use_reason;

    private String equipment_nickname;
    private String equipment_number;

    private String longitude;
    private String latitude;
    private String user_member_id;

    private String add_time;


    public String getUser_member_id() {
        return user_member_id;
    }

    public void setUser_member_id(String user_member_id) {
        this.user_member_id = user_member_id;
    }

    /**
     * Defaults to false; only its accessors change it.
     */
    private boolean showDetail;

    public IndexEntity() {

    }

    public IndexEntity(String user_name, String use_reason, String equipment_number, boolean isOnLine) {

        this.user_name = user_name;
        this.use_reason = use_reason;
        this.equipment_number = equipment_number;
        // Example: passing false stores 40, and isOnLine then returns false.
        this.is_on_line = isOnLine ? 10 : 40;
    }

    public boolean isOnLine() {
        return is_on_line == 10;
    }

    public String getToken_key() {
        return token_key;
    }

    public void setToken_key(String token_key) {
        this.token_key = token_key;
    }

    /**
     * 格式化在线时间
     */
    private String online_time_show;

    public String getOnline_time_show() {
        // Example: if only online_time is set, that raw value is returned; setting the formatted
        // value to null restores this fallback.
        return online_time_show == null ? online_time : online_time_show;
    }

    public void setOnline_time_show(String online_time_show) {
        this.online_time_show = online_time_show;
    }

    /**
     * 时间戳
     */
    private Date times;


    public Date getTimes() {
        return times;
    }

    public void setTimes(Date times) {
        this.times = times;
    }

    public String getDeviceName() {
        // Uses the nickname when it is non-null, else the number; if both are null, Java string
        // concatenation appends the text null after the prefix.
        return "设备" + (equipment_nickname == null ? equipment_number : equipment_nickname);
    }

    public String getOnLineValue() {
        // Derived from isOnLine, so the same code rule applies: only 10 shows as online.
        return isOnLine() ? "在线" : "离线";
    }


    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }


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

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getIs_on_line() {
        return is_on_line;
    }

    public void setIs_on_line(int is_on_line) {
        this.is_on_line = is_on_line;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public int getIntercom_permissions() {
        return intercom_permissions;
    }

    public void setIntercom_permissions(int intercom_permissions) {
        this.intercom_permissions = intercom_permissions;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUse_reason() {
        return use_reason;
    }

    public void setUse_reason(String use_reason) {
        this.use_reason = use_reason;
    }


    public String getOnline_time() {
        return online_time;
    }

    public void setOnline_time(String online_time) {
        this.online_time = online_time;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAssign_id() {
        return assign_id;
    }

    public void setAssign_id(String assign_id) {
        this.assign_id = assign_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }


    /**
     * Plain strings with accessors; none of the derived display getters reads them.
     */
    private String start_time;
    private String end_time;
    private String post;
    private String surplus_flow;
    private String realname;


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

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getSurplus_flow() {
        return surplus_flow;
    }

    public void setSurplus_flow(String surplus_flow) {
        this.surplus_flow = surplus_flow;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
