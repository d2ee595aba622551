/*
 * Plain holder for the fields common to the server's items, with one getter and setter each.
 * DeviceItem adds a password and PatientItem adds birth date, gender and address. Nothing
 * validates or defaults the values, so every getter returns null until its setter has run.
 */
package com.welvono.network.cgm.items;

/**
 * Fields shared by the server's items (experts, devices, patients); all start null.
 */
public class Item {

    private String id;
    private String name;
    private String zone;
    private String textDescription;
    private String phoneNumber;


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getZone() {
        return zone;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
