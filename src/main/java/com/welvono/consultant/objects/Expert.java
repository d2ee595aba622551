package com.welvono.consultant.objects;

import lombok.Getter;
import lombok.Setter;

/**
 * An expert account of a server, read from Servers/<server>/Experts/<id>/DATA.xml: the id is the folder name, login
 * and password are the Name and Password elements (the password keys the traffic cipher).
 */
@Getter
@Setter
public class Expert {

    private String id;
    private String login = "";
    private String password = "";
    private String zone;
    private String description;
    private String phoneNumber;
    private int expertRole;

}
