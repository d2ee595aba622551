package com.welvono.consultant.controllers;

import com.welvono.common.settings.M25SettingsManager;
import com.welvono.common.settings.SettingsManager;
import com.welvono.consultant.UiFixture;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.AddEcpDoctorDialog;
import com.welvono.consultant.views.EcpIntegrationSettings;
import com.welvono.consultant.views.SettingsView;
import com.welvono.consultant.views.StudyQueueView;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import stubs.mis.MisServer;

import static com.welvono.consultant.controllers.SwingWindows.*;
import static org.junit.jupiter.api.Assertions.*;

/** The settings window and its ECP panel; res/ in the working folder (the build's workdir), the MIS stand-in on 5005. */
@Tag("workdir")
class SettingsControllerTest {
    /**
     * The test writes and reads both ECP files as windows-1251 text, so the Cyrillic names and
     * post titles round-trip.
     */
    private static final Charset CP1251 = Charset.forName("windows-1251");
    private static final Path DOCTORS = Path.of("res/ecpdoctors.json"), XML = Path.of("res/ecpxml.json");
    private static MisServer mis;

    @BeforeAll
    static void start() throws Exception {
        UiFixture.lookAndFeel();
        mis = new MisServer(new JSONObject().put("users", new JSONObject().put("E1", "pw1")).put("Person", new JSONArray()
                .put(new JSONObject("{\"Person_id\":\"777\",\"PersonSurName_SurName\":\"Петров\",\"PersonFirName_FirName\":\"Сергей\","
                        + "\"PersonSecName_SecName\":\"Андреевич\",\"PersonSnils_Snils\":\"12345678901\"}"))), 5005);
    }

    @AfterAll
    static void stop() {
        if (mis != null)
            mis.stop();
    }

    @BeforeEach
    void clean() throws Exception {
        // res/ is created first because the ECP test writes into it. The settings file and both
        // ECP files are then removed, so each test starts from default settings and no saved
        // doctors or LPU.
        Files.createDirectories(Path.of("res"));
        for (String f : new String[]{"configuration.xml", "ecpdoctors.json", "ecpxml.json"})
            Files.deleteIfExists(Path.of("res", f));
    }

    /** Settings open from the queue window; a changed flag survives Apply and a restart; the Holter folder chooser sets the path. */
    @Test
    void changedSettingsSurviveApplyAndRestart() throws Exception {
        ApplicationContext context = new ApplicationContext();
        SettingsManager manager = context.getBean(SettingsManager.class);
        // The flag's starting value is read rather than assumed, so the test holds whichever
        // default the settings give.
        boolean auto = manager.getProgramSettings().getConsultantSection().isAutoReceive();
        // The queue window is built on the EDT. Its worker list is empty, so no server is polled.
        StudyQueueView queue = (StudyQueueView) UiFixture.onEdt(() -> new StudyQueueController(List.of(), context).getView());
        // Queued so the test thread moves on to wait for the settings window instead of being held
        // inside the click.
        SwingUtilities.invokeLater(() -> queue.getBtnSettings().doClick());
        SettingsView view = await(SettingsView.class);
        edt(() -> view.getChAutoReceive().doClick());
        // Before Apply, a settings manager built afresh still reads the old flag, so the click
        // alone stored nothing.
        assertEquals(auto, new M25SettingsManager().getProgramSettings().getConsultantSection().isAutoReceive());
        edt(() -> view.getBtnApply().doClick());
        // After Apply, the controller's own manager holds the flipped flag as its last saved
        // settings.
        assertEquals(!auto, manager.getLastSavedProgramSettings().getConsultantSection().isAutoReceive());

        File dir = Files.createTempDirectory("holter").toFile();
        // Queued as well, because the file chooser is modal and would hold an EDT call until
        // closed. The test reaches the chooser through await instead.
        SwingUtilities.invokeLater(() -> view.getBtnHolterPath().doClick());
        JFileChooser chooser = await(JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(dir);
            chooser.approveSelection();
        });
        // The path field is filled after the chooser closes, so the test waits for it rather than
        // checking at once.
        until(() -> dir.getAbsolutePath().equals(view.getTfHolterPath().getText()));
        edt(() -> view.getBtnOk().doClick());

