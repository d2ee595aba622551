/*
 * Exercises EcpCgm against a local MisServer seeded with persons, medical workers, four referrals,
 * two services and two template files. The tests cover searching for a doctor after logging in
 * with an expert's own profile, filtering referrals by date, service and patient, closing a
 * referral and posting its XML, HTML and PDF results, and a refused login. The closing test must
 * run its steps in order: login, start work for the LPU, modify the service, then check and post
 * the documents. Afterwards it reads back the server's data.
 */
package com.welvono.network.integration.ecp;

import com.welvono.network.cgm.Profile;
import com.welvono.network.cgm.items.DeviceItem;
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
class EcpCgmTest {
    /**
     * Holds the fields every referral shares, put in through %1$s; all of them are dated
     * 2026-12-16, the day the referral search uses.
     */
    private static final String DIRECTION = "\"Lpu_did\":\"10\",\"DirType_id\":\"10\",\"PayType_id\":\"1\",\"LpuSection_did\":\"20\","
            + "\"EvnDirection_insDT\":\"2026-12-16 09:30:00\",\"MedStaffFact_id\":\"71\",\"Evn_id\":\"8000\"";
    private MisServer mis;
    private final Ecp ecp = new EcpCgm();

    @BeforeEach
    void start() throws Exception {
        // Inside the text block \\" becomes \" in the JSON, so the UslugaComplexParList of 3002 is
        // a string holding its own JSON array. That array supplies the service id and the Evn_id
        // that 3002 itself lacks.
        mis = MisFixture.startMis("""
                {"Person":[
                  {"Person_id":"777","PersonSurName_SurName":"Петров","PersonFirName_FirName":"Сергей","PersonSecName_SecName":"Андреевич","PersonSnils_Snils":"12345678901"},
                  {"Person_id":"778","PersonSurName_SurName":"Смирнова","PersonFirName_FirName":"Анна","PersonSecName_SecName":"Олеговна","PersonSnils_Snils":"98765432100","Person_Sex_id":"2","PersonBirthDay_BirthDay":"1982-11-30"},
                  {"Person_id":"901","PersonSurName_SurName":"Кузнецова","PersonFirName_FirName":"Мария","PersonSecName_SecName":"Ивановна","PersonSnils_Snils":"11122233344","Person_Sex_id":"2","PersonBirthDay_BirthDay":"1960-02-01"}],
                 "MedWorker":[{"Person_id":"777","MedWorker_id":"5501"},{"Person_id":"778","MedWorker_id":"5502"}],
                 "EvnDirection":[{"EvnDirection_id":"3001","UslugaComplex_id":"4001","Person_id":"901",%1$s},
                  {"EvnDirection_id":"3002","UslugaComplex_id":null,"UslugaComplexParList":"[{\\"UslugaComplex_id\\":\\"4001\\",\\"Evn_id\\":\\"8002\\"}]","Person_id":"778",%1$s},
                  {"EvnDirection_id":"3003","UslugaComplex_id":"4999","Person_id":"901",%1$s},
                  {"EvnDirection_id":"3004","Person_id":"901",%1$s}],
                 "EvnUsluga":[{"EvnUsluga_id":"9001","EvnDirection_id":"3001","UslugaComplex_id":"4001","LpuSection_id":null},
                  {"EvnUsluga_id":"9002","EvnDirection_id":"3002","UslugaComplex_id":"4001","LpuSection_id":null}],
                 "files":{"/DATA/Programs/Settings/ecpXMLTemplate.xml":"<Protocol>{conclusion}</Protocol>",
                  "/DATA/Programs/Settings/ecpHTMLTemplate.html":"<html>{conclusion}</html>"}}
                """.formatted(DIRECTION));
    }

    @AfterEach
    void stop() {
        mis.stop();
    }

    /** The Add-doctor search: login with the expert (as SettingsController builds the profile), find by SNILS, logout. */
    @Test
    void findsDoctorBySnils() throws Exception {
        // Adds the expert as a second user, so the login with the profile built below is accepted.
        mis.data().getJSONObject("users").put("1001", "expert1");
        DeviceItem expert = new DeviceItem();
        expert.setId("1001");
        expert.setPassword("expert1");
        Profile profile = new Profile();
        profile.setServerAddress("127.0.0.1");
        profile.setDeviceItem(expert);

        ecp.login(profile);
        // The SNILS is given with dashes and a space, yet it matches the stored digits
        // 12345678901.
        EcpDoctor doctor = ecp.findDoctorBySnils("123-456-789 01");
        assertEquals(List.of(777L, "Сергей", "Петров", "Андреевич", "12345678901"),
                List.of(doctor.getId(), doctor.getFirstName(), doctor.getLastName(), doctor.getPatronymic(), doctor.getSnils()));
        // An unknown SNILS gives null, not an exception.
        assertNull(ecp.findDoctorBySnils("000-000-000 00"));
        ecp.logout();
        assertNull(((EcpCgm) ecp).sessionID);
        // After logout, the cleared session makes the search fail.
        assertThrows(NetworkException.class, () -> ecp.findDoctorBySnils("12345678901"));
    }

