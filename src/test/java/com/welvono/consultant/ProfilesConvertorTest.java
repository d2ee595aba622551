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

    /** Makes an Experts folder and a server ini as the consultant's Servers/ has them; ProfilesConvertor writes users/. */
    public static Path convert(String name) throws Exception {
        Path dir = Files.createTempDirectory("servers");
        Files.createDirectories(dir.resolve("Experts/E1"));
        Files.writeString(dir.resolve("Experts/E1/DATA.xml"), "<DATA><Name>" + name + "</Name><Password>1234</Password><Zone>Москва</Zone>"
                + "<TextDescription>Кардиолог</TextDescription><PhoneNumber>1</PhoneNumber><Role>1</Role></DATA>");
        Files.writeString(dir.resolve("CGMServerExpert.ini"), "[START]\nServerIP=127.0.0.1\nServerPort=5000\nServerType=2\n");
        FileUtils.deleteDirectory(new java.io.File("users"));
        ProfilesConvertor.main(new String[]{dir.resolve("Experts").toString(), dir.resolve("CGMServerExpert.ini").toString()});
        return Path.of("users", name.trim() + ".json");
    }

    /** The profile: the expert's name, the hash of its first three letters, the ini's server. */
    @Test
    void expertsFolderBecomesProfiles() throws Exception {
        JSONObject profile = new JSONObject(Files.readString(convert(" Иванов Иван")));
        assertEquals("Иванов Иван", profile.getString("expert"));
        assertEquals(ProfilesConvertor.passwordHash("Ива".toCharArray()), profile.getString("password"));
        JSONObject server = profile.getJSONArray("servers").getJSONObject(0);
        assertEquals(java.util.List.of("127.0.0.1", "5000", "serverId127.0.0.1"),
                java.util.List.of(server.getString("ip"), server.getString("port"), server.getString("serverId")));
    }

    @AfterEach
    void clean() throws Exception {
        FileUtils.deleteDirectory(new java.io.File("users"));
    }
}