        assertFalse(view.isShowing());
        // Fresh managers stand for a restart: after OK, both the flipped flag and the chosen
        // Holter path are read back.
        assertEquals(!auto, new M25SettingsManager().getProgramSettings().getConsultantSection().isAutoReceive());
        assertEquals(dir.getAbsolutePath(), new M25SettingsManager().getProgramSettings().getConsultantSection().getHolterPath());
        edt(queue::dispose);
    }

    /**
     * The ECP panel lists the server's doctors and settings; rows deleted one after another go (by button, not a
     * stale index); a doctor found by SNILS in the MIS is saved and listed, a wrong SNILS shows "not found".
     */
    @Test
    void ecpDoctorsAreListedDeletedAndAdded() throws Exception {
        // This writes three doctors, two for server "local" and one for "other". The panel lists
        // only the two of the chosen server's id, and the first row's post column shows code 121
        // with its title.
        Files.writeString(DOCTORS, "[" + doctor("local", "1", "111-111-111 11", 121) + "," + doctor("other", "2", "222-222-222 22", 34)
                + "," + doctor("local", "3", "333-333-333 33", 34) + "]", CP1251);
        // One XML setting, for server "local", with LPU 10, which the panel's LPU field shows.
        Files.writeString(XML, "[{\"serverId\":\"local\",\"lpu\":\"10\",\"xmlType\":\"3\",\"xmlId\":\"4\"}]", CP1251);
        Expert expert = new Expert();
        expert.setId("E1");
        expert.setPassword("pw1");
        Server server = new Server();
        server.setName("Local");
        server.setIp("127.0.0.1");
        server.setServerId("local");
        server.setSelectedExpert(expert);

        // Built in a queued task, so the test thread is not held if the window opens modally.
        SwingUtilities.invokeLater(() -> new SettingsController(null, new M25SettingsManager(), new ApplicationContext(), List.of(server)));
        SettingsView view = await(SettingsView.class);
        SwingUtilities.invokeLater(() -> view.getPnlEcpShow().dispatchEvent(
                new MouseEvent(view.getPnlEcpShow(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        EcpIntegrationSettings ecp = await(EcpIntegrationSettings.class);
        JTable table = ecp.getTableEcpDoctors();
        assertEquals("10", ecp.getTfIdLpu().getText());
        assertEquals(2, table.getRowCount());
        assertEquals("121\t Врач функциональной диагностики", table.getValueAt(0, 3));

        // Each pass takes the button in column 4 of row 0, clicks it, and confirms with answer(0).
        // With left = 1 the first doctor goes and one row stays; with left = 0 the table is empty.
        // rows copies left because the lambda needs an effectively final value.
        for (int left = 1; left >= 0; left--) {
            JButton delete = (JButton) table.getValueAt(0, 4);
            SwingUtilities.invokeLater(delete::doClick);
            answer(0);
            int rows = left;
            until(() -> table.getRowCount() == rows);
        }
        // Only the doctor of server "other" is left in the file; the panel never showed it.
        assertEquals(1, new JSONArray(Files.readString(DOCTORS, CP1251)).length());

        SwingUtilities.invokeLater(() -> ecp.getBtnAddEcpDoctor().doClick());
        AddEcpDoctorDialog add = await(AddEcpDoctorDialog.class);
        search(add, "00000000000", "Врач не найден");
        // The wrong SNILS comes first, so the right one must replace a "not found" result.
        search(add, "12345678901", "Петров Сергей Андреевич");
        edt(() -> {
            add.getCbEcpDoctorPostCode().setSelectedIndex(1);
            add.getOkButton().doClick();
        });
        // The new doctor is appended after the "other" entry, so it sits at index 1. Its SNILS is
        // stored as 123-456-789 01, post code 121 comes from choice 1 of the combo box, and
        // specializationCode is -1 where the helper's template has 0.
        JSONObject saved = new JSONArray(Files.readString(DOCTORS, CP1251)).getJSONObject(1);
        assertEquals(doctor("local", "777", "123-456-789 01", 121).put("fio", "Петров Сергей Андреевич").put("specializationCode", -1).toString(),
                saved.toString());
        // The added doctor is now the panel's only row for this server.
        assertEquals("Петров Сергей Андреевич", table.getValueAt(0, 0));

        edt(() -> ecp.getTfIdLpu().setText("11"));
        edt(() -> ecp.getBtnOk().doClick());
        // The new LPU reaches the XML file on the ECP panel's OK. The settings window is then
        // cancelled.
        assertEquals("11", new JSONArray(Files.readString(XML, CP1251)).getJSONObject(0).getString("lpu"));
        edt(() -> view.getBtnCancel().doClick());
    }

    private static void search(AddEcpDoctorDialog add, String snils, String result) throws Exception {
        edt(() -> add.getTfEcpDoctorSnils().setText(snils));
        edt(() -> add.getBtnSearchEcpDoctor().doClick());
        // The result field is polled, because the test does not assume the search answer is shown
        // by the time the click returns.
        until(() -> result.equals(add.getTfEcpDoctorSearchResult().getText()));
    }

    /**
     * One doctor entry as the ECP file holds it. fio is "Врач " plus the id, and
     * specializationCode is 0; the add test overrides both on its expected copy.
     */
    private static JSONObject doctor(String serverId, String id, String snils, int postCode) {
        return new JSONObject().put("serverId", serverId).put("fio", "Врач " + id).put("snils", snils).put("id", id)
                .put("postCode", postCode).put("specializationCode", 0);
    }
}
