package com.welvono.consultant;

import com.welvono.common.settings.SettingsManager;
import com.welvono.common.settings.sections.OthersSection;
import com.welvono.common.signature.Signature;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.controllers.LogController;
import com.welvono.consultant.controllers.ServersController;
import com.welvono.consultant.controllers.StudyQueueController;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.tools.Ini;
import com.welvono.consultant.views.ExpertsView;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ProgressDialog;
import com.welvono.consultant.views.ProgressFrame;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Holds only static members: the launch logic in main, the login window for type 1 servers, and
 * the directory parser that feeds both.
 */
public class MainApp {
    private static final Logger logger = LoggerFactory.getLogger(MainApp.class);

    public static void main(String[] args) {
        logger.info("Start program");

        // The anonymous subclass reports support for window decorations, so FlatLaf can draw its
        // own title bars. Setup runs before any Swing component exists, so every window gets this
        // look and feel.
        FlatLightLaf flatLightLaf = new FlatLightLaf() {
            @Override public boolean getSupportsWindowDecorations() {
                return true;
            }
        };
        FlatLightLaf.setup(flatLightLaf);

        logger.info("set ui settings and fonts");
        // Registering the Roboto faces lets later font lookups by family name find them. A format
        // or read error ends the block at that font, skipping the ones after it, and startup goes
        // on. A missing resource makes requireNonNull throw NullPointerException, which this catch
        // does not handle.
        try {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(MainApp.class.getResourceAsStream("/fonts/Roboto-Regular.ttf"))));
            ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(MainApp.class.getResourceAsStream("/fonts/Roboto-Medium.ttf"))));
            ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(MainApp.class.getResourceAsStream("/fonts/Roboto-Bold.ttf"))));
            ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(MainApp.class.getResourceAsStream("/fonts/Roboto-Light.ttf"))));
        } catch (FontFormatException | IOException e) {
        }
        System.setProperty( "awt.useSystemAAFontSettings", "on" );
        System.setProperty( "swing.aatext", "true");

        // The context is the source of every shared bean used below: SettingsManager here, and
        // Signature for each ClientWorker.
        ApplicationContext context = new ApplicationContext();

        SettingsManager settingsManager = context.getBean(SettingsManager.class);
        // The dark theme selects the dark palette. The UI manager defaults are written after it.
        if (settingsManager.getLastSavedProgramSettings().getOthersSection().getTheme() == OthersSection.THEME_DARK)
            StyleAndPalette.setDarkTheme();
        StyleAndPalette.setUiManagerDefaults();

        // Profiles made by ProfilesConvertor (users/*.json) ask for a login first.
        File[] profileFiles = new File("users").listFiles((dir, name) -> name.endsWith(".json"));
        // When at least one profile exists, control passes to LogController and main returns, so
        // the Servers directory is never read on that path. A null result, meaning users is
        // missing or unreadable, falls through to the server scan.
        if (profileFiles != null && profileFiles.length > 0) {
            new LogController(context);
            return;
        }

        File serversDir = new File("Servers");
        List<Server> servers;
        // A missing Servers directory, a plain file with that name, or an unreadable listing all
        // give an empty list. That empty list leads to the server list with an error dialog below.
        if (!serversDir.exists() || !serversDir.isDirectory() || serversDir.listFiles() == null) {
            servers = new ArrayList<>();
        } else {
            servers = parseServersDir(serversDir);
        }

        // Zero servers or two or more open the server list. Only a count of exactly one reaches
        // the expert branches, and that is why the rest of main can use servers.get(0) throughout.
        if (servers.size() != 1) {
            ServersController serversController = new ServersController(servers, context);
            if (servers.isEmpty()) {
                JOptionPane.showMessageDialog(serversController.getView(), "Папка \"Servers\" пуста или отсутствует!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        } else if (servers.get(0).getExperts().size() != 1) {
            ExpertsView expertsView = new ExpertsView();
            for (Expert expert : servers.get(0).getExperts()) {
                String zone = expert.getZone() != null ? expert.getZone() : "";
                String phone = expert.getPhoneNumber() != null ? expert.getPhoneNumber() : "";
                String desc = expert.getDescription() != null ? expert.getDescription() : "";
                // Column layout used by every reader of this table: 0 expert id, 1 login, 2 zone,
                // 3 phone, 4 description, 5 the Expert object. Null fields become empty strings so
                // the cells show blank.
                Object[] row = {expert.getId(), expert.getLogin(), zone, phone, desc, expert};
                ((DefaultTableModel)expertsView.getExpertsTable().getModel()).addRow(row);
            }
            TableRowSorter<DefaultTableModel> trs = new TableRowSorter<>(((DefaultTableModel)expertsView.getExpertsTable().getModel()));
            // One toggle on column 1 gives an ascending sort by login when the picker opens.
            trs.toggleSortOrder(1);
            expertsView.getExpertsTable().setRowSorter(trs);
            expertsView.getExpertsTable().getSelectionModel().addListSelectionListener(selectionEvent -> {
                // The OK button is enabled from the event's first index, not from the current
                // selection.
                expertsView.getOkButton().setEnabled(selectionEvent.getFirstIndex() > -1);
            });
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

                // Rebuilds the table on every keystroke: all rows are cleared, then each expert
                // whose login contains the typed text is added again. The match is case-sensitive.
                // An empty field matches every expert, because contains("") is true, so clearing
                // the search brings back the full list.
                private void searchActivate() {
                    String searchStr = expertsView.getTfFioSearch().getText();
                    ((DefaultTableModel)expertsView.getExpertsTable().getModel()).setRowCount(0);
                    for (Expert expert :servers.get(0).getExperts()) {
                        if (!expert.getLogin().contains(searchStr))
                            continue;
                        String zone = expert.getZone() != null ? expert.getZone() : "";
                        String phone = expert.getPhoneNumber() != null ? expert.getPhoneNumber() : "";
                        String desc = expert.getDescription() != null ? expert.getDescription() : "";
                        Object[] row = {expert.getId(), expert.getLogin(), zone, phone, desc, expert};
                        ((DefaultTableModel)expertsView.getExpertsTable().getModel()).addRow(row);
                    }
                }
            });

            expertsView.setTitle("Сервер: " + servers.get(0).getName());
            expertsView.getOkButton().setText("Подключиться");
            expertsView.getOkButton().addActionListener(ev -> {
                // getSelectedRow gives a view index, which differs from the model index once the
                // sorter has reordered the rows. JTable.getValueAt converts it, so reading column
                // 0 gets the right id. The loop then finds that id in the model and takes the
                // Expert from column 5. For example, if login sorting puts model row 3 at view row
                // 0, view row 0 yields row 3's id, and the scan stops at model row 3.
                int index = expertsView.getExpertsTable().getSelectedRow();
                if (index > -1) {
                    String selectedGuid = (String)expertsView.getExpertsTable().getValueAt(index, 0);
                    Expert selectedExpert = null;
                    for (int i = 0; i < expertsView.getExpertsTable().getModel().getRowCount(); i++) {
                        if (expertsView.getExpertsTable().getModel().getValueAt(i, 0).equals(selectedGuid)) {
                            selectedExpert = (Expert) expertsView.getExpertsTable().getModel().getValueAt(i,5);
                            break;
                        }
                    }
                    if (selectedExpert == null)
                        return;
                    // The server records the chosen expert first, because the thread below reads
                    // it back through getSelectedExpert to write DefaultExpert.
                    servers.get(0).setSelectedExpert(selectedExpert);
                    ProgressDialog progressDialog = new ProgressDialog(expertsView);
                    progressDialog.setTitle("Подключение...");
                    progressDialog.getPnlCircle().setVisible(true);
                    progressDialog.getPnlAnimatedCircle().setVisible(true);
                    progressDialog.getBtnCancel().setVisible(false);
                    progressDialog.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                        }
                    });
                    // The connection work runs off the event thread, so the progress dialog keeps
                    // animating while connect blocks.
                    new Thread(() -> {
                        SwingUtilities.invokeLater(() -> progressDialog.setVisible(true));
                        // ServerActive=1 and DefaultExpert=the chosen id are saved before
                        // connecting. On the next start, parseServersDir reads DefaultExpert and
                        // preselects this expert. If the save fails, the error is logged and the
                        // connection attempt still goes ahead.
                        servers.get(0).getServerIniFile().put("START", "ServerActive", "1");
                        servers.get(0).getServerIniFile().put("START", "DefaultExpert", servers.get(0).getSelectedExpert().getId());
                        try {
                            servers.get(0).getServerIniFile().store();
                        } catch (IOException ex) {
                            logger.error(ex.getMessage(), ex);
                        }
                        logger.info("connection to: " + servers.get(0).getName() + "...");
                        try {
                            // Type 1 servers need credentials, so this path only opens the login
                            // window and closes the picker; the connection happens when that
                            // window's button is pressed. Any other type connects right away with
                            // the expert chosen here.
                            if (servers.get(0).getType() == 1) {
                                showLogView(servers.get(0), context);
                                SwingUtilities.invokeLater(expertsView::dispose);
                            } else {
                                ClientWorker worker = new ClientWorker(servers.get(0), context.getBean(Signature.class));
                                worker.connect();
                                // The controller is built on the worker thread with a one-worker
                                // list. Only making its view visible and closing the picker are
                                // passed to the event thread.
                                StudyQueueController c = new StudyQueueController(Collections.singletonList(worker), context);
                                servers.get(0).setActive(1);
                                SwingUtilities.invokeLater(() -> {
                                    c.getView().setVisible(true);
                                    expertsView.dispose();
                                });
                            }
                        } catch (Exception ex) {
                            logger.error(ex.getMessage(), ex);
                            // A ServerException shows the server name with the server's own
                            // message. Any other failure, such as a refused connection or a parse
                            // error, gets one generic message. In both cases the server is marked
                            // inactive and the picker stays open for another try.
                            if (ex instanceof ServerException) {
                                SwingUtilities.invokeLater(()-> JOptionPane.showMessageDialog(expertsView, servers.get(0).getName() + ": " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE));
                            } else {
                                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(expertsView, "Не удалось подключиться к серверу, проверьте конфигурацию и доступ", "Ошибка", JOptionPane.ERROR_MESSAGE));
                            }
                            servers.get(0).setActive(0);
                        }
                        // Runs after both success and failure, so the progress dialog always
                        // closes once the attempt ends.
                        SwingUtilities.invokeLater(progressDialog::dispose);
                    }).start();
                }
            });
            expertsView.setVisible(true);
            // The picker is made visible before this check, so the error dialog appears over it.
            if (servers.get(0).getExperts().isEmpty()) {
                JOptionPane.showMessageDialog(expertsView, "Папка \"Experts\" пуста или отсутствует!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // With exactly one expert there is nothing to choose. That expert is selected directly
            // and connected without showing a picker, using a standalone ProgressFrame as the only
            // window.
            servers.get(0).setSelectedExpert(servers.get(0).getExperts().get(0));
            ProgressFrame progressFrame = new ProgressFrame();
            progressFrame.setTitle("Подключение...");
            progressFrame.getPnlCircle().setVisible(true);
            progressFrame.getPnlAnimatedCircle().setVisible(true);
            progressFrame.getBtnCancel().setVisible(false);
            // Follows the same ini update, type switch and error handling as the picker's thread.
            // On success, the progress frame takes the place of the picker as the window that is
            // closed.
            Thread t = new Thread(() -> {
                SwingUtilities.invokeLater(() -> progressFrame.setVisible(true));
                servers.get(0).getServerIniFile().put("START", "ServerActive", "1");
                servers.get(0).getServerIniFile().put("START", "DefaultExpert", servers.get(0).getSelectedExpert().getId());
                try {
                    servers.get(0).getServerIniFile().store();
                } catch (IOException ex) {
                    logger.error(ex.getMessage(), ex);
                }
                logger.info("connection to: " + servers.get(0).getName() + "...");
                try {
                    if (servers.get(0).getType() == 1) {
                        showLogView(servers.get(0), context);
                        SwingUtilities.invokeLater(progressFrame::dispose);
                    } else {
                        ClientWorker worker = new ClientWorker(servers.get(0), context.getBean(Signature.class));
                        worker.connect();
                        StudyQueueController c = new StudyQueueController(Collections.singletonList(worker), context);
                        servers.get(0).setActive(1);
                        SwingUtilities.invokeLater(() -> {
                            c.getView().setVisible(true);
                            progressFrame.dispose();
                        });
                    }
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    if (ex instanceof ServerException) {
                        SwingUtilities.invokeLater(()-> JOptionPane.showMessageDialog(progressFrame, servers.get(0).getName() + ": " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE));
                    } else {
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(progressFrame, "Не удалось подключиться к серверу, проверьте конфигурацию и доступ", "Ошибка", JOptionPane.ERROR_MESSAGE));
                    }
                    servers.get(0).setActive(0);
                }
            });
            // Closing the progress window stops the whole program. The thread is interrupted
            // before the process exits.
            progressFrame.getCloseButton().addActionListener(e -> {
                t.interrupt();
                progressFrame.dispose();
                System.exit(0);
            });
            t.start();
        }
    }

    /**
     * Shows a login window that asks for billing credentials. Each press of the enter button
     * stores them on the server, builds a new ClientWorker and tries to connect. main calls this
     * from a background thread, which is why making the window visible is posted to the event
     * thread.
     */
    private static void showLogView(Server server, ApplicationContext context) {
        LogView logView = new LogView();
        logView.setTitle("Авторизация: " + server.getName());
        logView.getTfPassword().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                // Enter in the password field acts as a click on the enter button, so
                // keyboard-only login works.
                if ((evt.getID() == KeyEvent.KEY_TYPED) && (evt.getKeyChar() == '\n'))
                    logView.getBtnEnter().doClick();
                super.keyTyped(evt);
            }
        });
        // Cancel ends the program, because on this path no other window remains.
        logView.getBtnCancel().addActionListener(e -> {
            logView.dispose();
            System.exit(0);
        });
        logView.getBtnEnter().addActionListener(e -> {
            // The credentials are copied onto the Server before the ClientWorker is built from it.
            server.setBillingLogin(logView.getTfLogin().getText());
            server.setBillingPass(String.valueOf(logView.getTfPassword().getPassword()));
            ClientWorker worker = new ClientWorker(server, context.getBean(Signature.class));
            try {
                worker.connect();
                StudyQueueController c = new StudyQueueController(Collections.singletonList(worker), context);
                server.setActive(1);
                SwingUtilities.invokeLater(() -> {
                    c.getView().setVisible(true);
                    logView.dispose();
                });
            } catch (ServerException | ConnectException ex) {
                logger.error(ex.getMessage(), ex);
                if (ex instanceof ServerException) {
                    SwingUtilities.invokeLater(()-> JOptionPane.showMessageDialog(logView, server.getName() + ": " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE));
                } else {
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(logView, "Не удалось подключиться к серверу, проверьте конфигурацию и доступ", "Ошибка", JOptionPane.ERROR_MESSAGE));
                }
                server.setActive(0);
            }
        });
        SwingUtilities.invokeLater(() -> logView.setVisible(true));
    }

    /**
     * Builds one Server per entry in serversDir. A server is kept only when it has an Experts
     * directory, a readable ini file and at least one expert that parsed. Entries that fail any of
     * these are skipped without a dialog, and some are also logged.
     */
    private static List<Server> parseServersDir(File serversDir) {
        List<Server> servers = new ArrayList<>();
        for (File serverDir : Objects.requireNonNull(serversDir.listFiles())) {
            Server server = new Server();
            server.setName(serverDir.getName());
            // A Profile subdirectory, if present, becomes the base for both Experts and the ini
            // file. The server name still comes from the outer directory.
            File profileDir = new File(serverDir.getAbsolutePath() + File.separator + "Profile");
            if (profileDir.exists())
                serverDir = profileDir;
            File expertsDir = new File(serverDir.getAbsolutePath() + File.separator + "Experts");
            // Non-directory entries and servers without experts are dropped here, before the ini
            // file is read.
            if (!expertsDir.exists() || !expertsDir.isDirectory() || expertsDir.listFiles() == null)
                continue;
            File iniFile = new File(serverDir.getAbsolutePath() + File.separator + "CGMServerExpert.ini");
            // A server directory without the ini file is never added, because everything else,
            // including the expert scan, sits inside this branch.
            if (iniFile.exists()) {
                try {
                    server.setServerIniFile(new Ini(iniFile, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                    continue;
                }
                // Without an explicit ServerId, the id is the literal prefix "serverId" joined to
                // the ServerIP value.
                if (server.getServerIniFile().keyExist("START", "ServerId"))
                    server.setServerId(server.getServerIniFile().get("START", "ServerId"));
                else
                    server.setServerId("serverId" + server.getServerIniFile().get("START", "ServerIP"));
                server.setIp(server.getServerIniFile().get("START", "ServerIP"));
                server.setPort(server.getServerIniFile().get("START", "ServerPort"));
                // Proxy, ServerType and ServerActive are parsed only when the key exists and is
                // non-empty. Otherwise the Server keeps whatever default it already has.
                if (server.getServerIniFile().keyExist("START", "Proxy") && !server.getServerIniFile().get("START", "Proxy").isEmpty())
                    server.setProxy(Integer.parseInt(server.getServerIniFile().get("START", "Proxy")));
                if (server.getServerIniFile().keyExist("START", "ServerType") && !server.getServerIniFile().get("START", "ServerType").isEmpty())
                    server.setType(Integer.parseInt(server.getServerIniFile().get("START", "ServerType")));
                if (server.getServerIniFile().keyExist("START", "ServerActive") && !server.getServerIniFile().get("START", "ServerActive").isEmpty())
                    server.setActive(Integer.parseInt(server.getServerIniFile().get("START", "ServerActive")));
                // An empty string here means no default expert. The isEmpty check below stops an
                // empty id from matching anything.
                String defaultExpertGuid = server.getServerIniFile().keyExist("START", "DefaultExpert") ? server.getServerIniFile().get("START", "DefaultExpert") : "";
                // Each subdirectory of Experts is one expert, identified by its directory name and
                // described by its DATA.xml.
                for (File expertDir : Objects.requireNonNull(expertsDir.listFiles())) {
                    Expert expert = new Expert();
                    expert.setId(expertDir.getName());
                    try {
                        // The parser settings turn off external entities and entity expansion, so
                        // a DATA.xml cannot pull in other files while it is parsed.
                        DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();
                        // do not resolve external entities from expert files
                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder	db = dbf.newDocumentBuilder();
                        Document	doc = db.parse(new File(expertDir + File.separator + "DATA.xml"));
                        // Each tag must exist, or item(0) is null and the call on it throws
                        // NullPointerException. An empty tag has no first child and leaves that
                        // field unset.
                        if (doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild() != null)
                            expert.setLogin(doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild().getNodeValue());
                        if (doc.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild() != null)
                            expert.setPassword(doc.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild().getNodeValue());
                        if (doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild() != null)
                            expert.setZone(doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild().getNodeValue());
                        if (doc.getDocumentElement().getElementsByTagName("TextDescription").item(0).getFirstChild() != null)
                            expert.setDescription(doc.getDocumentElement().getElementsByTagName("TextDescription").item(0).getFirstChild().getNodeValue());
                        if (doc.getDocumentElement().getElementsByTagName("PhoneNumber").item(0).getFirstChild() != null)
                            expert.setPhoneNumber(doc.getDocumentElement().getElementsByTagName("PhoneNumber").item(0).getFirstChild().getNodeValue());
                        // A non-numeric Role throws NumberFormatException, which is caught below
                        // like a missing tag.
                        if (doc.getDocumentElement().getElementsByTagName("Role").item(0).getFirstChild() != null)
                            expert.setExpertRole(Integer.parseInt(doc.getDocumentElement().getElementsByTagName("Role").item(0).getFirstChild().getNodeValue()));
                    } catch (ParserConfigurationException | IOException | SAXException | NullPointerException | NumberFormatException e) {
                        // Any read, parse, missing-tag or number error drops only this expert; the
                        // other experts of the server are still read.
                        logger.error(e.getMessage(), e);
                        continue;
                    }
                    server.getExperts().add(expert);
                    // The expert whose id matches DefaultExpert becomes the preselected one. This
                    // is the value the connection threads in main write back after a choice.
                    if (expert.getId().equals(defaultExpertGuid) && !defaultExpertGuid.isEmpty())
                        server.setSelectedExpert(expert);
                }
                // A server whose experts all failed to parse is left out, so every returned server
                // has at least one expert.
                if (!server.getExperts().isEmpty())
                    servers.add(server);
            }

        }
        return servers;
    }

}
