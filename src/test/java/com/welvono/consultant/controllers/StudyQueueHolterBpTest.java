package com.welvono.consultant.controllers;

import static com.welvono.consultant.UiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welvono.common.settings.SettingsManager;
import com.welvono.common.settings.sections.ConsultantSection;
import com.welvono.consultant.UiFixture;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.views.BpLabOpenDialog;
import com.welvono.consultant.views.CollapsedView;
import com.welvono.consultant.views.HolterOpenDialog;
import com.welvono.consultant.views.ProgressDialog;
import com.welvono.consultant.views.StudyQueueView;
import com.welvono.network.tools.measurement.ObservableMeasurement;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The queue window's Holter and BP studies, archive lists and collapsed view against the study server stand-in
 * holding an ECG, a Holter and a BP study; the Holter program folder holds the viewer stand-in as HView.exe.
 */
class StudyQueueHolterBpTest {

    @TempDir
    Path folder;
    private UiFixture fx;
    private ClientWorker worker;
    private StudyQueueController c;
    private DefaultTableModel model;
    /**
     * The section is read from the last saved settings. The tests set its paths and delete flag,
     * and stop() resets them, so no value carries into the next test.
     */
    private final ConsultantSection cs = new ApplicationContext().getBean(SettingsManager.class)
            .getLastSavedProgramSettings().getConsultantSection();

    @BeforeAll
    static void laf() {
        lookAndFeel();
    }

    @BeforeEach
    void start() throws Exception {
        fx = new UiFixture(folder).account("Servers/Local/Experts/e1", A, A_PW)
                .account("Profile/Devices/dev1", "Кардиограф", "devpw").study("0_Sidorov");
        Files.write(folder.resolve("studies/1_Holtov.zip"), zip("h1/ecg.dat"));
        Files.write(folder.resolve("studies/2_Davlenko.zip"), zip("b1/ad.bpw"));
        fx.start();
        Path hview = Files.createDirectories(folder.resolve("hview"));
        Files.copy(Path.of("stubs/holter-viewer.sh"), hview.resolve("HView.exe"));
        // Copying does not keep the file executable, so the flag is set and checked; without it,
        // the viewer could not be launched.
        assertTrue(hview.resolve("HView.exe").toFile().setExecutable(true));
        cs.setHolterPath(hview.toString());
        cs.setBpLabPath(Files.createDirectories(folder.resolve("bplab")).toString());
        worker = new ClientWorker(fx.server("e1", A, A_PW), null);
        worker.connect();
        c = new StudyQueueController(List.of(worker), new ApplicationContext());
        onEdt(() -> {
            c.getView().setVisible(true);
            return null;
        });
        model = view().getTableModel();
        // The ECG, Holter and BP calls are all rows before any test runs.
        await(() -> model.getRowCount() == 3);
    }

    @AfterEach
    void stop() throws Exception {
        c.destroyView();
        worker.disconnect();
        fx.close();
        // The settings section is shared, so it is restored to empty paths and no deletion after
        // each test.
        cs.setHolterPath("");
        cs.setBpLabPath("");
        cs.setDeleteStudyAfterSending(false);
    }

    private StudyQueueView view() {
        return (StudyQueueView) c.getView();
    }

