package com.welvono.consultant.controllers;

import static com.welvono.consultant.UiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welvono.consultant.UiFixture;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.views.ServersView;
import com.welvono.consultant.views.StudyQueueView;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The queue window against the study server stand-in holding two ECG calls (priority 0 and 3). */
class StudyQueueControllerTest {

    @TempDir
    Path folder;
    private UiFixture fx;
    private ClientWorker worker;
    private StudyQueueController c;
    private JTable table;
    private DefaultTableModel model;

    @BeforeAll
    static void laf() {
        lookAndFeel();
    }

    @BeforeEach
    void start() throws Exception {
        fx = new UiFixture(folder).account("Servers/Local/Experts/e1", A, A_PW)
                .account("Profile/Devices/dev1", "Кардиограф", "devpw").study("0_Sidorov").study("3_Petrov").start();
        worker = new ClientWorker(fx.server("e1", A, A_PW), null);
        worker.connect();
        c = new StudyQueueController(List.of(worker), new ApplicationContext()); // an immutable list, as MainApp
        onEdt(() -> {
            c.getView().setVisible(true);
            return null;
        });
        table = ((StudyQueueView) c.getView()).getTableStudy();
        model = (DefaultTableModel) table.getModel();
        // Setup finishes only when both calls are rows, so every test starts with two.
        await(() -> model.getRowCount() == 2);
    }

    @AfterEach
    void stop() throws Exception {
        c.destroyView();
        worker.disconnect();
        fx.close();
    }

    /** The server's list of open calls for the expert. */
    private List<Integer> listed() {
        try {
            // The server's list is asked again on each call, so await can poll it until a change
            // reaches the server.
            return worker.getMeasurementList().stream().map(Measurement::getId).toList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private StudyQueueView view() {
        return (StudyQueueView) c.getView();
    }

    @Test
    void callsBecomeRowsAndTheSearchFiltersThem() {
        assertEquals(8, table.getColumnCount()); // worker and measurement stay in the model only
        // Compared as a set because the rows may come in either order. Columns 0, 3, 5 and 6 hold
        // the server name, the task, the priority from the study name's first digit, and the type
        // 0.
        assertEquals(Set.of(List.of("Local", "Заключение", 0, 0), List.of("Local", "Заключение", 3, 0)),
                IntStream.range(0, 2).mapToObj(r -> List.of(model.getValueAt(r, 0), model.getValueAt(r, 3),
                        model.getValueAt(r, 5), model.getValueAt(r, 6))).collect(Collectors.toSet()));
        Object id = model.getValueAt(1, 4); // the date column may hold its digits too
        // Setting the search text and reading the rows in one EDT task relies on the filter
        // applying at once. Only containment is checked, since other rows may match the same
        // digits.
        assertTrue(onEdt(() -> {
            view().getTfSearch().setText(String.valueOf(id));
            return IntStream.range(0, table.getRowCount()).mapToObj(r -> table.getValueAt(r, 4)).toList();
        }).contains(id));
        // A word that no row holds hides both rows, and the empty text shows both again.
        assertEquals(0, (int) onEdt(() -> {
            view().getTfSearch().setText("Консультация");
            return table.getRowCount();
        }));
        assertEquals(2, (int) onEdt(() -> {
            view().getTfSearch().setText("");
            return table.getRowCount();
        }));
    }

    @Test
    void deleteTakesTheCallOffTheServersList() {
        int kept = onEdt(() -> {
            // View row 0 is selected and deleted. The measurement behind view row 1 is read before
            // the click, through the model index, because the view order shifts once a row goes.
            table.setRowSelectionInterval(0, 0);
            int other = ((Measurement) model.getValueAt(table.convertRowIndexToModel(1), 9)).getId();
            view().getBtnDelete().doClick();
            return other;
        });
        // The row leaves the model within the click, while the server's list may catch up later.
        assertEquals(1, model.getRowCount());
        await(() -> listed().equals(List.of(kept)));
    }

    @Test
    void standardEcgOpensAndItsDiagnosisReachesTheServer() throws Exception {
        // Picks the model row of priority 3, the Petrov study, whichever place the poll gave it.
        int row = onEdt(() -> model.getValueAt(0, 5).equals(3) ? 0 : 1);
        Measurement m = (Measurement) model.getValueAt(row, 9);
        onEdt(() -> {
            int viewRow = table.convertRowIndexToView(row);
            Rectangle r = table.getCellRect(viewRow, 2, true);
            // A double click on column 2 of that row's view position opens the study.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        JDialog dialog = await(() -> showing(JDialog.class, "ЭКГ: Petrov"));
        assertEquals(12, m.getStudy().getMainECG().getLeadsCount());
        JLabel ecg = onEdt(() -> find(dialog.getContentPane(), JLabel.class, l -> l.getIcon() != null));
        // An icon wider than 1000 pixels shows that the printed page, not a placeholder, is
        // displayed.
        assertTrue(ecg.getIcon().getIconWidth() > 1000, "the printer's page");
        onEdt(() -> {
            find(dialog.getContentPane(), JTextArea.class, t -> true).setText("Синусовый ритм\nЧСС 60");
            find(dialog.getContentPane(), JButton.class, b -> b.getText().equals("Отправить")).doClick();
            return null;
        });
        await(() -> model.getRowCount() == 1 && !dialog.isDisplayable());
        // The device side reads the decision back as windows-1251 text. The two typed lines end it
        // as two items, numbered 0 and 1.
        String sent = new String(fx.device().getStudyDecisions(new long[]{m.getId()}).get((long) m.getId()), CP1251);
        assertTrue(sent.endsWith("<ROOT><Items><Item ItemNo=\"0\" ParaNo=\"0\" StyleNo=\"0\">Синусовый ритм</Item>"
                + "<Item ItemNo=\"1\" ParaNo=\"0\" StyleNo=\"0\">ЧСС 60</Item></Items></ROOT>"), sent);
        assertFalse(listed().contains(m.getId()));
    }

    @Test
    void connectionButtonLogsOutAndBackIn() {
        onEdt(() -> {
            view().getBtnConnection().doClick();
            return null;
        });
        await(() -> !worker.isConnected() && view().getLblConnectionText().getText().equals("Отключен"));
        assertEquals("Подключиться", view().getBtnConnection().getText());
        assertEquals(0, model.getRowCount()); // the session's calls went with it
        onEdt(() -> {
            view().getBtnConnection().doClick();
            return null;
        });
        await(() -> worker.isConnected() && model.getRowCount() == 2); // polled again: the calls are back
        assertEquals("Отключиться", view().getBtnConnection().getText());
    }

    @Test
    void serversButtonReturnsToTheServerPicker() {
        onEdt(() -> {
            view().getBtnServers().doClick();
            return null;
        });
        await(() -> showing(ServersView.class, "Серверы"));
        await(() -> !worker.isConnected());
        // By the time the picker shows and the worker is disconnected, the queue window has been
        // disposed.
        assertFalse(view().isDisplayable());
    }

    @Test
    void closingTheWindowLogsOut() {
        onEdt(() -> {
            view().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // EXIT_ON_CLOSE would end the test run
            view().getCloseButton().doClick();
            return null;
        });
        // Checked without waiting, because closing the window has ended the session by the time
        // the EDT task returns.
        assertFalse(worker.isConnected());
        assertFalse(view().isDisplayable());
    }
}
