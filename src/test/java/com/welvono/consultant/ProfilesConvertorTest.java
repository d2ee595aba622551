package com.welvono.consultant;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** users/ in the working folder (the build's workdir). */
@Tag("workdir")
public class ProfilesConvertorTest {

    /** An expert E1 (password 1234) and a server ini for 127.0.0.1:port in the folder, as Servers/<name>/ has them; ProfilesConvertor writes users/. */
    public static Path convert(Path servers, String name, int port) throws Exception {
        new UiFixture(servers).account("Experts/E1", name, "1234");
        UiFixture.serverIni(servers, port, 2);
        FileUtils.deleteDirectory(new java.io.File("users"));
        ProfilesConvertor.main(new String[]{servers.resolve("Experts").toString(), servers.resolve("CGMServerExpert.ini").toString()});
        return Path.of("users", name.trim() + ".json");
    }

    /** The profile: the expert's name, the hash of its first three letters, the ini's server with the expert's account chosen. */
    @Test
    void expertsFolderBecomesProfiles() throws Exception {
        JSONObject profile = new JSONObject(Files.readString(convert(Files.createTempDirectory("servers"), " Иванов Иван", 5000)));
        assertEquals("Иванов Иван", profile.getString("expert"));
        assertEquals(ProfilesConvertor.passwordHash("Ива".toCharArray()), profile.getString("password"));
        JSONObject server = profile.getJSONArray("servers").getJSONObject(0);
        assertEquals(java.util.List.of("127.0.0.1", "5000", "serverId127.0.0.1"),
                java.util.List.of(server.getString("ip"), server.getString("port"), server.getString("serverId")));
        JSONObject expert = server.getJSONObject("selectedExpert");
        assertEquals(java.util.List.of("E1", "Иванов Иван", "1234", "Москва"),
                java.util.List.of(expert.getString("id"), expert.getString("login"), expert.getString("password"), expert.getString("zone")));
        assertEquals("E1", server.getJSONArray("experts").getJSONObject(0).getString("id"));
    }

    @AfterEach
    void clean() throws Exception {
        FileUtils.deleteDirectory(new java.io.File("users"));
    }
}
