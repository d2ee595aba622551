/*
 * Tests OdiiCgm listing medical organizations from a value set and reading referral tasks with
 * their patients from a local MisServer, logging in before each test. A refused device must make
 * even the organization list throw.
 */
package com.welvono.network.integration.odii;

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
class OdiiCgmTest {
    /**
     * %1$s is the number used in the Task, ServiceRequest and Patient ids, %2$s the day in
     * December and %3$s the service code; every task has owner 77.1.
     */
    private static final String TASK = "{\"resourceType\":\"Task\",\"id\":\"t-%1$s\",\"status\":\"requested\",\"intent\":\"original-order\","
            + "\"authoredOn\":\"2026-12-%2$sT08:15:00.000\",\"code\":{\"coding\":[{\"code\":\"%3$s\"}]},\"focus\":{\"reference\":\"ServiceRequest/sr-%1$s\"},"
            + "\"for\":{\"reference\":\"Patient/p-%1$s\"},\"owner\":{\"reference\":\"Organization/77.1\"},\"requester\":{\"reference\":\"Organization/77.2\"}}";
    /**
     * The fields in order are the id suffix, surname, first name, patronymic and gender.
     */
    private static final String PATIENT = "{\"id\":\"p-%s\",\"name\":[{\"family\":\"%s\",\"given\":[\"%s\",\"%s\"]}],\"gender\":\"%s\",\"birthDate\":\"1988-03-14\"}";
    private MisServer mis;
    private final Odii odii = new OdiiCgm();

    @BeforeEach
    void start() throws Exception {
        // Task 2 is dated the 10th and task 3 has code B01, so only tasks 1 and 4 match A05
        // between the 15th and the 17th; only those two have patients.
        mis = MisFixture.startMis("{\"valueSets\":{\"urn:oid:1.2.643.2.69.1.1.1.64\":{\"name\":\"МО\",\"status\":\"active\",\"contains\":["
                + "{\"code\":\"77.1\",\"display\":\"Поликлиника № 1\"},{\"code\":\"77.2\",\"display\":\"Больница № 2\"}]}},"
                + "\"Task\":[" + TASK.formatted("1", "16", "A05") + "," + TASK.formatted("2", "10", "A05") + "," + TASK.formatted("3", "16", "B01") + ","
                + TASK.formatted("4", "17", "A05") + "],\"Patient\":[" + PATIENT.formatted("1", "Соколов", "Дмитрий", "Олегович", "male") + ","
                + PATIENT.formatted("4", "Морозова", "Елена", "Викторовна", "female") + "]}");
        odii.login();
    }

    @AfterEach
    void stop() {
        mis.stop();
    }

    @Test
    void readsLpusAndReferralsWithPatients() throws Exception {
        assertEquals(List.of("77.1 Поликлиника № 1", "77.2 Больница № 2"), odii.getAllLpu().stream().map(l -> l.getCode() + " " + l.getName()).toList());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Task 4 is authored at 08:15 on the 17th, the end date, and is still expected, so the end
        // day counts in full.
        List<OdiiMedicalReferral> referrals = odii.getReferrals(day.parse("2026-12-15"), day.parse("2026-12-17"), "77.1", "A05");
        assertEquals(List.of("t-1", "t-4"), referrals.stream().map(OdiiMedicalReferral::getEvnDirectionId).toList());
        OdiiMedicalReferral second = referrals.get(1);
        // The Evn id comes from the task's focus, the person id from its for reference, and
        // "female" is expected as gender 0.
        assertEquals(List.of("sr-4", "p-4", "Морозова Елена Викторовна", 0), List.of(second.getEvnId(), second.getPersonId(),
                second.getLastName() + " " + second.getFirstName() + " " + second.getPatronymic(), second.getGender()));
    }

    @Test
    void refusedRequestThrows() {
        MisFixture.refuse(mis);
        assertThrows(NetworkException.class, odii::getAllLpu);
    }
}
