package com.welvono.network.integration.sparm;

import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.integration.MisFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import stubs.ftp.SparmFtpServer;

import static org.junit.jupiter.api.Assertions.*;

/** SparmFtp against a real FTP server (Apache FtpServer) on 127.0.0.1:21, the port fixed in SparmFtp. */
@Tag("workdir")
class SparmFtpTest {
    private FtpServer ftp;

    @AfterEach
    void stop() {
        ftp.stop();
    }

    private void start(String password) throws Exception {
        // The profile always keeps the fixture password and only the server's password varies,
        // which is how the refusal test is set up.
        MisFixture.writeProfile(MisFixture.PASSWORD);
        Path home = Files.createDirectories(Path.of("sparm-home"));
        for (String n : List.of("1", "2")) {
            Files.writeString(home.resolve("referral" + n + ".xml"), "<Order><Num>" + n + "</Num><OdrDate>01.01.2026</OdrDate></Order>");
        }
        ftp = SparmFtpServer.start(home.toAbsolutePath().toString(), MisFixture.DEVICE, password, 21);
    }

    @Test
    void readsEachFileAsReferral() throws Exception {
        start(MisFixture.PASSWORD);
        List<SparmMedicalReferral> referrals = new SparmFtp().getReferrals();
        // The names are sorted before comparing because the test does not fix the order in which
        // files come back.
        assertEquals(List.of("<Order><Num>1</Num><OdrDate>01.01.2026</OdrDate></Order>", "<Order><Num>2</Num><OdrDate>01.01.2026</OdrDate></Order>"),
                referrals.stream().map(r -> new String(r.getXmlData())).sorted().toList());
        SparmMedicalReferral first = referrals.get(0);
        first.setInputStudyDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 15:30:05"));
        // The study time replaces the original OdrDate 01.01.2026 with 17.12.2026 and adds OdrTime
        // 15:30:05; the whole file is the failure message.
        assertTrue(first.getIntegrationFile().endsWith("</Num><OdrDate>17.12.2026</OdrDate><OdrTime>15:30:05</OdrTime></Order>"),
                first.getIntegrationFile());
    }

    @Test
    void refusedLoginThrows() throws Exception {
        start("other");
        assertThrows(NetworkException.class, () -> new SparmFtp().getReferrals());
    }
}