    @Test
    void findsReferralsOfTheLpuForTheService() throws Exception {
        ecp.login();
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-16");
        List<EcpMedicalReferral> all = ecp.getReferrals(day, day, "10", "10", new String[]{"4001"}, null, null, false);
        // 3003 is for another service; 3004 names none, so it is kept without one
        assertEquals(List.of("3001", "3002", "3004"), all.stream().map(EcpMedicalReferral::getEvnDirectionId).toList());
        // 3004 names no service, so its service id comes back as an empty string.
        assertEquals(List.of("4001", "4001", ""), all.stream().map(EcpMedicalReferral::getUslugaComplexId).toList());
        // 3002 takes 8002 from its nested list; the others keep 8000 from the shared fields.
        assertEquals(List.of("8000", "8002", "8000"), all.stream().map(EcpMedicalReferral::getEvnId).toList());
        // Person_Sex_id "2" is expected as gender 0.
        assertEquals("Кузнецова Мария Ивановна 0", all.get(0).getLastName() + " " + all.get(0).getFirstName() + " "
                + all.get(0).getPatronymic() + " " + all.get(0).getGender());

        Date birth = new SimpleDateFormat("yyyy-MM-dd").parse("1982-11-30");
        // Surname and birth date narrow the list to the one referral for person 778.
        List<EcpMedicalReferral> hers = ecp.getReferrals(day, day, "10", "10", new String[]{"4001"}, "Смирнова", birth, false);
        assertEquals(List.of("3002"), hers.stream().map(EcpMedicalReferral::getEvnDirectionId).toList());
    }

    /** Closing a referral and posting its results: what the stand-in holds afterwards. */
    @Test
    void closesReferralAndPostsResults() throws Exception {
        mis.data().getJSONArray("EvnUsluga").getJSONObject(1).put("Evn_setDT", JSONObject.NULL); // not started yet: the close sets it
        ecp.login();
        // This step is what leaves a ReviewMO entry with Lpu_id 10, which is checked at the end.
        ecp.startWorkWithReferralsFromLpu("10");
        Date set = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 15:10:00");
        // Both dates, section 21 and staff 71 are written onto service 9002, the service for
        // referral 3002.
        ecp.modifyReferralServiceInfo(3002, 4001, set, set, "21", "71");
        // No document exists for Evn 8002 until the post below, and the second check confirms the
        // post created it.
        assertFalse(ecp.checkXmlDocExisting("8002"));
        // Both templates come from the server's files map, and {conclusion} is filled in before
        // posting.
        String xml = ecp.loadXmlTemplate().replace("{conclusion}", "Норма");
        String html = ecp.loadHtmlTemplate().replace("{conclusion}", "Норма");
        ecp.postXmlAndHtml("8002", xml, "5", "12", html);
        assertTrue(ecp.checkXmlDocExisting("8002"));
        assertEquals("5501", ecp.getMedWorkerId("777"));
        // Person 901 has no MedWorker entry, which gives an empty string.
        assertEquals("", ecp.getMedWorkerId("901"));
        ecp.postPdf("8002", "5501", "ecg.pdf", "JVBERi0=");

        JSONObject data = mis.data();
        assertEquals("10", data.getJSONArray("ReviewMO").getJSONObject(0).getString("Lpu_id"));
        JSONObject service = data.getJSONArray("EvnUsluga").getJSONObject(1);
        assertEquals(List.of("2026-12-17 15:10:00", "2026-12-17 15:10:00", "21", "71"), List.of(service.getString("Evn_setDT"),
                service.getString("Evn_disDT"), service.getString("LpuSection_id"), service.getString("MedStaffFact_id")));
        assertEquals("<Protocol>Норма</Protocol>", data.getJSONArray("XmlDocument").getJSONObject(0).getString("EvnXml_Data"));
        assertEquals("ecg.pdf", data.getJSONArray("EvnMediaData").getJSONObject(0).getString("EvnMediaData_FileName"));
    }

    @Test
    void refusedLoginThrows() {
        MisFixture.refuse(mis);
        // Changing the stored password makes the device's login fail.
        assertThrows(NetworkException.class, ecp::login);
    }
}
