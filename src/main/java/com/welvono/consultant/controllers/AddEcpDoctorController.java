/*
 * Drives the dialog that looks up a doctor in the ECP integration by SNILS and saves it to the
 * doctors list. The search button runs login, findDoctorBySnils and logout on a daemon thread and
 * posts every Swing change back with invokeLater; the one-element ecpDoctor array carries the last
 * result to the OK handler. OK turns that result and the two combo-box selections into a
 * SettingsEcpDoctor and appends it to the JSON file named by the integration settings. It then
 * adds a table row whose own delete button later removes both the file entry and the row.
 */
package com.welvono.consultant.controllers;

import com.welvono.common.settings.sections.IntegrationSection;
import com.welvono.consultant.objects.SettingsEcpDoctor;
import com.welvono.consultant.views.AddEcpDoctorDialog;
import com.welvono.consultant.views.ProgressDialog;
import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.integration.ecp.Ecp;
import com.welvono.network.integration.ecp.EcpDoctor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddEcpDoctorController {
    private static final Logger logger = LoggerFactory.getLogger(AddEcpDoctorController.class);

    private final AddEcpDoctorDialog view;
    private final JTable doctorsTable;

    private ProgressDialog progressDialog;

    private final Ecp ecp;
    private final IntegrationSection integrationSection;

    public AddEcpDoctorController(AddEcpDoctorDialog view, JTable doctorsTable, Ecp ecp, IntegrationSection integrationSection, Profile profile) {
        this.view = view;
        this.doctorsTable = doctorsTable;
        this.ecp = ecp;
        this.integrationSection = integrationSection;

        // A one-element array lets the lambdas replace the found doctor; each search overwrites
        // it, with null on failure, and OK reads whatever the latest search left.
        final EcpDoctor[] ecpDoctor = new EcpDoctor[1];

        view.getBtnSearchEcpDoctor().addActionListener(ev -> {
            Thread t = new Thread(() -> {
                // Maximum -1 selects the indeterminate circle, and a null cancel action hides the
                // cancel button.
                SwingUtilities.invokeLater(() -> showProgressDialog("Поиск...", -1, null));

                // When login fails, the error path has already closed the dialog, so search and
                // logout are skipped.
                boolean login = false;
                try {
                    ecp.login(profile);
                    login = true;
                } catch (NetworkException ex) {
                    ecpDoctor[0] = null;
                    logger.error(ex.getMessage(), ex);
                    SwingUtilities.invokeLater(() -> {
                        closeProgressDialog();
                        showError("Ошибка авторизации в МИС ЕЦП");
                    });
                }

                if (login) {
                    try {
                        // A null result clears the stored doctor and shows "not found".
                        ecpDoctor[0] = ecp.findDoctorBySnils(view.getTfEcpDoctorSnils().getText());
                        if (ecpDoctor[0] != null) {
                            SwingUtilities.invokeLater(() -> view.getTfEcpDoctorSearchResult().setText(ecpDoctor[0].getLastName() + " " + ecpDoctor[0].getFirstName() + " " + ecpDoctor[0].getPatronymic()));
                        } else {
                            SwingUtilities.invokeLater(() -> view.getTfEcpDoctorSearchResult().setText("Врач не найден"));
                        }
                    } catch (NetworkException ex) {
                        ecpDoctor[0] = null;
                        logger.error(ex.getMessage(), ex);
                        SwingUtilities.invokeLater(() -> {
                            closeProgressDialog();
                            showError("Ошибка поиска врача в МИС ЕЦП");
                        });
                    }
                    // Logout runs after every search that followed a successful login, including a
                    // failed search.
                    try {
                        ecp.logout();
                    } catch (NetworkException ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                    SwingUtilities.invokeLater(this::closeProgressDialog);
                }
            });
            t.setDaemon(true);
            t.start();
        });

        view.getOkButton().addActionListener(ev -> {
            // OK does nothing, leaving the dialog open, until a search has found a doctor whose
            // SNILS is exactly 11 characters long.
            if (!(ecpDoctor[0] != null && ecpDoctor[0].getSnils().length() == 11))
                return;

            SettingsEcpDoctor settingsEcpDoctor = new SettingsEcpDoctor();
            settingsEcpDoctor.setServerId(profile.getServerId());
            // Stores SNILS in grouped form, e.g. 12345678901 becomes "123-456-789 01"; the delete
            // handler matches on this formatted text.
            settingsEcpDoctor.setSnils(ecpDoctor[0].getSnils().substring(0, 3) + "-" + ecpDoctor[0].getSnils().substring(3, 6) + "-" + ecpDoctor[0].getSnils().substring(6, 9) + " " + ecpDoctor[0].getSnils().substring(9, 11));
            // The name saved is the result field's text, i.e. last name, first name and patronymic
            // joined by spaces as set by the search.
            settingsEcpDoctor.setFio(view.getTfEcpDoctorSearchResult().getText());
            settingsEcpDoctor.setId(String.valueOf(ecpDoctor[0].getId()));
            // The code is the last space-separated word of the selection with parentheses
            // stripped, e.g. "Cardiologist (34)" gives 34; no selection, a non-String item or a
            // word that is not a number keeps -1, and the parse error is logged.
            int postCode = -1;
            if (view.getCbEcpDoctorPostCode().getSelectedItem() != null && view.getCbEcpDoctorPostCode().getSelectedItem() instanceof String) {
                String[] postCodeSplit = ((String) view.getCbEcpDoctorPostCode().getSelectedItem()).split(" ");
                if (postCodeSplit.length > 0) {
                    try {
                        postCode = Integer.parseInt(postCodeSplit[postCodeSplit.length - 1].replaceAll("\\(", "").replaceAll("\\)", ""));
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                }
            }

            // Same rule as the post code, applied to the specialization selection.
            int specCode = -1;
            if (view.getCbEcpDoctorSpecialization().getSelectedItem() != null && view.getCbEcpDoctorSpecialization().getSelectedItem() instanceof String) {
                String[] specCodeSplit = ((String) view.getCbEcpDoctorSpecialization().getSelectedItem()).split(" ");
                if (specCodeSplit.length > 0) {
                    try {
                        specCode = Integer.parseInt(specCodeSplit[specCodeSplit.length - 1].replaceAll("\\(", "").replaceAll("\\)", ""));
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                }
            }

            settingsEcpDoctor.setPostCode(postCode);
            settingsEcpDoctor.setSpecializationCode(specCode);

            JSONArray ecpDoctorsJsonArray;
            File ecpDoctorsFile = new File(integrationSection.getEcpDoctorsFilePath());
            // An existing file is read as a JSON array in windows-1251, the same encoding used for
            // every write to it.
            if (ecpDoctorsFile.exists()) {
                try {
                    // An unreadable file stops the save, so the old contents are kept.
                    ecpDoctorsJsonArray = new JSONArray(FileUtils.readFileToString(ecpDoctorsFile, "windows-1251"));
                } catch (IOException ex) {
                    ecpDoctorsJsonArray = new JSONArray();
                    logger.error(ex.getMessage(), ex);
                    view.dispose();
                    showError("Ошибка при сохранении врача ЕЦП");
                    return;
                }
            } else {
                try {
                    // A missing file is created empty first; if createNewFile reports false, the
                    // save stops with an error.
                    if (!ecpDoctorsFile.createNewFile()) {
                        showError("Ошибка при сохранении врача ЕЦП");
                        view.dispose();
                        return;
                    }
                } catch (IOException ex) {
                    logger.error(ex.getMessage(), ex);
                    view.dispose();
                    showError("Ошибка при сохранении врача ЕЦП");
                    return;
                }

                ecpDoctorsJsonArray = new JSONArray();
            }

            ObjectMapper mapper = new ObjectMapper();
            try {
                JSONObject json = new JSONObject(mapper.writeValueAsString(settingsEcpDoctor));
                // Entries are appended without a duplicate check, so saving the same doctor twice
                // gives two entries; the whole array is rewritten each time.
                ecpDoctorsJsonArray.put(json);
                FileUtils.writeStringToFile(ecpDoctorsFile, ecpDoctorsJsonArray.toString(), "windows-1251");

                String doctorPost;

                // Only post codes 25, 34 and 121 have a label; any other code, e.g. 50, shows the
                // -1 label in the table while the file keeps 50.
                switch (settingsEcpDoctor.getPostCode()) {
                    case 25:
                        doctorPost = "25\t Врач-десткий кардиолог";
                        break;
                    case 34:
                        doctorPost = "34\t Врач-кардиолог";
                        break;
                    case 121:
                        doctorPost = "121\t Врач функциональной диагностики";
                        break;
                    default:
                        doctorPost = "-1\t Не задан";
                        break;
                }

                JButton deleteButton = new JButton();
                // The handler captures this doctor's settings object, so each row's button deletes
                // its own entry.
                deleteButton.addActionListener(event -> {
                    int res = JOptionPane.showOptionDialog(view, "Вы уверены что хотите удалить врача?", "Удаление", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]{"Да", "Нет"}, 0);
                    // The option index is compared: Да is option 0, equal to OK_OPTION, while Нет
                    // gives 1 and closing the prompt gives -1, both leaving everything unchanged.
                    if (res == JOptionPane.OK_OPTION) {
                        File file = new File(integrationSection.getEcpDoctorsFilePath());
                        if (file.exists()) {
                            try {
                                // The file is read again at delete time, so entries added or
                                // removed since this row was made are taken into account.
                                JSONArray jsonArray = new JSONArray(FileUtils.readFileToString(ecpDoctorsFile, "windows-1251"));
                                int removeIndex = -1;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonDoc = jsonArray.getJSONObject(i);
                                    // An entry matches on both id and formatted SNILS, and only
                                    // the first match is removed.
                                    if (jsonDoc.getString("id").equals(settingsEcpDoctor.getId()) && jsonDoc.getString("snils").equals(settingsEcpDoctor.getSnils())) {
                                        removeIndex = i;
                                        break;
                                    }
                                }

                                // With no match, the file is left as it is.
                                if (removeIndex > -1) {
                                    jsonArray.remove(removeIndex);
                                    FileUtils.writeStringToFile(file, jsonArray.toString(), "windows-1251");
                                }
                            } catch (IOException ex1) {
                                logger.error(ex1.getMessage(), ex1);
                                // A read or write failure returns before the table row is touched.
                                showError("Ошибка при удалении врача ЕЦП");
                                return;
                            }
                        }
                        // удаляем строку таблицы, в которой находится эта кнопка
                        DefaultTableModel model = (DefaultTableModel) doctorsTable.getModel();
                        // The row is removed even when the file had no match.
                        for (int row = 0; row < model.getRowCount(); row++) {
                            // The row is found by the identity of its button in column 4, because
                            // earlier deletions shift row indices.
                            if (model.getValueAt(row, 4) == deleteButton) {
                                model.removeRow(row);
                                break;
                            }
                        }
                    }
                });

                // Column order must keep the button at index 4, where the delete handler looks for
                // it.
                Object[] row = {
                        settingsEcpDoctor.getFio(),
                        settingsEcpDoctor.getSnils(),
                        settingsEcpDoctor.getId(),
                        doctorPost,
                        deleteButton
                };

                ((DefaultTableModel) doctorsTable.getModel()).addRow(row);

                view.dispose();
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
                view.dispose();
                showError("Ошибка при сохранении врача ЕЦП");
            }
        });
    }

    /**
     * Each call replaces progressDialog, so closeProgressDialog disposes only the most recent
     * dialog.
     */
    private void showProgressDialog(String title, int maximum, Runnable cancelAction) {
        progressDialog = new ProgressDialog(view);
        progressDialog.setTitle(title);

        // -1 shows the circle panels; any other value sets the bar's maximum and shows the bar
        // panel.
        if (maximum != -1) {
            progressDialog.getProgressBar().setMaximum(maximum);
            progressDialog.getPnlProgressBar().setVisible(true);
        } else {
            progressDialog.getPnlCircle().setVisible(true);
            progressDialog.getPnlAnimatedCircle().setVisible(true);
        }

        // Without a cancel action the close listener does nothing, so closing the window runs no
        // action beyond ProgressDialog's own close behaviour.
        if (cancelAction == null) {
            progressDialog.getBtnCancel().setVisible(false);
            progressDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                }
            });
        } else {
            // With an action, the cancel button and the window close both run it and then dispose
            // the dialog.
            progressDialog.getBtnCancel().addActionListener(e -> {
                cancelAction.run();
                progressDialog.dispose();
            });

            progressDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    cancelAction.run();
                    progressDialog.dispose();
                }
            });
        }

        progressDialog.setVisible(true);
    }

    private void closeProgressDialog() {
        // The null check covers a close requested before any dialog was shown.
        if (progressDialog != null)
            progressDialog.dispose();
    }

    private void showError(String message) {
        // Modal on the dialog, so the calling code waits until the message is dismissed.
        JOptionPane.showMessageDialog(view, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
    }
}
