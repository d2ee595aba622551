/*
 * A Swing controller that loads program settings into a settings view, writes every checkbox
 * change straight into the in-memory settings sections, and persists them through the settings
 * manager only when Ok or Apply is pressed. A clickable panel opens a second dialog for per-server
 * ECP integration settings. That dialog reads a doctors JSON file and res/ecpxml.json, fills a
 * table and three text fields for the chosen server, and keeps edits in a map keyed by server id.
 * It writes the map back only on that dialog's Ok. Deleting a doctor rewrites the doctors file
 * immediately, and adding one is handed to AddEcpDoctorController.
 */
package com.welvono.consultant.controllers;

import com.welvono.common.settings.ProgramSettings;
import com.welvono.common.settings.SettingsManager;
import com.welvono.common.settings.sections.ConsultantSection;
import com.welvono.common.settings.sections.IntegrationSection;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.objects.ServerEcpSettings;
import com.welvono.consultant.objects.SettingsEcpDoctor;
import com.welvono.consultant.views.AddEcpDoctorDialog;
import com.welvono.consultant.views.EcpIntegrationSettings;
import com.welvono.consultant.views.SettingsView;
import com.welvono.network.cgm.Profile;
import com.welvono.network.cgm.items.DeviceItem;
import com.welvono.network.integration.ecp.Ecp;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsController {

    private static final Logger logger = LoggerFactory.getLogger(SettingsController.class);

    private final SettingsView view;
    private final SettingsManager settingsManager;
    /**
     * Shared program settings object from the manager; the listeners mutate it and its sections in
     * place, and saveSettings later writes this same object.
     */
    private final ProgramSettings settings;
    private final ConsultantSection consultantSection;
    /**
     * Source of the ECP doctors file path, used both to read doctors and to rewrite the file on
     * delete; also passed to the add-doctor controller.
     */
    private IntegrationSection integrationSection;
    private final ApplicationContext context;
    /**
     * Servers offered in the ECP dialog; its size selects the layout there (more than one shows a
     * combo box, exactly one hides it, zero fills nothing).
     */
    private final List<Server> onlineServers;

    /**
     * The view is populated first and listeners are attached afterwards, so the initial
     * setSelected/setText calls do not fire the listeners and write nothing back.
     */
    public SettingsController(Window owner, SettingsManager settingsManager, ApplicationContext context, List<Server> onlineServers) {
        view = new SettingsView(owner);
        this.settingsManager = settingsManager;
        this.context = context;
        this.onlineServers = onlineServers;
        settings = settingsManager.getProgramSettings();
        consultantSection = settings.getConsultantSection();
        integrationSection = settings.getIntegrationSection();

        view.getChChooseTactics().setSelected(consultantSection.isChooseTactics());
        view.getChChooseAnamCode().setSelected(consultantSection.isChooseAnamCode());
        view.getChFullAreaForwarding().setSelected(consultantSection.isFullAreaForwarding());
        view.getChAutoReceive().setSelected(consultantSection.isAutoReceive());
        view.getChPreviousEcgFullScreen().setSelected(consultantSection.isPreviousEcgFullScreen());
        view.getChSortExpertsByName().setSelected(consultantSection.isSortExpertsByName());
        view.getChDeleteStudyAfterSending().setSelected(consultantSection.isDeleteStudyAfterSending());
        view.getChUseECP().setSelected(consultantSection.isUseECP());
        view.getChDisableSoundNotification().setSelected(consultantSection.isDisableSoundNotification());
        view.getChSingleEcgReceiveSignal().setSelected(consultantSection.isSingleEcgReceiveSignal());
        view.getChPrintQTcExplanation().setSelected(consultantSection.isPrintQTcExplanation());
        view.getChIncomingCallFiltering().setSelected(consultantSection.isIncomingCallFiltering());
        // The checkbox is ticked only when both flags are on, for example rohmineDb=true with
        // debugMode=false shows unticked; its listener below sets both flags together.
        view.getChRohmine().setSelected(settings.getOthersSection().isRohmineDb() && settings.getOthersSection().isDebugMode());
        view.getTfHolterPath().setText(consultantSection.getHolterPath());
        view.getTfBPLabPath().setText(consultantSection.getBpLabPath());

        view.getChEcpIntegration().setSelected(consultantSection.isEcp());
        view.getChGitSmpIntegration().setSelected(consultantSection.isGitSmp());

        // Must run after the initial values are set; otherwise the setSelected calls above would
        // fire listeners and push the same values back into the sections.
        setListeners();

        // Showing the view is the last step, so every listener is already in place before the user
        // can interact with it.
        view.setVisible(true);
    }

    /**
     * Wires each view control to its settings field, the path buttons to folder choosers,
     * Ok/Apply/Cancel to save or close, and the ECP panel click to the ECP dialog.
     */
    private void setListeners() {

        // Each checkbox listener reads the state from the event source and writes it to the
        // matching section flag at once; nothing reaches disk until Ok or Apply calls
        // saveSettings.
        view.getChChooseTactics().addActionListener(e -> consultantSection.setChooseTactics(((JCheckBox) e.getSource()).isSelected()));

        view.getChChooseAnamCode().addActionListener(e -> consultantSection.setChooseAnamCode(((JCheckBox) e.getSource()).isSelected()));

        view.getChFullAreaForwarding().addActionListener(e -> consultantSection.setFullAreaForwarding(((JCheckBox) e.getSource()).isSelected()));

        view.getChAutoReceive().addActionListener(e -> consultantSection.setAutoReceive(((JCheckBox) e.getSource()).isSelected()));

        view.getChPreviousEcgFullScreen().addActionListener(e ->
                consultantSection.setPreviousEcgFullScreen(((JCheckBox) e.getSource()).isSelected()));

        view.getChSortExpertsByName().addActionListener(e ->
                consultantSection.setSortExpertsByName(((JCheckBox) e.getSource()).isSelected()));

        view.getChDeleteStudyAfterSending().addActionListener(e ->
                consultantSection.setDeleteStudyAfterSending(((JCheckBox) e.getSource()).isSelected()));

        view.getChUseECP().addActionListener(e ->
                consultantSection.setUseECP(((JCheckBox) e.getSource()).isSelected()));

        view.getChDisableSoundNotification().addActionListener(e ->
                consultantSection.setDisableSoundNotification(((JCheckBox) e.getSource()).isSelected()));

        view.getChSingleEcgReceiveSignal().addActionListener(e ->
                consultantSection.setSingleEcgReceiveSignal(((JCheckBox) e.getSource()).isSelected()));

        view.getChPrintQTcExplanation().addActionListener(e ->
                consultantSection.setPrintQTcExplanation(((JCheckBox) e.getSource()).isSelected()));
        view.getChIncomingCallFiltering().addActionListener(e ->
                consultantSection.setIncomingCallFiltering(((JCheckBox) e.getSource()).isSelected()));
        // One checkbox drives two flags: ticking sets both rohmineDb and debugMode to true, and
        // unticking sets both to false.
        view.getChRohmine().addActionListener(e -> {
                settings.getOthersSection().setRohmineDb(((JCheckBox) e.getSource()).isSelected());
                settings.getOthersSection().setDebugMode(((JCheckBox) e.getSource()).isSelected());
        });
        view.getChEcpIntegration().addActionListener(e ->
                consultantSection.setEcp(((JCheckBox) e.getSource()).isSelected()));

        view.getChGitSmpIntegration().addActionListener(e ->
                consultantSection.setGitSmp(((JCheckBox) e.getSource()).isSelected()));

        // The chooser allows directories only; the path is stored as an absolute path and then
        // shown from the section, so the field always reflects what was stored.
        view.getBtnHolterPath().addActionListener(e -> {
           JFileChooser fileChooser = new JFileChooser();
           fileChooser.setDialogTitle("Расположение \"МИОКАРД-ХОЛТЕР\"");
           fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
           // Any result other than APPROVE_OPTION, such as cancel or closing the chooser, leaves
           // the stored path and the text field unchanged.
           int result = fileChooser.showOpenDialog(view);
           if (result == JFileChooser.APPROVE_OPTION) {
               consultantSection.setHolterPath(fileChooser.getSelectedFile().getAbsolutePath());
               view.getTfHolterPath().setText(consultantSection.getHolterPath());
           }
        });
        view.getBtnBPLabPath().addActionListener(e -> {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Расположение \"BPLab\"");
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int result = fileChooser.showOpenDialog(view);
            if (result == JFileChooser.APPROVE_OPTION) {
                consultantSection.setBpLabPath(fileChooser.getSelectedFile().getAbsolutePath());
                view.getTfBPLabPath().setText(consultantSection.getBpLabPath());
            }
        });

        // Ok persists the whole settings object, then closes the view; Apply saves without
        // closing.
        view.getBtnOk().addActionListener(e -> {
            settingsManager.saveSettings(settings);
            view.dispose();
        });

        view.getBtnApply().addActionListener(e -> settingsManager.saveSettings(settings));

        // Cancel only disposes the view; flags already written by the listeners remain in the
        // in-memory settings object and are persisted by any later saveSettings call.
        view.getBtnCancel().addActionListener(e -> view.dispose());

        // A mouse click anywhere on this panel opens the ECP settings dialog; a new dialog and
        // fresh data are built on every click.
        view.getPnlEcpShow().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openEcpSettingsDialog();
            }
        });
    }

    /**
     * Builds the ECP dialog from two JSON files: doctors go into the table and per-server XML
     * settings go into three text fields. Edits to the fields are collected in a local map and
     * written only by the dialog's Ok, so closing the dialog any other way drops them.
     */
    private void openEcpSettingsDialog() {
        EcpIntegrationSettings dialog = new EcpIntegrationSettings(view);
        // Per-server XML settings keyed by server id; the text-field listeners and saveXmlSettings
        // share this map for the life of the dialog.
        Map<String, ServerEcpSettings> xmlSettingsMap = new HashMap<>();
        // Doctors read from the file; the table is filled from the entries whose serverId matches
        // the current server.
        List<SettingsEcpDoctor> doctors = new ArrayList<>();
        // The path is read from the integration section each time the dialog opens; if the file
        // does not exist, the doctor list stays empty.
        File ecpDoctorsFile = new File(integrationSection.getEcpDoctorsFilePath());
        if (ecpDoctorsFile.exists()) {
            try {
                // The whole file is parsed as one JSON array in windows-1251, and each element is
                // converted back to a string so Jackson can bind it to SettingsEcpDoctor.
                JSONArray ecpDoctorsJsonArray =
                        new JSONArray(FileUtils.readFileToString(ecpDoctorsFile, "windows-1251"));
                ObjectMapper mapper = new ObjectMapper();
                for (int i = 0; i < ecpDoctorsJsonArray.length(); i++) {
                    SettingsEcpDoctor settingsEcpDoctor = mapper.readValue(ecpDoctorsJsonArray
                            .getJSONObject(i).toString(), SettingsEcpDoctor.class);
                    doctors.add(settingsEcpDoctor);
                }
            } catch (IOException e) {
                // A read or bind failure is only logged; doctors added before the failing element
                // are kept, so the table may show a partial list.
                logger.error(e.getMessage(), e);
            }
        }
        // A relative path, resolved against the process working directory; saveXmlSettings writes
        // back to this same File.
        File ecpXmlSettingsFile = new File("res/ecpxml.json");
        // A zero-length file is skipped rather than parsed, so an empty file gives an empty map
        // instead of a parse error.
        if (ecpXmlSettingsFile.exists() && ecpXmlSettingsFile.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(
                        FileUtils.readFileToString(ecpXmlSettingsFile, "windows-1251"));
                ObjectMapper mapper = new ObjectMapper();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ServerEcpSettings serverEcpSettings = mapper
                            .readValue(jsonArray.getJSONObject(i).toString(),
                                    ServerEcpSettings.class);
                    // Keyed by serverId, so if two entries share an id the later one in the file
                    // replaces the earlier one.
                    xmlSettingsMap.put(serverEcpSettings.getServerId(), serverEcpSettings);
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }

        }
        // With several servers, a combo box picks the server, and the table and text fields are
        // rebuilt whenever the selection changes.
        if (onlineServers.size() > 1) {
            // DefaultComboBoxModel selects the first element added when nothing is selected yet,
            // so the code after the listeners can rely on a non-null selection.
            DefaultComboBoxModel<Server> comboBoxModel = new DefaultComboBoxModel<>();
            for (Server server : onlineServers) {
                comboBoxModel.addElement(server);
            }
            dialog.getCbServers().setModel(comboBoxModel);
            // ItemListener fires for both the deselected and the newly selected item; each call
            // empties the table and refills it for whatever is currently selected, so a switch
            // rebuilds the table twice with the same result.
            dialog.getCbServers().addItemListener(e1 -> {
                ((DefaultTableModel)dialog.getTableEcpDoctors().getModel()).setRowCount(0);
                if (dialog.getCbServers().getSelectedItem() != null) {
                    Server server1 = (Server) dialog.getCbServers().getSelectedItem();
                    // The three fields fall back to an empty string when the server has no map
                    // entry; setText fires the document listeners added later, which can create a
                    // map entry for the newly selected server.
                    dialog.getTfEcpXmlType().setText(xmlSettingsMap.get(server1.getServerId()) != null ?
                            xmlSettingsMap.get(server1.getServerId()).getXmlType() : "");
                    dialog.getTfEcpXmlId().setText(xmlSettingsMap.get(server1.getServerId()) != null ?
                            xmlSettingsMap.get(server1.getServerId()).getXmlId() : "");
                    dialog.getTfIdLpu().setText(xmlSettingsMap.get(server1.getServerId()) != null ?
                            xmlSettingsMap.get(server1.getServerId()).getLpu() : "");
                    // Only doctors belonging to the selected server get a row; the rest are
                    // skipped.
                    for (SettingsEcpDoctor doctor1: doctors) {
                        if (!doctor1.getServerId().equals(server1.getServerId()))
                            continue;
                        String doctorPost1 = null;
                        // Known post codes 34, 25 and 121 get a fixed "code<TAB>label" text; any
                        // other code is shown with -1 and a default label.
                        switch (doctor1.getPostCode()) {
                            case 34:
                                doctorPost1 = "34\t Врач-кардиолог";
                                break;
                            case 25:
                                doctorPost1 = "25\t Врач-десткий кардиолог";
                                break;
                            case 121:
                                doctorPost1 = "121\t Врач функциональной диагностики";
                                break;
                            default:
                                doctorPost1 = "-1\t Не задан";
                                break;
                        }
                        // The button is stored as the fifth cell of the row; removeRowOf finds the
                        // row later by comparing this exact button instance.
                        JButton deleteButton1 = new JButton();
                        deleteButton1.addActionListener(ev -> {
                            // The options array replaces the standard buttons, so the result is
                            // the index of the chosen option: 0 for the first option equals
                            // YES_OPTION, and closing the dialog returns -1, which skips the
                            // delete.
                            int res = JOptionPane.showOptionDialog(view, "Вы уверены что хотите удалить врача?",
                                    "Удаление", JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE, null, new Object[]{"Да", "Нет"}, 0);

                            if (res == JOptionPane.YES_OPTION) {
                                File file = new File(integrationSection.getEcpDoctorsFilePath());
                                if (file.exists()) {
                                    try {
                                        // The file is read fresh on each delete, so earlier
                                        // deletes and additions made since the dialog opened are
                                        // taken into account.
                                        JSONArray jsonArray1 =
                                                new JSONArray(FileUtils.readFileToString(ecpDoctorsFile, "windows-1251"));
                                        // Only the first object matching both id and snils is
                                        // removed; if none matches, removeIndex stays -1 and the
                                        // file is not rewritten.
                                        int removeIndex = -1;
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            JSONObject jsonDoc = jsonArray1.getJSONObject(j);
                                            if (jsonDoc.getString("id").equals(doctor1.getId())
                                                    && jsonDoc.getString("snils").equals(doctor1.getSnils())) {
                                                removeIndex = j;
                                                break;
                                            }
                                        }
                                        // The whole remaining array is written back, replacing the
                                        // file's previous contents.
                                        if (removeIndex > -1) {
                                            jsonArray1.remove(removeIndex);
                                            FileUtils.writeStringToFile(file, jsonArray1.toString(), "windows-1251");
                                        }

                                    } catch (IOException ex) {
                                        logger.error(ex.getMessage(), ex);
                                    }
                                }
                                // The row and the cached entry are removed even when the file is
                                // missing or could not be updated, so the table can differ from
                                // the file.
                                removeRowOf(dialog.getTableEcpDoctors(), deleteButton1);
                                // Removing from the shared list keeps the doctor from reappearing
                                // when the combo selection changes again.
                                doctors.remove(doctor1);
                            }
                        });
                        Object[] row1 = new Object[]{doctor1.getFio(), doctor1.getSnils(),
                                doctor1.getId(), doctorPost1, deleteButton1};
                        ((DefaultTableModel)dialog.getTableEcpDoctors().getModel()).addRow(row1);
                    }
                }
            });
            // The add dialog goes to the server selected when the button is pressed, not the one
            // selected when the dialog opened.
            dialog.getBtnAddEcpDoctor().addActionListener(e1 -> {
                if (comboBoxModel.getSelectedItem() != null)
                    openAddEcpDoctorDialog(dialog.getTableEcpDoctors(), (Server) comboBoxModel.getSelectedItem());
            });
            // Initial fill for the first selected server; it runs before the document listeners
            // are attached, so it does not create map entries.
            Server server = (Server) dialog.getCbServers().getSelectedItem();
            dialog.getTfEcpXmlType().setText(xmlSettingsMap.get(server.getServerId()) != null ?
                    xmlSettingsMap.get(server.getServerId()).getXmlType() : "");
            dialog.getTfEcpXmlId().setText(xmlSettingsMap.get(server.getServerId()) != null ?
                    xmlSettingsMap.get(server.getServerId()).getXmlId() : "");
            dialog.getTfIdLpu().setText(xmlSettingsMap.get(server.getServerId()) != null ?
                    xmlSettingsMap.get(server.getServerId()).getLpu() : "");
            // Same row construction as in the item listener, done once for the initially selected
            // server.
            for (int i = 0; i < doctors.size(); i++) {
                SettingsEcpDoctor doctor = doctors.get(i);
                if (doctor.getServerId().equals(server.getServerId())) {
                    String doctorPost = null;
                    switch (doctor.getPostCode()) {
                        case 34:
                            doctorPost = "34\t Врач-кардиолог";
                            break;
                        case 25:
                            doctorPost = "25\t Врач-десткий кардиолог";
                            break;
                        case 121:
                            doctorPost = "121\t Врач функциональной диагностики";
                            break;
                        default:
                            doctorPost = "-1\t Не задан";
                            break;
                    }
                    JButton deleteButton = new JButton();
                    deleteButton.addActionListener(ev -> {
                        int res = JOptionPane.showOptionDialog(view, "Вы уверены что хотите удалить врача?",
                                "Удаление", JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE, null, new Object[]{"Да", "Нет"}, 0);

                        // Same confirm-then-rewrite delete as in the combo listener: the first
                        // id+snils match is removed from the file, then the row and the cached
                        // doctor are removed.
                        if (res == JOptionPane.YES_OPTION) {
                            File file = new File(integrationSection.getEcpDoctorsFilePath());
                            if (file.exists()) {
                                try {
                                    JSONArray jsonArray1 =
                                            new JSONArray(FileUtils.readFileToString(ecpDoctorsFile, "windows-1251"));
                                    int removeIndex = -1;
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonDoc = jsonArray1.getJSONObject(j);
                                        if (jsonDoc.getString("id").equals(doctor.getId())
                                                && jsonDoc.getString("snils").equals(doctor.getSnils())) {
                                            removeIndex = j;
                                            break;
                                        }
                                    }
                                    if (removeIndex > -1) {
                                        jsonArray1.remove(removeIndex);
                                        FileUtils.writeStringToFile(file, jsonArray1.toString(), "windows-1251");
                                    }

                                } catch (IOException ex) {
                                    logger.error(ex.getMessage(), ex);
                                }
                            }
                            removeRowOf(dialog.getTableEcpDoctors(), deleteButton);
                            doctors.remove(doctor);
                        }
                    });
                    Object[] row = new Object[]{doctor.getFio(), doctor.getSnils(),
                            doctor.getId(), doctorPost, deleteButton};
                    ((DefaultTableModel) dialog.getTableEcpDoctors().getModel()).addRow(row);
                }
            }

        } else if (onlineServers.size() == 1) {
            // With exactly one server, its id is used directly for all three fields, with an empty
            // string when no map entry exists.
            dialog.getTfEcpXmlType().setText(xmlSettingsMap.get(onlineServers.get(0).getServerId()) != null ?
                    xmlSettingsMap.get(onlineServers.get(0).getServerId()).getXmlType() : "");
            dialog.getTfEcpXmlId().setText(xmlSettingsMap.get(onlineServers.get(0).getServerId()) != null ?
                    xmlSettingsMap.get(onlineServers.get(0).getServerId()).getXmlId() : "");
            dialog.getTfIdLpu().setText(xmlSettingsMap.get(onlineServers.get(0).getServerId()) != null ?
                    xmlSettingsMap.get(onlineServers.get(0).getServerId()).getLpu() : "");
            // The server label and combo panels are hidden because there is no choice to make.
            dialog.getPnlLblServersCb().setVisible(false);
            dialog.getPnlServersComboBox().setVisible(false);
            // Rows are built the same way as in the multi-server case, filtered by the single
            // server's id.
            for (int i = 0; i < doctors.size(); i++) {
                SettingsEcpDoctor doctor = doctors.get(i);
                if (doctor.getServerId().equals(onlineServers.get(0).getServerId())) {
                    String doctorPost = null;
                    switch (doctor.getPostCode()) {
                        case 34:
                            doctorPost = "34\t Врач-кардиолог";
                            break;
                        case 25:
                            doctorPost = "25\t Врач-десткий кардиолог";
                            break;
                        case 121:
                            doctorPost = "121\t Врач функциональной диагностики";
                            break;
                        default:
                            doctorPost = "-1\t Не задан";
                            break;
                    }
                    // This delete handler rewrites the file and removes the table row; the doctors
                    // list is not read again in this branch, so the cached entry is left as is.
                    JButton deleteButton = new JButton();
                    deleteButton.addActionListener(ev -> {
                        int res = JOptionPane.showOptionDialog(view, "Вы уверены что хотите удалить врача?",
                                "Удаление", JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE, null, new Object[]{"Да", "Нет"}, 0);

                        if (res == JOptionPane.YES_OPTION) {
                            File file = new File(integrationSection.getEcpDoctorsFilePath());
                            if (file.exists()) {
                                try {
                                    JSONArray jsonArray1 =
                                            new JSONArray(FileUtils.readFileToString(ecpDoctorsFile, "windows-1251"));
                                    int removeIndex = -1;
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonDoc = jsonArray1.getJSONObject(j);
                                        if (jsonDoc.getString("id").equals(doctor.getId())
                                                && jsonDoc.getString("snils").equals(doctor.getSnils())) {
                                            removeIndex = j;
                                            break;
                                        }
                                    }
                                    if (removeIndex > -1) {
                                        jsonArray1.remove(removeIndex);
                                        FileUtils.writeStringToFile(file, jsonArray1.toString(), "windows-1251");
                                    }

                                } catch (IOException ex) {
                                    logger.error(ex.getMessage(), ex);
                                }
                            }
                            removeRowOf(dialog.getTableEcpDoctors(), deleteButton);
                        }
                    });
                    Object[] row = new Object[]{doctor.getFio(), doctor.getSnils(),
                            doctor.getId(), doctorPost, deleteButton};
                    ((DefaultTableModel) dialog.getTableEcpDoctors().getModel()).addRow(row);
                }
            }
            // The doctors panel is made visible explicitly only in the single-server layout.
            dialog.getPnlDoctors().setVisible(true);
            // The add button is bound to the single server; with no servers at all, neither branch
            // runs and this button gets no listener.
            dialog.getBtnAddEcpDoctor().addActionListener(e1 ->
                    openAddEcpDoctorDialog(dialog.getTableEcpDoctors(), onlineServers.get(0)));
        }

        // Every change to the XML type field, typing or setText, is copied at once into the map
        // entry of the current server.
        dialog.getTfEcpXmlType().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                save();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                save();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                save();
            }

            // Resolves the target server: the only server when there is one, the combo selection
            // when there are several, and nothing when there are none or the selection is null.
            private void save() {
                Server server;
                if (onlineServers.size() == 1) {
                    server = onlineServers.get(0);
                } else if (onlineServers.size() > 0) {
                    if (dialog.getCbServers().getSelectedItem() != null) {
                        server = (Server) dialog.getCbServers().getSelectedItem();
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                // An existing entry gets only this field updated; otherwise a new entry is created
                // with just this field and the server id, and the other two fields stay unset
                // until their own listeners fire.
                if (xmlSettingsMap.containsKey(server.getServerId()))
                    xmlSettingsMap.get(server.getServerId()).setXmlType(dialog.getTfEcpXmlType().getText());
                else {
                    ServerEcpSettings serverEcpSettings = new ServerEcpSettings();
                    serverEcpSettings.setXmlType(dialog.getTfEcpXmlType().getText());
                    serverEcpSettings.setServerId(server.getServerId());
                    xmlSettingsMap.put(server.getServerId(), serverEcpSettings);
                }
            }
        });
        // Same pattern as the XML type listener, storing the XML id field into the current
        // server's map entry.
        dialog.getTfEcpXmlId().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                save();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                save();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                save();
            }

            private void save() {
                Server server;
                if (onlineServers.size() == 1) {
                    server = onlineServers.get(0);
                } else if (onlineServers.size() > 0) {
                    if (dialog.getCbServers().getSelectedItem() != null) {
                        server = (Server) dialog.getCbServers().getSelectedItem();
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                if (xmlSettingsMap.containsKey(server.getServerId()))
                    xmlSettingsMap.get(server.getServerId()).setXmlId(dialog.getTfEcpXmlId().getText());
                else {
                    ServerEcpSettings serverEcpSettings = new ServerEcpSettings();
                    serverEcpSettings.setXmlId(dialog.getTfEcpXmlId().getText());
                    serverEcpSettings.setServerId(server.getServerId());
                    xmlSettingsMap.put(server.getServerId(), serverEcpSettings);
                }
            }
        });
        // Same pattern again, storing the LPU id field into the current server's map entry.
        dialog.getTfIdLpu().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                save();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                save();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                save();
            }

            private void save() {
                Server server;
                if (onlineServers.size() == 1) {
                    server = onlineServers.get(0);
                } else if (onlineServers.size() > 0) {
                    if (dialog.getCbServers().getSelectedItem() != null) {
                        server = (Server) dialog.getCbServers().getSelectedItem();
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                if (xmlSettingsMap.containsKey(server.getServerId()))
                    xmlSettingsMap.get(server.getServerId()).setLpu(dialog.getTfIdLpu().getText());
                else {
                    ServerEcpSettings serverEcpSettings = new ServerEcpSettings();
                    serverEcpSettings.setLpu(dialog.getTfIdLpu().getText());
                    serverEcpSettings.setServerId(server.getServerId());
                    xmlSettingsMap.put(server.getServerId(), serverEcpSettings);
                }
            }
        });
        // Only this button persists the map; any other way of closing the dialog discards the
        // edits collected in it.
        dialog.getBtnOk().addActionListener(e1 -> {
            saveXmlSettings(xmlSettingsMap, ecpXmlSettingsFile);
            dialog.dispose();
        });
        // The dialog is shown only after all listeners are attached.
        dialog.setVisible(true);
    }

    /**
     * Removes the table row that holds the given delete button (rows shift after a delete, so a
     * row index taken when the row was added goes stale).
     */
    private static void removeRowOf(JTable table, JButton button) {
        // Column 4 is where the rows built above put the delete button.
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Comparison is by reference, so the row found is the one created together with this
            // button instance.
            if (model.getValueAt(row, 4) == button) {
                model.removeRow(row);
                break;
            }
        }
    }

    /**
     * Serializes every map entry and overwrites the target file with the resulting JSON array in
     * windows-1251.
     */
    private void saveXmlSettings(Map<String, ServerEcpSettings> map, File ecgXmlSettingsFile) {
        // An empty map writes nothing, so the existing file is left unchanged rather than
        // truncated to an empty array.
        if (map.size() > 0) {
            ObjectMapper mapper = new ObjectMapper();
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, ServerEcpSettings> entry : map.entrySet()) {
                try {
                    // Each entry is serialized by Jackson and re-parsed into a JSONObject; an
                    // entry that fails is logged and left out, while the others are still written.
                    jsonArray.put(new JSONObject(mapper.writeValueAsString(entry.getValue())));
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            try {
                // The file is replaced as a whole, so entries that were in the file but are no
                // longer in the map are not kept.
                FileUtils.writeStringToFile(ecgXmlSettingsFile, jsonArray.toString(), "windows-1251");
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Builds a connection profile for the given server from its selected expert's credentials and
     * hands it, together with the doctors table, to AddEcpDoctorController.
     */
    private void openAddEcpDoctorDialog(JTable doctorsTable, Server server) {
        AddEcpDoctorDialog dialog = new AddEcpDoctorDialog(view);
        DeviceItem deviceItem = new DeviceItem();
        // The server must have a selected expert, because both the id and the password are read
        // from it.
        deviceItem.setId(server.getSelectedExpert().getId());
        deviceItem.setPassword(server.getSelectedExpert().getPassword());
        // The profile carries the server address, id and device credentials that the add-doctor
        // controller uses with the Ecp bean.
        Profile profile = new Profile();
        profile.setServerAddress(server.getIp());
        profile.setDeviceItem(deviceItem);
        profile.setServerId(server.getServerId());
        // The Ecp instance comes from the application context; the controller also receives the
        // table and the integration section used for the doctors file.
        new AddEcpDoctorController(dialog, doctorsTable, context.getBean(Ecp.class), integrationSection, profile);
        // The dialog is shown after its controller has been constructed, so the controller's
        // wiring is in place before the user sees the dialog.
        dialog.setVisible(true);
    }
}
