package com.welvono.network.cgm.items;

import java.util.Date;

/**
 * A patient object found on the server: Item plus birth date, gender and address.
 */
public class PatientItem extends Item {

    private Date birthDate;
    private String gender;
    private String address;


    public Date getBirthDate() {
        return birthDate;
    }

    public String getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }


    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
