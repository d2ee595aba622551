/*
 * Runs the consultant's incoming-call window: one daemon thread per ClientWorker loops over
 * processTheMessage and hands each returned Measurement to the Swing event thread, which adds it
 * as a table row with the worker and measurement kept in hidden columns 8 and 9. Opening a row
 * branches on the measurement type: a standard ECG is downloaded, drawn and answered with a typed
 * diagnosis, while Holter and BP studies are fetched into a local folder, opened in an outside
 * program or library, and sent back from their own dialogs. Network work runs on short-lived
 * threads behind progress dialogs, and results return to the event thread through
 * SwingUtilities.invokeLater. The polling flag, the per-worker locks and the table model are
 * shared between these threads.
 */
package com.welvono.consultant.controllers;

import com.lanvetro.esnprinter.ECGPrinter.ESNPrinter;
import com.lanvetro.esnprinter.ECGPrinter.data.EDFJSONObject;
import com.welvono.common.jnalib.BpLabLibrary;
import com.welvono.common.model.objects.DecisionTextObject;
import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.settings.SettingsManager;
import com.welvono.common.settings.sections.ConsultantSection;
import com.welvono.common.utils.M25Edf;
import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.BpLabOpenDialog;
import com.welvono.consultant.views.CollapsedView;
import com.welvono.consultant.views.HolterOpenDialog;
import com.welvono.consultant.views.ProgressDialog;
import com.welvono.consultant.views.StudyQueueView;
import com.welvono.model.remotedb.managers.RemoteDbDecisionManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The incoming-call queue: polls the connected workers for calls, lists them in StudyQueueView
 * and opens a standard ECG for its diagnosis, a Holter or BP study in its program. The worker list is only read,
 * never changed.
 */
public class StudyQueueController implements Controller, UICallback {
    private static final Logger logger = LoggerFactory.getLogger(StudyQueueController.class);

    private final StudyQueueView view;
    private final List<ClientWorker> clientWorkers;
    private final ApplicationContext context;
    /**
     * Row layout set by addRow: 0 server name, 1 id in session, 2 sender, 3 process type text, 4
     * study id, 5 priority, 6 measurement type, 7 registration date, 8 the ClientWorker, 9 the
     * Measurement.
     */
    private final DefaultTableModel model;
    /**
     * Filters and sorts the view, so any view row index must go through convertRowIndexToModel
     * before reading the model.
     */
    private final TableRowSorter<DefaultTableModel> sorter;
    /**
     * Workers that were connected when the user last disconnected; the connect button reconnects
     * exactly this list.
     */
    private List<ClientWorker> reconnectWorkers = new ArrayList<>();
    /**
     * Volatile because it is cleared on the event thread and read by every poll thread; once
     * false, each poll loop ends after its current round.
     */
    private volatile boolean polling = true;
    /**
     * The most recently shown progress dialog, the one addProgressIteration advances.
     */
    private ProgressDialog progressDialog;
    /**
     * Open progress dialogs in the order they were shown; closeProgressDialog disposes them oldest
     * first.
     */
    private final List<ProgressDialog> progressDialogs = new ArrayList<>();
    /**
     * Non-null only while the small collapsed window is showing; updateCollapsed checks this
     * before touching it.
     */
    private CollapsedView collapsedView;

    public StudyQueueController(List<ClientWorker> clientWorkers, ApplicationContext context) {
        this.clientWorkers = clientWorkers;
        this.context = context;
        view = new StudyQueueView();
        model = view.getTableModel();
        // The worker and measurement stay in the model (columns 8, 9) but are not shown.
        view.getTableStudy().getColumnModel().removeColumn(view.getTableStudy().getColumnModel().getColumn(9));
        // Column 9 is removed before column 8 because removing 8 first would shift the old column
        // 9 to index 8, and getColumn(9) would then fail.
        view.getTableStudy().getColumnModel().removeColumn(view.getTableStudy().getColumnModel().getColumn(8));
        sorter = new TableRowSorter<>(model);
        view.getTableStudy().setRowSorter(sorter);
        // Listeners and the initial connection state are set before the poll threads start, so the
        // first addRow already finds the table wired.
        initController();
        for (ClientWorker worker : clientWorkers) {
            Thread t = new Thread(() -> poll(worker), "poll " + worker.getServer().getName());
            // Daemon threads do not keep the JVM alive once the window has closed.
            t.setDaemon(true);
            t.start();
        }
    }

