/*
 * Holds the network-related settings as a mutable set of values, grouped into server connection,
 * Wi-Fi, Ethernet, modem, VPN and ViPNet blocks, each read and written through a plain getter and
 * setter pair. None of the setters validate or cross-check what they store, so the int codes,
 * addresses and ports hold whatever a caller supplies, and null strings are accepted. copy()
 * builds a snapshot by assigning every field to a fresh instance. Because all fields are
 * primitives or immutable Strings, later setter calls on either object never show through in the
 * other. The methods share no state beyond these fields and need no particular call order.
 */
package com.welvono.common.settings.sections;

public class NetworkSection {
    // Connection
    public static final int NO_CONNECTION = 0;
    /**
     * Codes for the connection field, which starts at NO_CONNECTION (0). setConnection stores any
     * int, so a value outside 0 to 2 is kept as given.
     */
    public static final int SERVER_DB_CONNECTION = 1;
    public static final int DISPATCHER_SOFT_CONNECTION = 2;

    private int connection = NO_CONNECTION;
    /**
     * Unlike connection and encryptionType, this field has no named constants here; the default 0
     * and any value passed to setNotify are stored unchanged.
     */
    private int notify = 0;
    private boolean backgroundServerDecisionsChecking = false;
    private boolean autoSendToCityArchive = false;
    /**
     * Each Delay flag is a separate boolean beside its auto-send flag and is set on its own;
     * nothing here forces it to false when the matching auto-send flag is false.
     */
    private boolean autoSendToCityArchiveDelay = false;
    private boolean autoSendToConsultation = false;
    private boolean autoSendToConsultationDelay = false;
    private boolean choosePhoneNumBefore = false;
    /**
     * suggestCardiologist and manualCito are the only flags in the connection block that start as
     * true; every other flag there starts false.
     */
    private boolean suggestCardiologist = true;
    private boolean autoLoadECGFromServer = false;
    private boolean checkUnsentECG = false;
    private boolean manualCito = true;
    private boolean manualConsultationParameters = false;
    /**
     * Text settings start as empty strings rather than null, so getters return a non-null value on
     * a fresh object and copy() can pass them to new String without failing.
     */
    private String cityArchivePath = "";
    private String cityArchiveLogin = "";
    private String cityArchivePassword = "";
    private String defaultExpert = "";
    private String serverIP = "";
    /**
     * Starts at 0 alongside the empty serverIP; setServerPort accepts any int, including negatives
     * or values above 65535.
     */
    private int serverPort = 0;

    // Wi-Fi
    public static final int NO_ENCRYPT = 0;
    /**
     * Codes for encryptionType, which starts at NO_ENCRYPT (0); setEncryptionType does not check
     * that a value is one of 0, 1 or 2.
     */
    public static final int WEP = 1;
    public static final int WPA_WPA2 = 2;

    /**
     * wifiOn is the only interface switch that starts true; ethernetOn, modemOn, vpnOn and
     * vipNetOn all start false.
     */
    private boolean wifiOn = true;
    private String ssId = "";
    private String wifiPassword = "";
    private int encryptionType = NO_ENCRYPT;
    /**
     * The flag and the static wifiIP, wifiMask and wifiGateway strings are stored side by side,
     * and setting one never clears the others, so the addresses keep their values while auto IP is
     * on.
     */
    private boolean wifiAutoIp = true;
    private String wifiIP = "";
    private String wifiMask = "";
    private String wifiGateway = "";

    // Ethernet
    private boolean ethernetOn = false;
    /**
     * Follows the same pattern as the Wi-Fi block: ethernetAutoIp starts true and the address
     * strings start empty.
     */
    private boolean ethernetAutoIp = true;
    private String ethernetIP = "";
    private String ethernetMask = "";
    private String ethernetGateway = "";

    // Modem
    private boolean modemOn = false;
    /**
     * Unlike the other modem strings, operatorName starts with a non-empty literal rather than an
     * empty string.
     */
    private String operatorName = "другой";
    private String apn = "";
    private String modemName = "";
    private String modemPassword = "";

    // VPN
    private boolean vpnOn = false;
    /**
     * Starts as the relative path res/client.ovpn, the only file-name field with a non-empty
     * default; vipNetKeyFileName starts empty.
     */
    private String vpnSettingsFileName = "res/client.ovpn";

    // ViPNet
    private boolean vipNetOn = false;
    private String vipNetKeyFileName = "";

