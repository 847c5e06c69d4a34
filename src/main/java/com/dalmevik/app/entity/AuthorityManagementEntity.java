/*
 * Serializable record for one device, given by its number and nickname, with its list of
 * AuthorityManagementItemEntity rows. The list is null until it is set, and getContent returns the
 * stored list itself.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;
import java.util.List;

public class AuthorityManagementEntity implements Serializable {

    private static final long serialVersionUID = 536489935814297437L;
    private String equipment_number;
    private String equipment_nickname;
    private List<AuthorityManagementItemEntity> content;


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

    public List<AuthorityManagementItemEntity> getContent() {
        return content;
    }

    public void setContent(List<AuthorityManagementItemEntity> content) {
        this.content = content;
    }
}