    private void initController() {
        // Every kind of text change reapplies the filter, so the visible rows always match the
        // current search text.
        view.getTfSearch().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }
        });

        view.getTableStudy().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // rowAtPoint gives -1 for a click below the last row, which is ignored.
                int row = view.getTableStudy().rowAtPoint(e.getPoint());
                if (row < 0)
                    return;
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Selecting the clicked row lets the delete action, which reads the selection,
                    // act on the row the menu was opened for.
                    view.getTableStudy().setRowSelectionInterval(row, row);
                    view.getTableMenu().show(view.getTableStudy(), e.getX(), e.getY());
                } else if (e.getClickCount() == 2) {
                    // The view row differs from the model row once the table is sorted or
                    // filtered.
                    int modelRow = view.getTableStudy().convertRowIndexToModel(row);
                    openStudy((ClientWorker) model.getValueAt(modelRow, 8), (Measurement) model.getValueAt(modelRow, 9));
                }
            }
        });

        view.getBtnDelete().addActionListener(e -> {
            // The popup menu is hidden by hand because the action fires from a button inside it.
            view.getTableMenu().setVisible(false);
            int row = view.getTableStudy().getSelectedRow();
            if (row < 0)
                return;
            int modelRow = view.getTableStudy().convertRowIndexToModel(row);
            ClientWorker worker = (ClientWorker) model.getValueAt(modelRow, 8);
            Measurement measurement = (Measurement) model.getValueAt(modelRow, 9);
            // The call is removed on the server first, so the row does not come back from the next
            // poll.
            worker.deleteStudyFromServerCallList(measurement.getIdInSession());
            model.removeRow(modelRow);
        });

        view.getBtnConnection().addActionListener(e -> {
            // The button toggles: with any worker connected it disconnects, otherwise it
            // reconnects the remembered workers.
            if (isAnyConnected()) {
                // A fresh copy keeps a disconnect thread from an earlier click from seeing its
                // list change while it iterates.
                reconnectWorkers = new ArrayList<>(reconnectWorkers);
                for (ClientWorker worker : clientWorkers)
                    if (worker.isConnected() && !reconnectWorkers.contains(worker))
                        reconnectWorkers.add(worker);
                // Disconnecting runs off the event thread; the indicators are refreshed on it
                // afterwards.
                new Thread(() -> {
                    reconnectWorkers.forEach(ClientWorker::disconnect);
                    SwingUtilities.invokeLater(this::update);
                }).start();
            } else {
                // Maximum -1 gives the indeterminate circle, and a null cancel action hides the
                // cancel button.
                showProgressDialog("Подключение...", -1, null);
                new Thread(() -> {
                    // Collects one line per failed server; for example two failures give "A:
                    // timeout\nB: refused\n", shown in one message after all attempts.
                    StringBuilder failed = new StringBuilder();
                    for (ClientWorker worker : reconnectWorkers) {
                        // Waits for a poll still reading the old session, which would take the new handshake.
                        try {
                            synchronized (worker) {
                                worker.connect();
                            }
                        } catch (Exception ex) {
                            logger.error(ex.getMessage(), ex);
                            failed.append(worker.getServer().getName()).append(": ").append(ex.getMessage()).append("\n");
                        }
                    }
                    // The progress dialog is closed whether or not any connection failed.
                    closeProgressDialog();
                    SwingUtilities.invokeLater(() -> {
                        update();
                        if (failed.length() > 0)
                            showMessage("Не удалось подключиться к серверам:\n" + failed, JOptionPane.ERROR_MESSAGE);
                    });
                }).start();
            }
        });

        view.getBtnServers().addActionListener(e -> {
            // The server list is taken before destroyView, and ServersController receives it once
            // every worker has disconnected.
            List<Server> servers = new ArrayList<>();
            clientWorkers.forEach(w -> servers.add(w.getServer()));
            destroyView();
            // Disconnecting happens off the event thread; the next window is created back on it.
            new Thread(() -> {
                clientWorkers.forEach(ClientWorker::disconnect);
                SwingUtilities.invokeLater(() -> new ServersController(servers, context));
            }).start();
        });

        view.getBtnSettings().addActionListener(e -> {
            // Only servers with a live connection are offered to the settings window.
            List<Server> onlineServers = new ArrayList<>();
            for (ClientWorker worker : clientWorkers) {
                if (worker.isConnected())
                    onlineServers.add(worker.getServer());
            }
            new SettingsController(view, context.getBean(SettingsManager.class), context, onlineServers);
        });

        // The button's own caption becomes the archive window's title.
        view.getBtnArchive().addActionListener(e -> showArchive(false, view.getBtnArchive().getText()));
        view.getBtnArchiveHolter().addActionListener(e -> showArchive(true, view.getBtnArchiveHolter().getText()));
        // Any row insert or removal refreshes the call count shown in the collapsed window.
        model.addTableModelListener(e -> updateCollapsed());

        // The frame exits the process after its listeners ran: log out first.
        view.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Stops the poll loops before disconnecting, so their catch block treats the
                // resulting read errors as a logout.
                polling = false;
                clientWorkers.forEach(ClientWorker::disconnect);
            }

            @Override
            public void windowIconified(WindowEvent e) {
                // Settings are reread on each minimize, so a changed option applies without a
                // restart.
                if (consultantSection().isCollapseIncomingCallsList())
                    showCollapsed();
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
                closeCollapsed();
            }
        });

        // Seeds the reconnect list with the workers connected at startup; if none are, the connect
        // button has nothing to reconnect.
        reconnectWorkers = new ArrayList<>();
        for (ClientWorker worker : clientWorkers)
            if (worker.isConnected())
                reconnectWorkers.add(worker);
        // Sets the indicator texts and icon for the initial connection state.
        update();
    }

    private void filter() {
        String text = view.getTfSearch().getText();
        // Pattern.quote makes typed characters such as "." or "(" match literally, and (?iu) makes
        // the match ignore case, including Cyrillic letters; only columns 0 to 4 and 7 are
        // searched, so priority and measurement type are not. Empty text removes the filter.
        sorter.setRowFilter(text.isEmpty() ? null : RowFilter.regexFilter("(?iu)" + Pattern.quote(text), 0, 1, 2, 3, 4, 7));
    }

    private boolean isAnyConnected() {
        for (ClientWorker worker : clientWorkers)
            if (worker.isConnected())
                return true;
        return false;
    }

    private ConsultantSection consultantSection() {
        // Reads the last saved settings on every call instead of caching them, so each check sees
        // the current options.
        return context.getBean(SettingsManager.class).getLastSavedProgramSettings().getConsultantSection();
    }

    /**
     * Runs on its own daemon thread per worker until the window is closed or destroyed.
     */
    private void poll(ClientWorker worker) {
        // Each round either waits for a connection or handles one message.
        while (polling) {
            if (!worker.isConnected()) {
                try {
                    // A disconnected worker is rechecked every 500 ms; an interrupt ends this
                    // thread.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            try {
                Measurement measurement;
                // Holding the worker's lock while reading keeps a reconnect, which takes the same
                // lock, from starting a handshake in the middle of a read.
                synchronized (worker) {
                    measurement = worker.processTheMessage();
                }
                // The new row is added on the event thread, since the table model belongs to
                // Swing.
                if (measurement != null)
                    SwingUtilities.invokeLater(() -> addRow(worker, measurement));
                else if (!consultantSection().isDisableSoundNotification() && !consultantSection().isSingleEcgReceiveSignal()
                        && model.getRowCount() > 0)
                    Toolkit.getDefaultToolkit().beep();
            } catch (Exception e) {
                // Read errors are logged even when they come from a deliberate disconnect.
                logger.error(e.getMessage(), e);
                // A logout from this window is not an error.
                if (!polling || !worker.isConnected())
                    continue;
                // Disconnects the failed worker before update runs, so update drops that worker's
                // rows and turns the indicator red if no other server is connected.
                worker.disconnect();
                SwingUtilities.invokeLater(() -> {
                    update();
                    showMessage(worker.getServer().getName() + ": " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
                });
            }
        }
    }

    private void addRow(ClientWorker worker, Measurement m) {
        // Order must match the column indexes used elsewhere: 8 and 9 are read by the double
        // click, delete, update, removeRow and queued.
        model.addRow(new Object[]{
                worker.getServer().getName(),
                m.getIdInSession(),
                m.getSenderName(),
                m.getProcessType() == Measurement.PROCESS_CONSULTATION_TYPE ? "Консультация" : "Заключение",
                m.getId(),
                m.getPriority(),
                m.getMeasurementType(),
                m.getRegistrationDate() != null ? new SimpleDateFormat("dd.MM.yyyy HH:mm").format(m.getRegistrationDate()) : "",
                worker,
                m
        });
        // Each new call beeps unless sound is disabled, and with auto-receive it is opened at
        // once.
        ConsultantSection cs = consultantSection();
        if (!cs.isDisableSoundNotification())
            Toolkit.getDefaultToolkit().beep();
        if (cs.isAutoReceive())
            openStudy(worker, m);
    }

    private void removeRow(Measurement m) {
        // Compares by identity, so only the exact Measurement object of the row matches; the first
        // match is removed, and nothing happens if update already dropped the row.
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getValueAt(i, 9) == m) {
                model.removeRow(i);
                return;
            }
        }
    }

    private void openStudy(ClientWorker worker, Measurement m) {
        // Holter and BP studies have their own dialogs; only the standard ECG is shown here.
        if (m.getMeasurementType() == Measurement.MEASUREMENT_HOLTER_TYPE) {
            openHolter(worker, m);
            return;
        }
        if (m.getMeasurementType() == Measurement.MEASUREMENT_AD_TYPE) {
            openBpLab(worker, m);
            return;
        }
        showProgressDialog("Загрузка исследования...", -1, null);
        new Thread(() -> {
            try {
                // The download and drawing run on a background thread; the diagnosis dialog is
                // built back on the event thread.
                worker.getMeasurementEcgData(m);
                ImageIcon ecg = renderEcg(m);
                closeProgressDialog();
                SwingUtilities.invokeLater(() -> showStudyDialog(worker, m, ecg));
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                closeProgressDialog();
                SwingUtilities.invokeLater(() -> showMessage("Не удалось открыть исследование: " + e.getMessage(), JOptionPane.ERROR_MESSAGE));
            }
        }).start();
    }

    /**
     * The study's main ECG written as EDF by M25Edf and drawn by ESNPrinter (12 leads, PNG).
     */
    private ImageIcon renderEcg(Measurement m) throws Exception {
        // Only the birth date, gender and this one study are filled in, which is what the EDF
        // export takes; the name fields stay empty.
        PatientObject patient = new PatientObject("", "", "", m.getBirthDate());
        patient.setGender(m.getGender());
        patient.setStudy(new ArrayList<>(List.of(m.getStudy())));
        EDFJSONObject ecg = new EDFJSONObject();
        // EDFJSONObject carries the EDF bytes as Base64 text, and printECG returns the PNG as
        // Base64 text as well, hence the encode and decode round trip.
        ecg.setData(Base64.getEncoder().encodeToString(new M25Edf().exportEDF(patient, 0)));
        byte[] png = Base64.getDecoder().decode(ESNPrinter.printECG(ecg, "PNG"));
        return new ImageIcon(ImageIO.read(new ByteArrayInputStream(png)));
    }

    private void showStudyDialog(ClientWorker worker, Measurement m, ImageIcon ecg) {
        JDialog dialog = new JDialog(view, "ЭКГ: " + (m.getPatientName() != null ? m.getPatientName() : ""));
        JScrollPane ecgPane = new JScrollPane(new JLabel(ecg));
        // A fixed 1000x520 viewport; a larger ECG image scrolls inside it.
        ecgPane.setPreferredSize(new Dimension(1000, 520));
        JTextArea taDiagnosis = new JTextArea(5, 80);
        JButton btnSend = new JButton("Отправить");
        JButton btnCancel = new JButton("Отмена");
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(new JScrollPane(taDiagnosis), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnSend);
        buttons.add(btnCancel);
        bottom.add(buttons, BorderLayout.SOUTH);
        dialog.getContentPane().add(ecgPane, BorderLayout.CENTER);
        dialog.getContentPane().add(bottom, BorderLayout.SOUTH);

        btnCancel.addActionListener(e -> dialog.dispose());
        btnSend.addActionListener(e -> {
            List<DecisionTextObject> items = new ArrayList<>();
            // Each line of the text becomes one decision item with style and alignment 0 and its
            // line index as row; for example "Sinus rhythm\nNormal axis" gives rows 0 and 1.
            // Trailing empty lines are dropped by split, and an empty text still gives one empty
            // item.
            String[] lines = taDiagnosis.getText().split("\n");
            for (int i = 0; i < lines.length; i++)
                items.add(new DecisionTextObject(lines[i], 0, 0, i));
            // toXml returns bytes, decoded as UTF-8 into the string the worker sends.
            String diagnosis = new String(RemoteDbDecisionManager.toXml(items), StandardCharsets.UTF_8);
            // The setting is read on the event thread before the send starts, so the whole send
            // uses one value.
            boolean useEcp = consultantSection().isUseECP();
            // Disabled while sending so a second click cannot send the same diagnosis twice; it is
            // enabled again only on failure.
            btnSend.setEnabled(false);
            new Thread(() -> {
                // A return of 1 counts as accepted; only then is the call removed from the server
                // list and the row and dialog closed.
                if (worker.sendToServerFromConsultant(m, diagnosis, useEcp) == 1) {
                    worker.deleteStudyFromServerCallList(m.getIdInSession());
                    SwingUtilities.invokeLater(() -> {
                        removeRow(m);
                        dialog.dispose();
                    });
                } else {
                    SwingUtilities.invokeLater(() -> {
                        btnSend.setEnabled(true);
                        showMessage("Не удалось отправить заключение", JOptionPane.ERROR_MESSAGE);
                    });
                }
            }).start();
        });
        dialog.pack();
        dialog.setLocationRelativeTo(view);
        dialog.setVisible(true);
    }

    /**
     * Both view buttons fetch the study into {@code <holterPath>/hol} and start the Holter program of that folder
     * (HView.exe, as ClientWorker names it) with the study folder; the program writes report.rtf there, which the
     * send buttons pack. The reset button has no supporting code and stays unwired.
     */
    private void openHolter(ClientWorker worker, Measurement m) {
        HolterOpenDialog dialog = new HolterOpenDialog(view);
        dialog.getLblPatientInfo().setText(m.getPatientName());
        // Both view buttons get the same action; fetch skips the download when the study folder is
        // already set.
        for (JButton button : new JButton[]{dialog.getBtnViewWithAnalysis(), dialog.getBtnViewWithoutAnalysis()})
            button.addActionListener(e -> inBackground("Загрузка исследования...", "Не удалось открыть исследование: ", () -> {
                fetch(worker, m);
                // The program starts from the configured Holter folder with the study folder as
                // its only argument; the process is started without waiting for it to end.
                new ProcessBuilder(new File(consultantSection().getHolterPath(), "HView.exe").getPath(),
                        m.getStudyDir().getPath()).inheritIO().start();
            }));
        // These modes select whether only the report or the whole study goes back to the server.
        dialog.getBtnSendProtocol().addActionListener(e -> send(worker, m, dialog, ClientWorker.SEND_HOLTER_ONLY_REPORT));
        dialog.getBtnSendStudyAndProtocol().addActionListener(e -> send(worker, m, dialog, ClientWorker.SEND_HOLTER_FULL_STUDY));
        dialog.setVisible(true);
    }

    /**
     * View fetches the study into the BpLab folder and opens its d<id>.bpw with the BpLab library.
     */
    private void openBpLab(ClientWorker worker, Measurement m) {
        BpLabOpenDialog dialog = new BpLabOpenDialog(view);
        dialog.getLblPatientInfo().setText(m.getPatientName());
        dialog.getBtnViewWithAnalysis().addActionListener(e -> inBackground("Загрузка исследования...", "Не удалось открыть исследование: ", () -> {
            fetch(worker, m);
            // For example a study with id 42 is opened from d42.bpw in its study folder.
            String bpw = new File(m.getStudyDir(), "d" + m.getId() + ".bpw").getPath();
            try {
                // The library's return value is only logged, not checked.
                logger.info("OpenBpwFile({}) = {}", bpw, BpLabLibrary.instance.OpenBpwFile(bpw));
            } catch (UnsatisfiedLinkError | NoClassDefFoundError ex) {
                // Linkage errors are not Exceptions, so they are wrapped as IOException for
                // inBackground to report.
                throw new IOException("bplib: " + ex.getMessage());
            }
        }));
        dialog.getBtnSendProtocol().addActionListener(e -> send(worker, m, dialog, -1));
        dialog.setVisible(true);
    }

    /**
     * Holter and BP results are packed from the study folder, so a study not fetched yet is fetched first.
     */
    private void fetch(ClientWorker worker, Measurement m) throws Exception {
        // A folder already set means the study was downloaded, so it is not fetched again.
        if (m.getStudyDir() != null)
            return;
        if (m.getMeasurementType() == Measurement.MEASUREMENT_HOLTER_TYPE)
            worker.getHolterMeasurementEcgData(m, consultantSection().getHolterPath());
        else
            worker.getBpLabMeasurementEcgData(m, consultantSection().getBpLabPath());
    }

    /**
     * Sends a Holter result (mode 0 report, 1 full study) or, with mode -1, a BP result; then ends the call and drops
     * its row.
     */
    private void send(ClientWorker worker, Measurement m, JDialog dialog, int mode) {
        // Settings are read once here, so the ECP flag and the delete option stay the same for the
        // whole send.
        ConsultantSection cs = consultantSection();
        inBackground("Отправка...", "Не удалось отправить исследование: ", () -> {
            fetch(worker, m);
            // Passing this as the UICallback lets the worker show and advance its own progress
            // dialog through showProgressDialog and addProgressIteration.
            int sent = mode < 0 ? worker.sendToServerBpStudyFromConsultant(m, cs.isUseECP(), this)
                    : worker.sentToServerHolterStudyFromConsultant(m, cs.isUseECP(), mode, this);
            // A refusal becomes an exception, so inBackground shows it after the failure text and
            // the call and row stay in place.
            if (sent != 1)
                throw new IOException("сервер не принял результат");
            worker.deleteStudyFromServerCallList(m.getIdInSession());
            // Only Holter folders are ever deleted; a BP send, mode -1, keeps its files.
            if (mode >= 0 && cs.isDeleteStudyAfterSending())
                FileUtils.deleteDirectory(m.getStudyDir());
            SwingUtilities.invokeLater(() -> {
                removeRow(m);
                dialog.dispose();
            });
        });
    }

    /**
     * Like Runnable, but may throw checked exceptions, which inBackground catches and reports.
     */
    private interface Job {
        void run() throws Exception;
    }

    /**
     * Runs the job off the EDT behind a progress dialog; a failure is shown after the given text.
     */
    private void inBackground(String title, String failure, Job job) {
        // Each job shows its own dialog and closes one in every path, so the list of open dialogs
        // stays balanced.
        showProgressDialog(title, -1, null);
        new Thread(() -> {
            try {
                job.run();
                closeProgressDialog();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                closeProgressDialog();
                SwingUtilities.invokeLater(() -> showMessage(failure + e.getMessage(), JOptionPane.ERROR_MESSAGE));
            }
        }).start();
    }

    /**
     * The studies the connected servers list: standard ECGs, or the 24-hour ones (Holter and BP); a double click
     * opens one as its queue row would.
     */
    private void showArchive(boolean holter, String title) {
        // Parallel lists filled on the background thread: entry i of workers is the server that
        // listed study i.
        List<ClientWorker> workers = new ArrayList<>();
        List<Measurement> studies = new ArrayList<>();
        inBackground("Загрузка списка...", "Не удалось получить список исследований: ", () -> {
            for (ClientWorker worker : clientWorkers) {
                if (!worker.isConnected())
                    continue;
                for (Measurement m : worker.getMeasurementList()) {
                    // With holter true this keeps every non-standard type, so both Holter and BP
                    // studies appear; with false only standard ECGs.
                    if ((m.getMeasurementType() != Measurement.MEASUREMENT_STANDARD_TYPE) == holter) {
                        workers.add(worker);
                        studies.add(m);
                    }
                }
            }
            SwingUtilities.invokeLater(() -> {
                String[] items = new String[studies.size()];
                for (int i = 0; i < items.length; i++)
                    items[i] = workers.get(i).getServer().getName() + "  №" + studies.get(i).getId() + "  "
                            + studies.get(i).getPatientName() + "  (" + studies.get(i).getSenderName() + ")";
                JList<String> list = new JList<>(items);
                list.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        int i = list.locationToIndex(e.getPoint());
                        // locationToIndex gives -1 for an empty list, which is ignored.
                        if (e.getClickCount() == 2 && i >= 0)
                            openStudy(workers.get(i), queued(workers.get(i), studies.get(i)));
                    }
                });
                JDialog dialog = new JDialog(view, title);
                JScrollPane pane = new JScrollPane(list);
                pane.setPreferredSize(new Dimension(500, 300));
                dialog.getContentPane().add(pane);
                dialog.pack();
                dialog.setLocationRelativeTo(view);
                dialog.setVisible(true);
            });
        });
    }

    /**
     * The queue row's measurement of that study if it is queued (its call and row then go with the sending), else m.
     */
    private Measurement queued(ClientWorker worker, Measurement m) {
        // Matches the same worker object and the same study id; returning the queued object lets
        // removeRow, which compares by identity, find and drop that row after sending.
        for (int i = 0; i < model.getRowCount(); i++)
            if (model.getValueAt(i, 8) == worker && ((Measurement) model.getValueAt(i, 9)).getId() == m.getId())
                return (Measurement) model.getValueAt(i, 9);
        return m;
    }

    /**
     * Unowned, as a window owned by the queue window would be hidden with it; a click brings the queue window back.
     */
    private void showCollapsed() {
        // Disposes any earlier collapsed window, so at most one is shown.
        closeCollapsed();
        collapsedView = new CollapsedView(null);
        collapsedView.getContentPane().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                closeCollapsed();
                // Restores the minimized queue window and brings it to the front;
                // windowDeiconified then closes the collapsed window again.
                view.setExtendedState(JFrame.NORMAL);
                view.toFront();
            }
        });
        updateCollapsed();
        collapsedView.setVisible(true);
    }

    private void closeCollapsed() {
        if (collapsedView != null)
            collapsedView.dispose();
        collapsedView = null;
    }

    /**
     * The connection state and the number of waiting calls.
     */
    private void updateCollapsed() {
        // Nothing to refresh while the collapsed window is not shown.
        if (collapsedView == null)
            return;
        boolean connected = isAnyConnected();
        collapsedView.getLblConnectionIcon().setIcon(connected ? view.getConnectionIconGreen() : view.getConnectionIconRed());
        collapsedView.getLabel1().setText(connected ? "Подключен" : "Отключен");
        collapsedView.getLabel2().setText(String.valueOf(model.getRowCount()));
        // Repacked so the window fits the new texts.
        collapsedView.pack();
    }

    private void showMessage(String text, int type) {
        // Every message uses the title "Ошибка", whatever its type.
        JOptionPane.showMessageDialog(view, text, "Ошибка", type);
    }

    @Override
    public JFrame getView() {
        return view;
    }

    @Override
    public void destroyView() {
        // Stops the poll loops; disconnecting is left to the caller, as the servers button does.
        polling = false;
        view.dispose();
    }

    /**
     * Shows the connection state: green while any worker is connected. Calls belong to a session,
     * so the rows of a logged-out worker are dropped.
     */
    @Override
    public void update() {
        // Runs from the last row down so that removing a row does not shift rows still to be
        // checked; for example with rows 0 to 2 from one logged-out worker, rows 2, 1 and 0 are
        // removed in turn.
        for (int i = model.getRowCount() - 1; i >= 0; i--)
            if (!((ClientWorker) model.getValueAt(i, 8)).isConnected())
                model.removeRow(i);
        boolean connected = isAnyConnected();
        view.getLblConnectionIcon().setIcon(connected ? view.getConnectionIconGreen() : view.getConnectionIconRed());
        view.getLblConnectionText().setText(connected ? "Подключен" : "Отключен");
        view.getBtnConnection().setText(connected ? "Отключиться" : "Подключиться");
        updateCollapsed();
    }

    @Override
    public void showProgressDialog(String title, int maximum, Runnable cancelAction) {
        // May be called from any thread, as the worker threads do, so the dialog is built on the
        // event thread.
        SwingUtilities.invokeLater(() -> {
            ProgressDialog dialog = new ProgressDialog(view);
            progressDialog = dialog;
            progressDialogs.add(dialog);
            progressDialog.setTitle(title);
            // A real maximum shows a progress bar for addProgressIteration; -1 shows the spinning
            // circle instead.
            if (maximum != -1) {
                progressDialog.getProgressBar().setMaximum(maximum);
                progressDialog.getPnlProgressBar().setVisible(true);
            } else {
                progressDialog.getPnlCircle().setVisible(true);
                progressDialog.getPnlAnimatedCircle().setVisible(true);
            }
            if (cancelAction == null) {
                progressDialog.getBtnCancel().setVisible(false);
            } else {
                // The cancel button and closing the window both run the cancel action and close
                // this dialog.
                progressDialog.getBtnCancel().addActionListener(e -> {
                    cancelAction.run();
                    dialog.dispose();
                });
                progressDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        cancelAction.run();
                        dialog.dispose();
                    }
                });
            }
            progressDialog.setVisible(true);
        });
    }

    @Override
    public void addProgressIteration() {
        // Always advances the most recently shown dialog by one step.
        SwingUtilities.invokeLater(() -> progressDialog.getProgressBar().setValue(progressDialog.getProgressBar().getValue() + 1));
    }

    @Override
    public void closeProgressDialog() {
        // Queued behind the matching show on the event thread, so the dialog already exists in the
        // list when this runs; the oldest one is closed, and an empty list is skipped.
        SwingUtilities.invokeLater(() -> {
            if (!progressDialogs.isEmpty())
                progressDialogs.remove(0).dispose();
        });
    }
}
