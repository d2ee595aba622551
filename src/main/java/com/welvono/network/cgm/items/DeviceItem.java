package com.welvono.network.cgm.items;

/**
 * The device this program logs in as (Profile/Devices/<id>/DATA.xml): Item plus its password.
 */
public class DeviceItem extends Item {

    private String password;


    public String getPassword() {
        return password;
    }


    public void setPassword(String password) {
        this.password = password;
    }
}
