package com.welvono.network.integration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import stubs.mis.MisServer;

/**
 * The device profile the MIS clients read from the working folder (Profile/, tests tagged "workdir" run in
 * the build folder) and the MIS stand-in on the clients' fixed port 5005 of its ServerIP 127.0.0.1.
 */
public final class MisFixture {
    public static final String DEVICE = "DEV001";
    public static final String PASSWORD = "devpass";

    private MisFixture() {
    }

    public static void writeProfile(String password) throws IOException {
        Files.createDirectories(Path.of("Profile/Devices", DEVICE));
        Files.writeString(Path.of("Profile/Devices", DEVICE, "DATA.xml"),
                "<Device><Name>Кардиограф 1</Name><Password>" + password + "</Password><Zone>3</Zone></Device>");
        Files.writeString(Path.of("Profile/CGMServerDevice.ini"), "[START]\nServerIP=127.0.0.1\nServerPort=5000\n");
    }

    /** Starts the stand-in with the given data and the device as its only user. */
    public static MisServer startMis(String data) throws IOException {
        writeProfile(PASSWORD);
        return new MisServer(new JSONObject(data).put("users", new JSONObject().put(DEVICE, PASSWORD)), 5005);
    }

    /** The stand-in refuses the device from now on. */
    public static void refuse(MisServer mis) {
        mis.data().getJSONObject("users").put(DEVICE, "changed");
    }
}
