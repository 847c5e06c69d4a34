/*
 * One row in a multi-type list adapter. getItemType returns type, which tells a device header row
 * (TYPE_DEVICE_NUMBER) from a user assignment row (TYPE_DEVICE_USERS). The no-argument constructor
 * leaves a user row; the two-argument constructor builds a header that carries only the device
 * number and nickname. Helper getters turn the assignment's status and intercom codes into display
 * labels and choose a name to show.
 */
package com.dalmevik.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class AuthorityManagementItemEntity implements Serializable, MultiItemEntity {

    private static final long serialVersionUID = 7974490766980078825L;

    public static final int TYPE_DEVICE_NUMBER = 0;
    public static final int TYPE_DEVICE_USERS = 1;


    /**
     * Defaults to a user row, so objects built without arguments, such as deserialized rows, are
     * user rows unless set otherwise.
     */
    private int type = TYPE_DEVICE_USERS;

    /**
     * Starts true for every row; only its own accessors read or change it.
     */
    private boolean show = true;

    private String id;
    private String member_id;
    private String mobile;
    private String equipment_number;
    private String equipment_nickname;
    private String assign_start_time;
    private String assign_end_time;
    private int intercom_permissions;
    private int assign_status;
    private String add_time;

    private String supervisor;
    private int is_register;
    private int assign_time;


    public AuthorityManagementItemEntity() {

    }


    /**
     * Builds a header row: only the device fields are set, and the user fields stay null or 0.
     */
    public AuthorityManagementItemEntity(String equipment_number, String equipment_nickname) {

        this.equipment_number = equipment_number;
        this.equipment_nickname = equipment_nickname;

        this.type = TYPE_DEVICE_NUMBER;
    }


    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Returns supervisor when it is non-null, even if empty, and otherwise mobile. Example:
     * supervisor null and mobile set gives the mobile.
     */
    public String getUserName() {
        return supervisor == null ? mobile : supervisor;
    }


    public String getStatusValue() {
        String value = "未知状态";
        // Only codes 10, 30 and 40 have labels; any other value, including the default 0, gives
        // the unknown-status label.
        switch (assign_status) {
            case 10:
                return "取消分派";
            case 30:
                return "已过期";
            case 40:
                return "已取消分派";
            default:
                break;
        }
        return value;
    }

    public String getIntercomPermissionsValue() {
        String value = "不可对讲";
        // Only the code 10 gives the talk-allowed label; every other value, including the default
        // 0, gives the not-allowed label.
        if (intercom_permissions == 10) {
            return "可对讲";
        }
        return value;
    }


    public int getAssign_time() {
        return assign_time;
    }

    public void setAssign_time(int assign_time) {
        this.assign_time = assign_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAssign_start_time() {
        return assign_start_time;
    }

    public void setAssign_start_time(String assign_start_time) {
        this.assign_start_time = assign_start_time;
    }

    public String getAssign_end_time() {
        return assign_end_time;
    }

    public void setAssign_end_time(String assign_end_time) {
        this.assign_end_time = assign_end_time;
    }

    public int getIntercom_permissions() {
        return intercom_permissions;
    }

    public void setIntercom_permissions(int intercom_permissions) {
        this.intercom_permissions = intercom_permissions;
    }

    public int getAssign_status() {
        return assign_status;
    }

    public void setAssign_status(int assign_status) {
        this.assign_status = assign_status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public int getIs_register() {
        return is_register;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    @Override
    public int getItemType() {
        // Returns the same field as getType, so calling setType changes which row layout the
        // adapter picks.
        return type;
    }
}