    /**
     * Returns a new instance whose fields all equal this one's. Primitives are assigned directly,
     * and each String is passed through new String, which gives an equal but distinct object. A
     * field added to the class must also be added here, otherwise the copy keeps its declared
     * default. If any String field was set to null through its setter, new String throws
     * NullPointerException and no copy is returned.
     */
    public NetworkSection copy() {
        NetworkSection copy = new NetworkSection();
        copy.connection = connection;
        copy.notify = notify;
        copy.backgroundServerDecisionsChecking = backgroundServerDecisionsChecking;
        copy.autoSendToCityArchive = autoSendToCityArchive;
        // The order of these assignments does not matter, since each one writes a separate field
        // of the fresh object.
        copy.autoSendToConsultation = autoSendToConsultation;
        copy.autoSendToCityArchiveDelay = autoSendToCityArchiveDelay;
        copy.autoSendToConsultationDelay = autoSendToConsultationDelay;
        copy.choosePhoneNumBefore = choosePhoneNumBefore;
        copy.suggestCardiologist = suggestCardiologist;
        copy.autoLoadECGFromServer = autoLoadECGFromServer;
        copy.checkUnsentECG = checkUnsentECG;
        copy.manualCito = manualCito;
        copy.manualConsultationParameters = manualConsultationParameters;
        copy.cityArchivePath = new String(cityArchivePath);
        copy.cityArchiveLogin = new String(cityArchiveLogin);
        copy.cityArchivePassword = new String(cityArchivePassword);
        copy.defaultExpert = new String(defaultExpert);
        copy.serverIP = new String(serverIP);
        copy.serverPort = serverPort;
        copy.wifiOn = wifiOn;
        copy.ssId = new String(ssId);
        copy.wifiPassword = new String(wifiPassword);
        copy.encryptionType = encryptionType;
        copy.wifiAutoIp = wifiAutoIp;
        copy.wifiIP = new String(wifiIP);
        copy.wifiMask = new String(wifiMask);
        copy.wifiGateway = new String(wifiGateway);
        copy.ethernetOn = ethernetOn;
        copy.ethernetAutoIp = ethernetAutoIp;
        copy.ethernetIP = new String(ethernetIP);
        copy.ethernetMask = new String(ethernetMask);
        copy.ethernetGateway = new String(ethernetGateway);
        copy.modemOn = modemOn;
        copy.operatorName = new String(operatorName);
        copy.apn = new String(apn);
        copy.modemName = new String(modemName);
        copy.modemPassword = new String(modemPassword);
        copy.vpnOn = vpnOn;
        copy.vpnSettingsFileName = new String(vpnSettingsFileName);
        copy.vipNetOn = vipNetOn;
        copy.vipNetKeyFileName = new String(vipNetKeyFileName);
        return copy;
    }

    /**
     * Getters return the stored value or String reference directly; because Strings are immutable,
     * callers cannot change this object through them.
     */
    public int getConnection() {
        return connection;
    }

    public int getNotify() {
        return notify;
    }

    public boolean isBackgroundServerDecisionsChecking() {
        return backgroundServerDecisionsChecking;
    }

    public boolean isAutoSendToCityArchive() {
        return autoSendToCityArchive;
    }

    public boolean isAutoSendToCityArchiveDelay() {
        return autoSendToCityArchiveDelay;
    }

    public boolean isAutoSendToConsultation() {
        return autoSendToConsultation;
    }

    public boolean isAutoSendToConsultationDelay() {
        return autoSendToConsultationDelay;
    }

    public boolean isChoosePhoneNumBefore() {
        return choosePhoneNumBefore;
    }

    public boolean isSuggestCardiologist() {
        return suggestCardiologist;
    }

    public boolean isAutoLoadECGFromServer() {
        return autoLoadECGFromServer;
    }

    public boolean isCheckUnsentECG() {
        return checkUnsentECG;
    }

    public boolean isManualCito() {
        return manualCito;
    }

    public boolean isManualConsultationParameters() {
        return manualConsultationParameters;
    }

    public String getCityArchivePath() {
        return cityArchivePath;
    }

    public String getCityArchiveLogin() {
        return cityArchiveLogin;
    }

    public String getCityArchivePassword() {
        return cityArchivePassword;
    }

