/*
 * Checks LisDirectly reading bundles of a Task and a Patient from a local MisServer. The client is
 * configured through res/CLISAdapter.properties, which each test writes before creating it. Only
 * active tasks with the configured ECG code and owner are expected back. A missing user token must
 * make the referral request throw even though login succeeds.
 */
package com.welvono.network.integration.lis;

import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.integration.MisFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import stubs.mis.MisServer;

import static org.junit.jupiter.api.Assertions.*;

@Tag("workdir")
class LisDirectlyTest {
    /**
     * %1$s is the task id, which also builds the identifier, order id, patient id and SNILS; %2$s
     * is the status, %3$s the owner organization and %4$s the surname.
     */
    private static final String BUNDLE = "{\"entry\":[{\"fullUrl\":\"Task/%1$s\",\"resource\":{\"resourceType\":\"Task\",\"id\":\"%1$s\","
            + "\"contained\":[{\"status\":\"%2$s\",\"identifier\":[{\"value\":\"N-%1$s\"}]}],\"code\":{\"coding\":[{\"code\":\"ECG-1\"}]},"
            + "\"owner\":{\"reference\":\"Organization/%3$s\"},\"authoredOn\":\"2026-12-16T09:00:00+03:00\",\"identifier\":[{\"system\":\"orderid\",\"value\":\"O-%1$s\"}]}},"
            + "{\"fullUrl\":\"Patient/p-%1$s\",\"resource\":{\"resourceType\":\"Patient\",\"identifier\":[{\"system\":\"Snils\",\"value\":\"111%1$s\"}],"
            + "\"name\":[{\"family\":\"%4$s\",\"given\":[\"Артём\",\"Сергеевич\"]}],\"gender\":\"male\",\"birthDate\":\"1965-10-10\"}}]}";
    private MisServer mis;

    @BeforeEach
    void start() throws Exception {
        // Bundle 2 belongs to owner 9 and bundle 3 is completed, so owner 1's active tasks are 1
        // and 4.
        mis = MisFixture.startMis("{\"lisToken\":\"Bearer t-1\",\"bundles\":[" + BUNDLE.formatted("1", "active", "1", "Новиков") + ","
                + BUNDLE.formatted("2", "active", "9", "Чужой") + "," + BUNDLE.formatted("3", "completed", "1", "Готовый") + ","
                + BUNDLE.formatted("4", "active", "1", "Фёдоров") + "]}");
        // The properties file is written into this folder, which may not exist yet.
        Files.createDirectories(Path.of("res"));
    }

    @AfterEach
    void stop() {
        mis.stop();
    }

    @Test
    void readsActiveReferralsOfTheOwner() throws Exception {
        // The token and address match the server's lisToken and port 5005.
        Files.writeString(Path.of("res/CLISAdapter.properties"), "lis.server.address=http://127.0.0.1:5005\nlis.server.usertoken=Bearer t-1\n"
                + "lis.ID_ECG=ECG-1\nlis.OwnerID=1\n");
        Lis lis = new LisDirectly();
        lis.login();
        List<LisMedicalReferral> referrals = lis.getReferrals();
        assertEquals(List.of("Новиков", "Фёдоров"), referrals.stream().map(LisMedicalReferral::getLastName).toList());
        // For bundle 4 these are the task id, the contained identifier, the orderid identifier,
        // the owner and the SNILS "111" plus "4".
        assertEquals(List.of("4", "N-4", "O-4", "1", "1114"), List.of(referrals.get(1).getEvnDirectionId(), referrals.get(1).getReferralNum(),
                referrals.get(1).getOrderId(), referrals.get(1).getOwnerId(), referrals.get(1).getSnils()));
    }

    @Test
    void missingTokenThrows() throws Exception {
        Files.writeString(Path.of("res/CLISAdapter.properties"), "lis.server.address=http://127.0.0.1:5005\nlis.ID_ECG=ECG-1\nlis.OwnerID=1\n");
        Lis lis = new LisDirectly();
        lis.login();
        assertThrows(NetworkException.class, lis::getReferrals);
    }
}
