/*
 * Holds one expert's login data: the expert string set at construction, plus a password and a list
 * of Server entries, which stay null until their setters run.
 */
package com.welvono.consultant.objects;

import java.util.ArrayList;

public class Profile {

    private String expert;
    private String password;
    private ArrayList<Server> servers;

    public Profile(String expert) {
        this.expert = expert;
    }

    public String getExpert() {
        return expert;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public ArrayList<Server> getServers() {
        return servers;
    }

    public void setExpert(String expert) {
        this.expert = expert;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServers(ArrayList<Server> servers) {
        this.servers = servers;
    }

}