    public String getDefaultExpert() {
        return defaultExpert;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public boolean isWifiOn() {
        return wifiOn;
    }

    public String getSsId() {
        return ssId;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public boolean isWifiAutoIp() {
        return wifiAutoIp;
    }

    public String getWifiIP() {
        return wifiIP;
    }

    public String getWifiMask() {
        return wifiMask;
    }

    public String getWifiGateway() {
        return wifiGateway;
    }

    public boolean isEthernetOn() {
        return ethernetOn;
    }

    public boolean isEthernetAutoIp() {
        return ethernetAutoIp;
    }

    public String getEthernetIP() {
        return ethernetIP;
    }

    public String getEthernetMask() {
        return ethernetMask;
    }

    public String getEthernetGateway() {
        return ethernetGateway;
    }

    public boolean isModemOn() {
        return modemOn;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getApn() {
        return apn;
    }

    public String getModemName() {
        return modemName;
    }

    public String getModemPassword() {
        return modemPassword;
    }

    public boolean isVpnOn() {
        return vpnOn;
    }

    public String getVpnSettingsFileName() {
        return vpnSettingsFileName;
    }

    public boolean isVipNetOn() {
        return vipNetOn;
    }

    public String getVipNetKeyFileName() {
        return vipNetKeyFileName;
    }

    /**
     * Setters assign without checks, so any validation of codes, addresses and ports has to happen
     * before the call. A null is stored as given and later makes copy() throw.
     */
    public void setConnection(int connection) {
        this.connection = connection;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public void setBackgroundServerDecisionsChecking(boolean backgroundServerDecisionsChecking) {
        this.backgroundServerDecisionsChecking = backgroundServerDecisionsChecking;
    }

    public void setAutoSendToCityArchive(boolean autoSendToCityArchive) {
        this.autoSendToCityArchive = autoSendToCityArchive;
    }

    public void setAutoSendToCityArchiveDelay(boolean autoSendToCityArchiveDelay) {
        this.autoSendToCityArchiveDelay = autoSendToCityArchiveDelay;
    }

    public void setAutoSendToConsultation(boolean autoSendToConsultation) {
        this.autoSendToConsultation = autoSendToConsultation;
    }

    public void setAutoSendToConsultationDelay(boolean autoSendToConsultationDelay) {
        this.autoSendToConsultationDelay = autoSendToConsultationDelay;
    }

    public void setChoosePhoneNumBefore(boolean choosePhoneNumBefore) {
        this.choosePhoneNumBefore = choosePhoneNumBefore;
    }

    public void setSuggestCardiologist(boolean suggestCardiologist) {
        this.suggestCardiologist = suggestCardiologist;
    }

    public void setAutoLoadECGFromServer(boolean autoLoadECGFromServer) {
        this.autoLoadECGFromServer = autoLoadECGFromServer;
    }

    public void setCheckUnsentECG(boolean checkUnsentECG) {
        this.checkUnsentECG = checkUnsentECG;
    }

    public void setManualCito(boolean manualCito) {
        this.manualCito = manualCito;
    }

    public void setManualConsultationParameters(boolean manualConsultationParameters) {
        this.manualConsultationParameters = manualConsultationParameters;
    }

    public void setCityArchivePath(String cityArchivePath) {
        this.cityArchivePath = cityArchivePath;
    }

    public void setCityArchiveLogin(String cityArchiveLogin) {
        this.cityArchiveLogin = cityArchiveLogin;
    }

    public void setCityArchivePassword(String cityArchivePassword) {
        this.cityArchivePassword = cityArchivePassword;
    }

    public void setDefaultExpert(String defaultExpert) {
        this.defaultExpert = defaultExpert;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    public void setWifiAutoIp(boolean wifiAutoIp) {
        this.wifiAutoIp = wifiAutoIp;
    }

    public void setWifiIP(String wifiIP) {
        this.wifiIP = wifiIP;
    }

    public void setWifiMask(String wifiMask) {
        this.wifiMask = wifiMask;
    }

    public void setWifiGateway(String wifiGateway) {
        this.wifiGateway = wifiGateway;
    }

    public void setEthernetOn(boolean ethernetOn) {
        this.ethernetOn = ethernetOn;
    }

    public void setEthernetAutoIp(boolean ethernetAutoIp) {
        this.ethernetAutoIp = ethernetAutoIp;
    }

    public void setEthernetIP(String ethernetIP) {
        this.ethernetIP = ethernetIP;
    }

    public void setEthernetMask(String ethernetMask) {
        this.ethernetMask = ethernetMask;
    }

    public void setEthernetGateway(String ethernetGateway) {
        this.ethernetGateway = ethernetGateway;
    }

    public void setModemOn(boolean modemOn) {
        this.modemOn = modemOn;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setModemName(String modemName) {
        this.modemName = modemName;
    }

    public void setModemPassword(String modemPassword) {
        this.modemPassword = modemPassword;
    }

    public void setVpnOn(boolean vpnOn) {
        this.vpnOn = vpnOn;
    }

    public void setVpnSettingsFileName(String vpnSettingsFileName) {
        this.vpnSettingsFileName = vpnSettingsFileName;
    }

    public void setVipNetOn(boolean vipNetOn) {
        this.vipNetOn = vipNetOn;
    }

    /**
     * This setter, like the rest, only replaces the field and has no effect on copies made
     * earlier.
     */
    public void setVipNetKeyFileName(String vipNetKeyFileName) {
        this.vipNetKeyFileName = vipNetKeyFileName;
    }
}