    /** A zip of one 3000-byte file. */
    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(new byte[3000]);
        }
        return bytes.toByteArray();
    }

    /** The entry names of the result the server keeps for the study. */
    private Set<String> result(Measurement m) throws Exception {
        // The study's decision bytes, as the device side fetches them by id, are read here as a
        // zip.
        byte[] zip = fx.device().getStudyDecisions(new long[]{m.getId()}).get((long) m.getId());
        Set<String> names = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
                names.add(e.getName());
        }
        return names;
    }

    /** A double click, queued: the dialog it opens is modal. */
    private static void doubleClick(Component target, Rectangle r) {
        SwingUtilities.invokeLater(() -> target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1)));
    }

    /** Double-clicks the queue row of that measurement type. */
    private Measurement open(int type) {
        JTable table = view().getTableStudy();
        // Returns the first model row whose column 6 equals the type, read on the EDT.
        int row = onEdt(() -> {
            for (int i = 0; ; i++)
                if (model.getValueAt(i, 6).equals(type))
                    return i;
        });
        // The cell rectangle is taken on the EDT, and the click itself is then queued.
        doubleClick(table, onEdt(() -> table.getCellRect(table.convertRowIndexToView(row), 2, true)));
        // Column 9 of the model holds the Measurement, which is hidden from the table.
        return (Measurement) model.getValueAt(row, 9);
    }

    private static void click(AbstractButton b) {
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** Sent: the call is ended, its row and dialog gone. */
    private void awaitSent(JDialog d) {
        // Three rows become two once the sent study's call ends.
        await(() -> model.getRowCount() == 2 && !d.isDisplayable());
    }

    @Test
    void holterViewStartsTheViewerWithTheStudyAndTheReportIsSent() throws Exception {
        Measurement m = open(Measurement.MEASUREMENT_HOLTER_TYPE);
        HolterOpenDialog d = await(() -> showing(HolterOpenDialog.class, null));
        assertEquals("Holtov", d.getLblPatientInfo().getText());
        click(d.getBtnViewWithAnalysis());
        // The viewer stub was given the study unpacked under hol/h1 of the Holter folder. It
        // writes its report there.
        Path report = folder.resolve("hview/hol/h1/report.rtf");
        await(() -> Files.exists(report));
        assertTrue(Files.readString(report).contains("ecg.dat: 3000 bytes"));
        click(d.getBtnSendProtocol());
        awaitSent(d);
        // Sending only the protocol returns the report with the device info, without the study
        // data.
        assertEquals(Set.of("h1/device.info", "h1/report.rtf"), result(m));
    }

    @Test
    void holterSentInFullWithoutViewingIsFetchedFirstAndDeletedAfter() throws Exception {
        cs.setDeleteStudyAfterSending(true);
        Measurement m = open(Measurement.MEASUREMENT_HOLTER_TYPE);
        HolterOpenDialog d = await(() -> showing(HolterOpenDialog.class, null));
        click(d.getBtnSendStudyAndProtocol());
        awaitSent(d);
        // Sending the study with the protocol, without viewing first, returns the study files, so
        // they were fetched first. Because the delete flag is set, the unpacked folder is removed
        // afterwards.
        assertEquals(Set.of("h1/ecg.dat", "h1/Pacient.dta", "h1/data.xml", "h1/device.info"), result(m));
        assertFalse(Files.exists(folder.resolve("hview/hol/h1")));
    }

    @Test
    void bpViewOpensTheBpwThroughBplibAndSendReturnsIt() throws Exception {
        Measurement m = open(Measurement.MEASUREMENT_AD_TYPE);
        BpLabOpenDialog d = await(() -> showing(BpLabOpenDialog.class, null));
        click(d.getBtnViewWithAnalysis());
        // The study folder is set and the progress dialog has closed, so the open has finished.
        await(() -> m.getStudyDir() != null && showing(ProgressDialog.class, null) == null);
        // A short pause gives any error dialog time to appear before its absence is checked.
        Thread.sleep(500);
        assertNull(showing(JDialog.class, "Ошибка"), "bplib loaded and called");
        // The BP file lands in bplab/b1 named d plus the measurement id, replacing the zip's
        // ad.bpw name.
        assertTrue(Files.exists(folder.resolve("bplab/b1/d" + m.getId() + ".bpw")));
        click(d.getBtnSendProtocol());
        awaitSent(d);
        // Sending the protocol returns that one renamed file.
        assertEquals(Set.of("b1/d" + m.getId() + ".bpw"), result(m));
    }

    @Test
    void archivesListTheServersStudiesAndOpenOne() {
        click(view().getBtnArchive());
        // The ECG archive lists only the ECG study.
        JList<?> ecg = find(await(() -> showing(JDialog.class, "Архив ЭКГ")).getContentPane(), JList.class, l -> true);
        assertEquals(1, ecg.getModel().getSize());
        assertTrue(ecg.getModel().getElementAt(0).toString().contains("Sidorov"));
        click(view().getBtnArchiveHolter());
        JList<?> holter = find(await(() -> showing(JDialog.class, "Архив суточных ЭКГ")).getContentPane(), JList.class, l -> true);
        // The Holter archive lists both the Holter and the BP study. Their order is not fixed, so
        // i picks the Holtov entry.
        assertEquals(2, holter.getModel().getSize());
        int i = holter.getModel().getElementAt(0).toString().contains("Holtov") ? 0 : 1;
        assertTrue(holter.getModel().getElementAt(1 - i).toString().contains("Davlenko"));
        doubleClick(holter, onEdt(() -> holter.getCellBounds(i, i)));
        HolterOpenDialog d = await(() -> showing(HolterOpenDialog.class, null));
        assertEquals("Holtov", d.getLblPatientInfo().getText());
        click(d.getBtnSendProtocol());
        // Opening the study from the archive and sending it still ends its queued call, which
        // leaves two rows.
        awaitSent(d); // the queued call of that study ends with it
    }

    @Test
    void collapsedViewOnIconifyCountsANewCallAndAClickRestores() throws Exception {
        onEdt(() -> {
            // An iconify event replaces the queue window with the collapsed view.
            view().dispatchEvent(new WindowEvent(view(), WindowEvent.WINDOW_ICONIFIED));
            return null;
        });
        CollapsedView cv = await(() -> showing(CollapsedView.class, null));
        assertEquals("Подключен", cv.getLabel1().getText());
        // The collapsed view shows the connection state and the count of queued calls. A Holter
        // study sent from the device side raises the count from 3 to 4.
        assertEquals("3", cv.getLabel2().getText());
        fx.device().sendHolStudy(zip("h2/ecg.dat"), new ObservableMeasurement(), null, 0, null, 0, false);
        await(() -> cv.getLabel2().getText().equals("4"));
        onEdt(() -> {
            cv.getContentPane().dispatchEvent(new MouseEvent(cv.getContentPane(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        // A click on the collapsed view disposes it and shows the queue window again.
        assertFalse(cv.isDisplayable());
        assertTrue(view().isShowing());
    }
}
