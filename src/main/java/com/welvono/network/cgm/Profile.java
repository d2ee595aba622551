/*
 * Holds the connection profile for one device: its DeviceItem, the server address and id, and the
 * server and items ports. The profile is either passed in directly or read from disk, from the
 * Profile/Devices directory, the device's DATA.xml and Profile/CGMServerDevice.ini. The items port
 * is kept one above the server port, and the secure getters add 10 to each port.
 */
package com.welvono.network.cgm;

import com.welvono.network.cgm.items.DeviceItem;
import com.welvono.network.tools.Ini;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Profile {
    private static final Logger logger = LoggerFactory.getLogger(Profile.class);
    private String serverAddress;
    private DeviceItem deviceItem;
    private int itemsServerPort;
    private int serverPort;
    private String serverId;


    /**
     * Fills the profile from disk; readDataFile decides which fields stay unset when files are
     * missing.
     */
    public Profile() {
        readDataFile();
    }

    public Profile(String serverAddress, DeviceItem deviceItem, int serverPort, String serverId) {
        this.serverAddress = serverAddress;
        this.deviceItem = deviceItem;
        this.serverPort = serverPort;
        // The items port is one above the server port here and in readDataFile; for example, 5000
        // gives 5001.
        this.itemsServerPort = serverPort + 1;
        this.serverId = serverId;
    }

    public void readDataFile() {
        deviceItem = new DeviceItem();
        File profileDirectory = new File("Profile/Devices");
        if (profileDirectory.exists()) {
            File[] directories = profileDirectory.listFiles();
            // Only a single subdirectory is accepted; zero or several entries, or a lone plain
            // file, leave deviceItem with no id and the server fields unset.
            if (directories.length == 1 && directories[0].isDirectory()) {
                deviceItem.setId(directories[0].getName());
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Do not resolve external entities or DTDs
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new File("Profile/Devices/" + deviceItem.getId() + "/DATA.xml"));
                    // Each of Name, Password and Zone is copied only when its first element has a
                    // child node, so an empty element keeps the DeviceItem default.
                    if (doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild() != null)
                        deviceItem.setName(doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild().getNodeValue());
                    if (doc.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild() != null)
                        deviceItem.setPassword(doc.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild().getNodeValue());
                    if (doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild() != null)
                        deviceItem.setZone(doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild().getNodeValue());
                    // Without this file the server fields stay null or 0, while the device fields
                    // above are still set.
                    File queueFile = new File("Profile/CGMServerDevice.ini");
                    if (queueFile.exists()) {
                        Ini serverIni = new Ini(queueFile, StandardCharsets.UTF_8);
                        if (serverIni.keyExist("START", "ServerId"))
                            serverId = serverIni.get("START", "ServerId");
                        else
                            serverId = "serverId" + serverIni.get("START", "ServerIP").replaceAll("\\.", "");
                        serverAddress = serverIni.get("START", "ServerIP");
                        // A non-numeric ServerPort throws NumberFormatException, which the catch
                        // below does not handle.
                        serverPort = Integer.parseInt(serverIni.get("START", "ServerPort"));
                        itemsServerPort = serverPort + 1;
                    }
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Secure ports are offset by 10: server port 5000 gives 5010, and items port 5001 gives 5011.
     */
    public int getSecureServerPort() {
        return serverPort + 10;
    }

    public int getSecureItemsServerPort() {
        return itemsServerPort + 10;
    }


    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setItemsServerPort(int itemsServerPort) {
        this.itemsServerPort = itemsServerPort;
    }

    /**
     * Does not change itemsServerPort; set that separately to keep the one-above pairing.
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public int getItemsServerPort() {
        return itemsServerPort;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getServerId() {
        return serverId;
    }
}
