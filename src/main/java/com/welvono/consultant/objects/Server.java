/*
 * Describes one configured server: name, address, port and id, a type, two int flags, billing name
 * and credentials, an Ini object, and a list of experts with one selected. It also holds the
 * integer protocol constants: negative reply codes that SocketClient.read(int) turns into
 * exceptions, two server type values, and command codes for the measurement exchange. Apart from
 * toString, every method only gets or sets a field.
 */
package com.welvono.consultant.objects;

import com.welvono.consultant.tools.Ini;

import java.util.ArrayList;
import java.util.List;

public class Server {

    /**
     * SocketClient.read(int) gives each of these seven codes its own ServerException message; any
     * other negative reply gets a generic one.
     */
    public final static int ERROR = -1;
    public final static int UNKNOWN_ERROR = -2;
    public final static int CLIENT_IS_NOT_FOUND_ERROR = -3;
    public final static int CLIENT_IS_NOT_AUTHORIZED_ERROR = -4;
    public final static int ITEM_IS_NOT_FOUND_ERROR = -5;
    public final static int NO_DATABASE_ERROR = -6;
    public final static int DAY_LOG_NOT_FOUND_ERROR = -7;

    /**
     * Values for the type field; it defaults to 0, which matches neither.
     */
    public final static int SERVER_USUAL_TYPE = 2;
    public final static int SERVER_BILLING_TYPE = 1;

    // команды и другое, связанное с процессом измерения
    public final static int OK = 1;
    public final static int LOGIN_CLIENT = 3;
    public final static int MES_LOGOUT = 5;
    public final static int MEASUREMENT_WITH_PRIORITY = 6;
    public final static int MES_MEASUREMENT_PROCESS_IS_FINISHED = 7;
    public final static int MES_GET_OBJECT_MEASUREMENT_1 = 14;
    public final static int MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS = 15;
    public final static int MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS_1 = 32;
    public final static int MES_PROCESS_REQUEST = 52;
    public final static int MEASUREMENT_SPECIFICALLY = 17;
    public final static int MEASUREMENT_IS_ARRIVED = 19;
    public final static int GET_MEASUREMENT_INFO = 33;
    public final static int GET_SENDER_INFO = 40;
    public final static int GET_EXPERT_DESCRIPTION = 19;
    public final static int REDIRECT = -5;

    private String name;
    private String ip;
    /**
     * Kept as a String, like itemsDataPort, so it must be parsed before SocketClient.connect,
     * which takes an int.
     */
    private String port;
    private String serverId;
    private int type;

    /**
     * Plain ints with no constants here; both default to 0.
     */
    private int active;
    private int proxy;
    private String itemsDataPort;
    private String billingName;

    private Ini serverIniFile;
    private String billingLogin;
    private String billingPass;

    /**
     * Starts as an empty list, so getExperts is non-null unless setExperts(null) is called.
     */
    private List<Expert> experts = new ArrayList<Expert>();

    /**
     * Null until set; toString then shows only the name.
     */
    private Expert selectedExpert;

    @Override
    public String toString() {
        // Example: name "Main" with selected login "doc1" gives "Main: doc1"; with no expert or a
        // null login it gives "Main: ".
        String expert = "";
        if (selectedExpert != null && selectedExpert.getLogin() != null) {
            expert = selectedExpert.getLogin();
        }
        return name + ": " + expert;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getServerId() {
        return serverId;
    }

    public int getType() {
        return type;
    }

    public int getActive() {
        return active;
    }

    public int getProxy() {
        return proxy;
    }

    public String getItemsDataPort() {
        return itemsDataPort;
    }

    public String getBillingName() {
        return billingName;
    }

    public Ini getServerIniFile() {
        return serverIniFile;
    }

    public String getBillingLogin() {
        return billingLogin;
    }

    public String getBillingPass() {
        return billingPass;
    }

    public List<Expert> getExperts() {
        return experts;
    }

    public Expert getSelectedExpert() {
        return selectedExpert;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setProxy(int proxy) {
        this.proxy = proxy;
    }

    public void setItemsDataPort(String itemsDataPort) {
        this.itemsDataPort = itemsDataPort;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public void setServerIniFile(Ini serverIniFile) {
        this.serverIniFile = serverIniFile;
    }

    public void setBillingLogin(String billingLogin) {
        this.billingLogin = billingLogin;
    }

    public void setBillingPass(String billingPass) {
        this.billingPass = billingPass;
    }

    /**
     * Stores the caller's list itself, replacing the initial empty list.
     */
    public void setExperts(List<Expert> experts) {
        this.experts = experts;
    }

    public void setSelectedExpert(Expert selectedExpert) {
        this.selectedExpert = selectedExpert;
    }
}
