/*
 * Starts the consultant program with different Servers folders in the working directory and checks
 * which window comes first. An empty folder gives an error over the server picker. One server with
 * one expert opens the study queue at once, and two experts open an expert picker. Several servers
 * join one queue, and a billing server asks for a login. UiFixture fills a temporary folder with
 * expert accounts and one study and serves it on fx.port. Each test copies experts from there into
 * Servers/ before main runs.
 */
package com.welvono.consultant;

import static com.welvono.consultant.UiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welvono.consultant.views.ExpertsView;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ServersView;
import com.welvono.consultant.views.StudyQueueView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Program start from a working folder (the run of tests tagged "workdir"): Servers/ there decides the first window.
 * The servers point at the study server stand-in holding one ECG call.
 */
@Tag("workdir")
class MainAppTest {

    /**
     * The path is relative, so it resolves against the working folder the program reads at start.
     */
    private static final Path SERVERS = Path.of("Servers");

    @TempDir
    Path folder;
    private UiFixture fx;

    @BeforeAll
    static void display() {
        lookAndFeel();
    }

    @BeforeEach
    void start() throws Exception {
        // Servers/ is removed before and after each test, so no run sees another's folders.
        FileUtils.deleteDirectory(SERVERS.toFile());
        fx = new UiFixture(folder).account("Servers/S/Experts/e1", A, A_PW).account("Servers/S/Experts/e2", "Петров", "pw2")
                .study("0_Sidorov").start();
    }

    @AfterEach
    void stop() throws Exception {
        fx.close();
        FileUtils.deleteDirectory(SERVERS.toFile());
    }

    /** Servers/<name> with the ini and the given experts of the stand-in's folder. */
    private void server(String name, int type, String... experts) throws Exception {
        // serverIni writes the server's ini with the fixture's port and the server type: 2 in most
        // tests, 1 for billing.
        serverIni(SERVERS.resolve(name), fx.port, type);
        for (String e : experts)
            FileUtils.copyDirectory(folder.resolve("Servers/S/Experts/" + e).toFile(), SERVERS.resolve(name + "/Experts/" + e).toFile());
    }

    private static void main() {
        Thread t = new Thread(() -> MainApp.main(new String[0])); // the error message blocks main's thread
        // Daemon, so a dialog left open does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    private static Set<Object> column(StudyQueueView v, int col) {
        // Collects the distinct values of one queue column. Column 0 holds the server name in the
        // several-servers test.
        return IntStream.range(0, v.getTableModel().getRowCount()).mapToObj(r -> v.getTableModel().getValueAt(r, col))
                .collect(Collectors.toSet());
    }

    @Test
    void withoutServersTheErrorShowsOverThePicker() {
        main();
        // The error dialog's JOptionPane message is read inside onEdt.
        JDialog error = await(() -> showing(JDialog.class, "Ошибка"));
        assertEquals("Папка \"Servers\" пуста или отсутствует!",
                onEdt(() -> find(error.getContentPane(), JOptionPane.class, p -> true).getMessage()));
        // The server picker is showing beneath the error.
        assertNotNull(showing(ServersView.class, "Серверы"));
    }

    @Test
    void oneServerWithOneExpertConnectsStraightAway() throws Exception {
        server("Local", 2, "e1");
        // a comment row after ServerPort leaves the port as it is; a value ending in "==" is kept whole
        Path ini = SERVERS.resolve("Local/CGMServerExpert.ini");
        // The replace inserts the comment line before ServerType, and the password line is
        // appended at the end of the file.
        Files.writeString(ini, Files.readString(ini).replace("\nServerType", "\n;порт стенда\nServerType") + "Password=cGFyb2wx==\n");
        main();
        StudyQueueView queue = await(() -> showing(StudyQueueView.class, null));
        await(() -> queue.getTableModel().getRowCount() == 1);
        String stored = FileUtils.readFileToString(new File("Servers/Local/CGMServerExpert.ini"), "UTF-8");
        // With a single expert, the program writes it back as DefaultExpert in the ini.
        assertTrue(stored.contains("DefaultExpert=e1"));
        assertTrue(stored.contains("Password=cGFyb2wx==\n"), stored);
    }

    @Test
    void oneServerWithTwoExpertsOpensTheExpertPickerFirst() throws Exception {
        server("Local", 2, "e1", "e2");
        // an expert without PhoneNumber and one whose Role is not a number are left out, the others are offered
        new UiFixture(SERVERS.resolve("Local")).account("Experts/e3", "Сидоров", "pw3").account("Experts/e4", "Козлов", "pw4");
        Path e3 = SERVERS.resolve("Local/Experts/e3/DATA.xml"), e4 = SERVERS.resolve("Local/Experts/e4/DATA.xml");
        Files.writeString(e3, Files.readString(e3).replace("<PhoneNumber>1</PhoneNumber>", ""));
        Files.writeString(e4, Files.readString(e4).replace("<Role>1</Role>", "<Role>врач</Role>"));
        main();
        ExpertsView experts = await(() -> showing(ExpertsView.class, "Сервер: Local"));
        // Of e1 to e4, only e1 and e2 are offered.
        assertEquals(2, onEdt(() -> experts.getExpertsTable().getRowCount()));
        onEdt(() -> {
            experts.getExpertsTable().setRowSelectionInterval(0, 0); // sorted by login: Иванов
            experts.getOkButton().doClick();
            return null;
        });
        StudyQueueView queue = await(() -> showing(StudyQueueView.class, null));
        await(() -> queue.getTableModel().getRowCount() == 1);
    }

    @Test
    void severalServersConnectTheCheckedOnesIntoOneQueue() throws Exception {
        server("A", 2, "e1");
        server("B", 2, "e2");
        // Appending DefaultExpert to each server's ini names that server's expert.
        for (String[] s : new String[][]{{"A", "e1"}, {"B", "e2"}})
            FileUtils.writeStringToFile(SERVERS.resolve(s[0] + "/CGMServerExpert.ini").toFile(), "DefaultExpert=" + s[1] + "\n", "UTF-8", true);
        main();
        ServersView picker = await(() -> showing(ServersView.class, "Серверы"));
        onEdt(() -> {
            // Connects with the servers as the picker shows them, and the test expects both A and
            // B to join.
            picker.getBtnConnect().doClick();
            return null;
        });
        StudyQueueView queue = await(() -> showing(StudyQueueView.class, null));
        await(() -> queue.getTableModel().getRowCount() == 2); // the call reaches both experts
        // One row comes from each server, told apart by the server name in column 0.
        assertEquals(Set.of("A", "B"), column(queue, 0));
    }

    @Test
    void billingServerConnectsWithTheLoginEntered() throws Exception {
        // Type 1 instead of 2 makes the program open a login window first.
        server("Local", 1, "e1");
        main();
        LogView login = await(() -> showing(LogView.class, "Авторизация: Local"));
        onEdt(() -> {
            login.getTfLogin().setText(A); // the stand-in's site user: the expert's name and password
            login.getTfPassword().setText(A_PW);
            login.getBtnEnter().doClick();
            return null;
        });
        StudyQueueView queue = await(() -> showing(StudyQueueView.class, null));
        await(() -> queue.getTableModel().getRowCount() == 1);
    }
}
