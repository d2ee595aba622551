/*
 * Tests GitSmpCgm reading a call card and sending an ECG result to a local MisServer seeded with
 * two cards for 2026 at substation 5, logging in before each test. For an unknown card, the
 * server's error text must reach the caller as the NetworkException message. A refused device must
 * make requests throw.
 */
package com.welvono.network.integration.gitsmp;

import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.integration.MisFixture;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import stubs.mis.MisServer;

import static org.junit.jupiter.api.Assertions.*;

@Tag("workdir")
class GitSmpCgmTest {
    private MisServer mis;
    private final GitSmp gitSmp = new GitSmpCgm();

    @BeforeEach
    void start() throws Exception {
        mis = MisFixture.startMis("""
                {"cards":[{"call_card":101,"call_card_year":2026,"substation":5,"sex":1,"firstname":"Игорь","surname":"Волков","secname":"Семёнович","snils":"44455566677","birthday":"1949-07-15"},
                 {"call_card":102,"call_card_year":2026,"substation":5,"sex":2,"firstname":"Нина","surname":"Зайцева","secname":"Юрьевна","snils":"55566677788","birthday":"1955-01-09"}]}
                """);
        gitSmp.login();
    }

    @AfterEach
    void stop() {
        mis.stop();
    }

    @Test
    void readsCardAndSendsResult() throws Exception {
        // Cards are looked up by number, year and substation.
        GitSmpMedicalReferral card = gitSmp.getReferral(102, 2026, 5);
        // The direction id joins the three keys, so 102, 2026 and 5 give "10220265". Sex 2 is
        // expected as gender 0.
        assertEquals(List.of("Зайцева Нина Юрьевна", 0, "55566677788", "1955-01-09", "10220265"), List.of(card.getLastName() + " " + card.getFirstName()
                + " " + card.getPatronymic(), card.getGender(), card.getSnils(), new SimpleDateFormat("yyyy-MM-dd").format(card.getBirthDate()),
                card.getEvnDirectionId()));
        gitSmp.sendEcg("E-1", GitSmp.GIT_SMP_SEND_DECISION_TYPE_DOC, new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17"), "JVBERi0=", 102, 2026, 5);
        JSONObject sent = mis.data().getJSONArray("sendECG").getJSONObject(0);
        // The document decision type is expected to arrive as type 1, with the card number and the
        // result text passed through unchanged.
        assertEquals(List.of("E-1", 102, 1, "JVBERi0="), List.of(sent.getString("id"), sent.getInt("call_card"), sent.getInt("type"), sent.getString("result")));
    }

    /** An unknown call card: the server's description is the error, for the card and for the result sent to it. */
    @Test
    void unknownCardThrowsTheServersMessage() throws Exception {
        // Card 103 is not in the seeded data, so the lookup fails with the server's text.
        assertEquals("Карта вызова не найдена", assertThrows(NetworkException.class, () -> gitSmp.getReferral(103, 2026, 5)).getMessage());
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17");
        // Sending a result for the same missing card gives that same text.
        assertEquals("Карта вызова не найдена", assertThrows(NetworkException.class,
                () -> gitSmp.sendEcg("E-2", GitSmp.GIT_SMP_SEND_DECISION_TYPE_DOC, day, "JVBERi0=", 103, 2026, 5)).getMessage());
    }

    @Test
    void refusedRequestThrows() {
        MisFixture.refuse(mis);
        // Card 101 exists, so only the refusal can cause the failure.
        assertThrows(NetworkException.class, () -> gitSmp.getReferral(101, 2026, 5));
    }
}
