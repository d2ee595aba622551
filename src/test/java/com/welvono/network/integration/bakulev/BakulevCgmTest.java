/*
 * Checks BakulevCgm reading referrals from a local MisServer seeded with three orders. It covers a
 * request for one cabinet and a request made after the server starts refusing the device. Each
 * test creates and logs in its own client.
 */
package com.welvono.network.integration.bakulev;

import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.integration.MisFixture;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import stubs.mis.MisServer;

import static org.junit.jupiter.api.Assertions.*;

@Tag("workdir")
class BakulevCgmTest {
    private MisServer mis;

    @BeforeEach
    void start() throws Exception {
        // Holds the fields the three orders share; %1$s puts a different minute into the referral
        // date and the start time of each order.
        String order = "\"dateNapravleriya\":\"2026-12-17T10:%1$s:00\",\"dateCreate\":\"2026-12-16T15:20:00\",\"prStTime\":\"2026-12-17T10:%1$s:00\","
                + "\"prEndTime\":\"2026-12-17T11:00:00\",\"kabName\":\"Кабинет ЭКГ\",\"deptName\":\"Кардиология\",\"birthDay\":\"03.05.1958\","
                + "\"snils\":\"22233344455\",\"numIb\":3345,\"Prishel\":true,\"PalNmr\":4,\"snn\":1";
        // Orders 501 and 503 are in cabinet 12 and 502 is in cabinet 13, with minutes 00, 20 and
        // 40 respectively.
        mis = MisFixture.startMis("{\"orders\":["
                + "{\"NapravlenieId\":501,\"kabId\":12,\"PatId\":71,\"LastName\":\"Орлов\",\"FirstName\":\"Павел\",\"SecondName\":\"Ильич\",\"Pol\":\"M\"," + order.formatted("00") + "},"
                + "{\"NapravlenieId\":502,\"kabId\":13,\"PatId\":72,\"LastName\":\"Лебедева\",\"FirstName\":\"Ольга\",\"SecondName\":\"Петровна\",\"Pol\":\"F\"," + order.formatted("20") + "},"
                + "{\"NapravlenieId\":503,\"kabId\":12,\"PatId\":73,\"LastName\":\"Фомина\",\"FirstName\":\"Вера\",\"SecondName\":\"Ивановна\",\"Pol\":\"F\"," + order.formatted("40") + "}]}");
    }

    @AfterEach
    void stop() {
        mis.stop();
    }

    @Test
    void readsOrdersOfTheCabinet() throws Exception {
        Bakulev bakulev = new BakulevCgm();
        bakulev.login();
        List<BakulevMedicalReferral> orders = bakulev.getReferrals("12");
        // Only cabinet 12's orders come back, in the server's order: 501, then 503.
        assertEquals(List.of("501", "503"), orders.stream().map(BakulevMedicalReferral::getReferralNum).toList());
        BakulevMedicalReferral second = orders.get(1);
        // For 503, Pol "F" is expected as gender 0, PatId 73 as a long, and minute 40 as an
        // appointment at 10:40.
        assertEquals(List.of("Фомина Вера Ивановна", 0, 73L, "2026-12-17 10:40"), List.of(second.getLastName() + " " + second.getFirstName() + " "
                + second.getPatronymic(), second.getGender(), second.getPatId(), new SimpleDateFormat("yyyy-MM-dd HH:mm").format(second.getAppointmentDate())));
    }

    @Test
    void refusedRequestThrows() throws Exception {
        Bakulev bakulev = new BakulevCgm();
        bakulev.login();
        // The refusal comes after login, so it is the referral request that must throw.
        MisFixture.refuse(mis);
        assertThrows(NetworkException.class, () -> bakulev.getReferrals("12"));
    }
}
