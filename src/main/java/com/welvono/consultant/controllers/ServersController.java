/*
 * Builds the server selection window, with one checkbox row per server and a button to choose that
 * server's expert from a searchable table. The Connect button starts a background thread. That
 * thread first writes each server's ini settings, then asks for billing credentials on type 1
 * servers, then connects each checked server. The servers and checkBoxes lists are index-aligned
 * because rows are created in server order. Every loop pairs checkBoxes.get(i) with
 * servers.get(i). The clientWorkers list built during connecting is handed to StudyQueueController
 * when at least one connection succeeds.
 */
package com.welvono.consultant.controllers;

import com.welvono.common.signature.Signature;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.ExpertsView;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ProgressDialog;
import com.welvono.consultant.views.ServersView;
import com.welvono.consultant.views.custom.CustomJCheckBox;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.SvgJButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServersController {
    private static final Logger logger = LoggerFactory.getLogger(ServersController.class);

    private final ServersView view;

    private final List<Server> servers;
    private final List<JCheckBox> checkBoxes;
    /**
     * Rebuilt on every Connect press. It holds a worker for each checked server (added before
     * connecting) and an unconnected worker for each unchecked server.
     */
    private final List<ClientWorker> clientWorkers;
    private final ApplicationContext context;

    /**
     * The window is shown before the constructor returns, because initController ends with
     * setVisible(true).
     */
    public ServersController(List<Server> servers, ApplicationContext context) {
        view = new ServersView();
        checkBoxes = new ArrayList<>();
        clientWorkers = new ArrayList<>();

        this.servers = servers;
        this.context = context;

        initController();
    }

    private void initController() {
        for (Server server : servers) {
            createServerCheckBox(server);
        }

        view.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                view.getBtnConnect().requestFocus();
            }
        });

        // The work runs on a new thread, not the event thread, because the login handshake below
        // blocks in lock.wait(). Blocking the event thread would freeze the login dialog the
        // thread is waiting on.
        view.getBtnConnect().addActionListener(e -> {
            ProgressDialog progressDialog = new ProgressDialog(view);
            progressDialog.setTitle("Подключение...");
            progressDialog.getPnlCircle().setVisible(true);
            progressDialog.getPnlAnimatedCircle().setVisible(true);
            progressDialog.getBtnCancel().setVisible(false);

            new Thread(() -> {
                SwingUtilities.invokeLater(() -> {
                    view.setVisible(false);
                    progressDialog.setVisible(true);
                });

                // First pass: persist every server's state before any connection is tried, so even
                // servers that later fail keep the checked/unchecked choice.
                for (int i = 0; i < checkBoxes.size(); i++) {
                    Server s = servers.get(i);
                    // A profile's server (users/*.json) has no ini to write.
                    if (s.getServerIniFile() == null)
                        continue;

                    if (checkBoxes.get(i).isSelected()) {
                        s.getServerIniFile().put("START", "ServerActive", "1");
                    } else {
                        s.getServerIniFile().put("START", "ServerActive", "0");
                    }

                    // DefaultExpert is written only when the row is enabled and the expert has a
                    // non-empty id. Otherwise it is cleared to an empty string.
                    if (checkBoxes.get(i).isEnabled() &&
                            s.getSelectedExpert() != null && s.getSelectedExpert().getId() != null && !s.getSelectedExpert().getId().isEmpty()) {
                        s.getServerIniFile().put("START", "DefaultExpert", s.getSelectedExpert().getId());
                    } else {
                        s.getServerIniFile().put("START", "DefaultExpert", "");
                    }


                    // A store failure is only logged. The loop goes on, and the server is still
                    // connected in the second pass.
                    try {
                        s.getServerIniFile().store();
                    } catch (IOException ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                }


                // Clearing matters because after a total failure the window is shown again. A
                // second Connect press would otherwise add duplicate workers.
                clientWorkers.clear();
                List<Server> success = new ArrayList<>();
                List<Server> fail = new ArrayList<>();
                for (int i = 0; i < checkBoxes.size(); i++) {
                    if (checkBoxes.get(i).isSelected()) {
                        Server s = servers.get(i);

                        logger.info("connection to: " + s.getName() + "...");

                        // Type 1 servers need billing credentials before connecting, so the thread
                        // pauses here until the user answers a login dialog.
                        if (s.getType() == 1) {
                            // Monitor shared between this worker thread and the dialog's two
                            // buttons. Either button notifies it, which releases the wait below.
                            Object lock = new Object();
                            LogView logView = new LogView();
                            logView.setTitle("Авторизация: " + s.getName());
                            // Pressing Enter in the password field acts as a click on the enter
                            // button.
                            logView.getTfPassword().addKeyListener(new KeyAdapter() {
                                @Override
                                public void keyTyped(KeyEvent evt) {
                                    if (evt.getID() == KeyEvent.KEY_TYPED) {
                                        if (evt.getKeyChar() == '\n') {
                                            logView.getBtnEnter().doClick();
                                        }
                                    }
                                    super.keyTyped(evt);
                                }
                            });
                            // Cancel notifies without setting credentials. The connection attempt
                            // still follows, using whatever billing login and password the server
                            // already holds.
                            logView.getBtnCancel().addActionListener(eb -> {
                                synchronized (lock) {
                                    lock.notify();
                                }

                                logView.dispose();
                            });
                            logView.getBtnEnter().addActionListener(eb -> {
                                s.setBillingLogin(logView.getTfLogin().getText());
                                s.setBillingPass(String.valueOf(logView.getTfPassword().getPassword()));

                                synchronized (lock) {
                                    lock.notify();
                                }

                                logView.dispose();
                            });

                            // The progress dialog is disposed while the login dialog is up. It is
                            // shown again once the wait returns.
                            SwingUtilities.invokeLater(() -> {
                                progressDialog.dispose();

                                logView.setVisible(true);
                                logView.toFront();
                            });

                            // Wait until the login dialog is confirmed or cancelled
                            synchronized (lock) {
                                try {
                                    lock.wait();

                                    // The progress indicator is restored for the connection
                                    // attempt that follows. An interrupt skips this and goes
                                    // straight on to connecting.
                                    SwingUtilities.invokeLater(()-> progressDialog.setVisible(true));
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }

                        // Every exception marks the server inactive and lists it as failed. Only
                        // ServerException messages are shown per server; other exceptions, such as
                        // ConnectException, appear only in the log and the summary.
                        try {
                            tryToConnect(s);
                            s.setActive(1);
                            success.add(s);
                        } catch (Exception ex) {
                            logger.error(ex.getMessage(), ex);
                            if (ex instanceof ServerException) {
                                SwingUtilities.invokeLater(() -> showMessageDialog(s.getName() + ": " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE));
                            }
                            s.setActive(0);
                            fail.add(s);
                        }
                    } else {
                        // Unchecked servers still get a worker, but connect() is never called on
                        // it.
                        clientWorkers.add(new ClientWorker(servers.get(i), context.getBean(Signature.class)));
                    }
                }
                // One success is enough to open the study queue. It receives every worker, whether
                // connected or not.
                if (success.size() > 0) {
                    StudyQueueController c = new StudyQueueController(clientWorkers, context);
                    SwingUtilities.invokeLater(() -> c.getView().setVisible(true));

                    if (fail.size() > 0) {
                        // With two failures named A and B, the text becomes "-A;\n-B;\n" before
                        // the closing sentence.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (Server s : fail) {
                            stringBuilder.append("-").append(s.getName()).append(";\n");
                        }
                        SwingUtilities.invokeLater(() -> showMessageDialog(c.getView(),
                                "Не удалось подключиться к серверам:\n" + stringBuilder + "Проверьте конфигурацию и доступ.",
                                "Ошибка", JOptionPane.ERROR_MESSAGE));
                    }

                    // The selection window is disposed only on success. In the else branch it is
                    // made visible again so the user can change choices and retry.
                    SwingUtilities.invokeLater(view::dispose);
                } else {
                    SwingUtilities.invokeLater(() -> {
                        showMessageDialog(
                                "Не удалось подключиться ни к одному серверу. Проверьте конфигурацию и доступ.",
                                "Ошибка", JOptionPane.ERROR_MESSAGE);

                        view.setVisible(true);
                    });
                }

                // Runs in both branches, after the dialogs queued above, since invokeLater keeps
                // order.
                SwingUtilities.invokeLater(progressDialog::dispose);
            }).start();
        });

        view.getBtnCancel().addActionListener(e -> view.dispose());
        view.getCloseButton().addActionListener(e -> view.dispose());

        view.setVisible(true);
    }

    public ServersView getView() {
        return view;
    }


    /**
     * Shows a message dialog centred on the given window.
     */
    private void showMessageDialog(Window view, String text, String title, int type) {
        JOptionPane.showMessageDialog(view, text, title, type);
    }

    /**
     * Shows over the selection window. The first string is passed on as the message body and the
     * second as the dialog title, which is how every caller uses it.
     */
    private void showMessageDialog(String title, String text, int type) {
        showMessageDialog(view, title, text, type);
    }

    /**
     * Builds one row, adds its checkbox to checkBoxes so its index matches the server's, and wires
     * the expert picker. Must be called in the same order as servers.
     */
    private void createServerCheckBox(Server server) {
        // The label shows the expert's login, an empty string if the login is null, or a fixed
        // placeholder when no expert is set.
        String expertName = server.getSelectedExpert() != null ? server.getSelectedExpert().getLogin() != null ? server.getSelectedExpert().getLogin() : "" : "врач не выбран";

        CustomJCheckBox serverCheckBox = new CustomJCheckBox(server.getName() + ": " + expertName);
        serverCheckBox.setFont(StyleAndPalette.robotoPlane);
        serverCheckBox.setIconTextGap(10);
        // A server without an expert starts unchecked and disabled, so it cannot be checked until
        // an expert is chosen.
        serverCheckBox.setSelected(server.getActive() == 1 && server.getSelectedExpert() != null);
        serverCheckBox.setEnabled(server.getSelectedExpert() != null);

        checkBoxes.add(serverCheckBox);

        JPanel pnl = new JPanel(new BorderLayout());
        pnl.setBorder(new EmptyBorder(0, 0, 0, 8));
        // Fixed 40-pixel height; the width stretches up to 32000.
        pnl.setPreferredSize(new Dimension(390, 40));
        pnl.setMinimumSize(pnl.getPreferredSize());
        pnl.setMaximumSize(new Dimension(32000, 40));
        pnl.add(serverCheckBox, BorderLayout.CENTER);

        JPanel spacerBottom = new JPanel();
        spacerBottom.setPreferredSize(new Dimension(10, 10));
        pnl.add(spacerBottom, BorderLayout.SOUTH);

        SvgJButton btnEdit = new SvgJButton();
        btnEdit.setIconPath("icons/doctor.svg");
        btnEdit.setBackground(new Color(0, 0, 0, 0));
        btnEdit.setPreferredSize(new Dimension(20, 20));
        btnEdit.setOpaque(true);
        btnEdit.setBorderPainted(false);
        pnl.add(btnEdit, BorderLayout.EAST);
        btnEdit.addActionListener(e -> {
            // A fresh dialog is built on each click and filled from server.getExperts().
            ExpertsView expertsView = new ExpertsView();

            for (Expert expert : server.getExperts()) {
                String zone = expert.getZone() != null ? expert.getZone() : "";
                String phone = expert.getPhoneNumber() != null ? expert.getPhoneNumber() : "";
                String desc = expert.getDescription() != null ? expert.getDescription() : "";

                // Column layout: 0 id, 1 login, 2 zone, 3 phone, 4 description, 5 the Expert
                // itself. The OK handler reads columns 0 and 5.
                Object[] row = {
                        expert.getId(),
                        expert.getLogin(),
                        zone,
                        phone,
                        desc,
                        expert
                };

                ((DefaultTableModel) expertsView.getExpertsTable().getModel()).addRow(row);
            }

            TableRowSorter<DefaultTableModel> trs = new TableRowSorter<>((DefaultTableModel) expertsView.getExpertsTable().getModel());
            // A first toggle sorts by login, ascending.
            trs.toggleSortOrder(1);
            expertsView.getExpertsTable().setRowSorter(trs);
            // The OK button is enabled whenever a selection event reports a first index of 0 or
            // more.
            expertsView.getExpertsTable().getSelectionModel().addListSelectionListener(e1 -> expertsView.getOkButton().setEnabled(e1.getFirstIndex() > -1));
            expertsView.getCloseButton().addActionListener(ev -> expertsView.dispose());

            expertsView.getTfFioSearch().getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    searchActivate();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    searchActivate();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    searchActivate();
                }

                // Rebuilds the model from scratch on every keystroke. The match is a
                // case-sensitive substring test on login, so an empty search text matches every
                // expert.
                private void searchActivate() {
                    String searchStr = expertsView.getTfFioSearch().getText();
                    ((DefaultTableModel) expertsView.getExpertsTable().getModel()).setRowCount(0);

                    for (Expert expert : server.getExperts()) {
                        if (!expert.getLogin().contains(searchStr)) {
                            continue;
                        }

                        String zone = expert.getZone() != null ? expert.getZone() : "";
                        String phone = expert.getPhoneNumber() != null ? expert.getPhoneNumber() : "";
                        String desc = expert.getDescription() != null ? expert.getDescription() : "";

                        Object[] row = {
                                expert.getId(),
                                expert.getLogin(),
                                zone,
                                phone,
                                desc,
                                expert
                        };

                        ((DefaultTableModel) expertsView.getExpertsTable().getModel()).addRow(row);
                    }
                }
            });

            expertsView.getOkButton().addActionListener(ev -> {
                // getSelectedRow is a view index. getValueAt on the table maps it through the
                // sorter to get the id. The loop then finds the first model row with that id and
                // takes its Expert from column 5.
                int index = expertsView.getExpertsTable().getSelectedRow();
                if (index > -1) {
                    String selectedGuid = (String) expertsView.getExpertsTable().getValueAt(index, 0);

                    Expert selectedExpert = null;
                    for (int i = 0; i < expertsView.getExpertsTable().getModel().getRowCount(); i++) {
                        if (expertsView.getExpertsTable().getModel().getValueAt(i, 0).equals(selectedGuid)) {
                            selectedExpert = (Expert) expertsView.getExpertsTable().getModel().getValueAt(i, 5);
                            break;
                        }
                    }

                    if (selectedExpert == null) {
                        return;
                    }

                    // After a choice, the row becomes enabled and its checked state follows the
                    // server's active flag. For example, active 0 leaves it unchecked.
                    server.setSelectedExpert(selectedExpert);

                    String selectedExpertName = server.getSelectedExpert() != null ? server.getSelectedExpert().getLogin() != null ? server.getSelectedExpert().getLogin() : "" : "врач не выбран";
                    serverCheckBox.setText(server.getName() + ": " + selectedExpertName);
                    serverCheckBox.setSelected(server.getActive() == 1);
                    serverCheckBox.setEnabled(true);
                    expertsView.dispose();
                }
            });

            expertsView.setVisible(true);
        });


        view.getPnlSelectServer().add(pnl);
        // Revalidate and repaint are needed because rows are added after the panel may already be
        // laid out.
        view.getPnlSelectServer().revalidate();
        view.getPnlSelectServer().repaint();
    }


    /**
     * The worker is added before connect(), so it stays in clientWorkers even when connect()
     * throws.
     */
    private void tryToConnect(Server server) throws ServerException, ConnectException {
        ClientWorker worker = new ClientWorker(server, context.getBean(Signature.class));
        clientWorkers.add(worker);
        worker.connect();
    }
}
