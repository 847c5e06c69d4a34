/*
 * Serializable pair of a device number and nickname. The one-argument constructor sets only the
 * number, so the nickname stays null until setEquipment_nickname is called.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

public class EquipmentEntity implements Serializable {

    private static final long serialVersionUID = -8532022602313271895L;
    private String equipment_number;
    private String equipment_nickname;

    public EquipmentEntity() {
    }

    public EquipmentEntity(String equipment_number) {

        this.equipment_number = equipment_number;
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
}
