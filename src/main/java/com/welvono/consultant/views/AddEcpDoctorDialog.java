/*
 * Builds a fixed-size form dialog with a text field for a SNILS number, a search button, a
 * read-only result field, two preset combo boxes and a confirm button. The constructor first
 * creates and lays out every component in initComponents. It then replaces the tfEcpDoctorSnils
 * document with one that filters and auto-formats each insertion, and only after that attaches a
 * listener to the new document. The listener enables the search button only while the text has the
 * full 14-character formatted length. No action listeners are attached in this class; callers
 * reach each component through the getters.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class AddEcpDoctorDialog extends CustomDialog {
    /**
     * initComponents must run first because every later statement in the constructor uses fields
     * it creates; calling anything on tfEcpDoctorSnils before it would throw NullPointerException.
     */
    public AddEcpDoctorDialog(java.awt.Window owner) {
        super(owner);
        initComponents();

        // The hint is stored as a client property that look-and-feels supporting this key draw
        // while the field is empty; it is not document content, so it never counts toward the
        // 14-character length.
        tfEcpDoctorSnils.putClientProperty("JTextField.placeholderText", "000-000-000 00");

        // Listeners registered on the field's previous document stop receiving edits once the
        // document is swapped, so the DocumentListener below has to be added after this call, not
        // before.
        tfEcpDoctorSnils.setDocument(new DefaultStyledDocument() {
            // Typed characters, pastes and setText all reach this method, and input failing the
            // checks is dropped silently, without an exception. The length check uses str before
            // any separator is prefixed, so a single digit is still accepted at length 13 and
            // makes 14, while any insertion at length 14 is rejected.
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // Принимаем только цифры или готовый СНИЛС в формате 000-000-000 00, не длиннее 14 символов
                if ((str.matches("\\d+") || str.matches("\\d{3}-\\d{3}-\\d{3}\\s\\d{2}")) && getLength() + str.length() <= 14) {
                    // The separator is chosen from the current total length, not from offs, so it
                    // assumes typing at the end: 123, then 4 at length 3 becomes -4 giving 123-4,
                    // then 7 at length 7 becomes -7, then 0 at length 11 becomes a space plus 0,
                    // ending with 123-456-789 01 at 14 characters.
                    if (str.length() == 1) {
                        if (getLength() == 3 || getLength() == 7) {
                            str = "-" + str;
                        } else if (getLength() == 11) {
                            str = " " + str;
                        }
                        super.insertString(offs, str, a);
                    } else if (str.length() == 14 && str.matches("\\d{3}-\\d{3}-\\d{3}\\s\\d{2}")) {
                        super.insertString(0, str, a);
                    } else if (str.length() == 11 && str.matches("\\d{11}") && getLength() == 0) {
                        str = str.substring(0, 3) + "-" + str.substring(3, 6) + "-" + str.substring(6, 9) + " " + str.substring(9, 11);
                        super.insertString(0, str, a);
                    }
                }
            }
        });

        // Keeps btnSearchEcpDoctor in step with the field after every edit; the button starts
        // disabled from initComponents, and nothing fires until the first change.
        tfEcpDoctorSnils.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkLen();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkLen();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkLen();
            }

            // Length 14 is exactly the 000-000-000 00 form, the only length at which search is
            // enabled; removing any character drops it to 13 and disables the button again.
            private void checkLen() {
                btnSearchEcpDoctor.setEnabled((tfEcpDoctorSnils.getDocument().getLength() == 14));
            }
        });
    }

    /**
     * Creates every component and nests them: dialogPane uses BorderLayout with contentPanel in
     * CENTER and buttonBar in SOUTH, and dialogPane itself fills the content pane.
     */
    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        label1 = new JLabel();
        panel1 = new JPanel();
        tfEcpDoctorSnils = new JTextField();
        hSpacer1 = new JPanel(null);
        btnSearchEcpDoctor = new JButton();
        label2 = new JLabel();
        tfEcpDoctorSearchResult = new JTextField();
        label3 = new JLabel();
        cbEcpDoctorPostCode = new JComboBox<>();
        label4 = new JLabel();
        cbEcpDoctorSpecialization = new JComboBox<>();
        panel2 = new JPanel();
        buttonBar = new JPanel();
        okButton = new JBlueButton();

        //======== this ========
        var contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            // The 50-pixel side borders leave 460 - 2 x 50 = 360 pixels of width for contentPanel,
            // matching the 360-pixel width given to every row below.
            dialogPane.setBorder(new EmptyBorder(30, 50, 30, 50));
            dialogPane.setMaximumSize(new Dimension(460, 2147483647));
            // pack() takes the dialog size from this preferred size: 440 minus the 2 x 30 border
            // leaves 380 of height, buttonBar takes 40, and contentPanel gets the remaining 340.
            dialogPane.setPreferredSize(new Dimension(460, 440));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setMaximumSize(new Dimension(360, 340));
                contentPanel.setMinimumSize(new Dimension(360, 340));
                contentPanel.setPreferredSize(new Dimension(3240, 340));
                // A left FlowLayout with zero gaps places children at preferred size, and each
                // child here is 360 wide, so each one fills the 360-pixel width and wraps onto its
                // own line. Row heights 20+40+30+40+45+40+30+40+30 = 315 fit within the 340
                // available.
                contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                //---- label1 ----
                label1.setText("\u0421\u041d\u0418\u041b\u0421 \u0432\u0440\u0430\u0447\u0430");
                label1.setMaximumSize(new Dimension(360, 20));
                label1.setMinimumSize(new Dimension(360, 20));
                label1.setPreferredSize(new Dimension(360, 20));
                contentPanel.add(label1);

                //======== panel1 ========
                {
                    // Horizontal box row: field 240 + spacer 10 + button 110 = 360, the same width
                    // as the other rows, so it also takes one line of its own.
                    panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));

                    //---- tfEcpDoctorSnils ----
                    tfEcpDoctorSnils.setMaximumSize(new Dimension(240, 40));
                    tfEcpDoctorSnils.setMinimumSize(new Dimension(240, 40));
                    tfEcpDoctorSnils.setPreferredSize(new Dimension(240, 40));
                    panel1.add(tfEcpDoctorSnils);

                    //---- hSpacer1 ----
                    hSpacer1.setMaximumSize(new Dimension(10, 32767));
                    hSpacer1.setPreferredSize(new Dimension(10, 11));
                    hSpacer1.setMinimumSize(new Dimension(10, 11));
                    panel1.add(hSpacer1);

                    //---- btnSearchEcpDoctor ----
                    btnSearchEcpDoctor.setText("\u041f\u043e\u0438\u0441\u043a");
                    btnSearchEcpDoctor.setMaximumSize(new Dimension(110, 40));
                    btnSearchEcpDoctor.setMinimumSize(new Dimension(110, 40));
                    btnSearchEcpDoctor.setPreferredSize(new Dimension(110, 40));
                    // Stays disabled until the document listener sees a complete 14-character
                    // value.
                    btnSearchEcpDoctor.setEnabled(false);
                    panel1.add(btnSearchEcpDoctor);
                }
                contentPanel.add(panel1);

                //---- label2 ----
                label2.setText("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442 \u043f\u043e\u0438\u0441\u043a\u0430");
                label2.setMaximumSize(new Dimension(360, 30));
                label2.setMinimumSize(new Dimension(360, 30));
                label2.setPreferredSize(new Dimension(360, 30));
                label2.setVerticalAlignment(SwingConstants.BOTTOM);
                contentPanel.add(label2);

                //---- tfEcpDoctorSearchResult ----
                tfEcpDoctorSearchResult.setMaximumSize(new Dimension(360, 40));
                tfEcpDoctorSearchResult.setMinimumSize(new Dimension(360, 40));
                tfEcpDoctorSearchResult.setPreferredSize(new Dimension(360, 40));
                // Not editable by the user, and this class never sets its text.
                tfEcpDoctorSearchResult.setEditable(false);
                contentPanel.add(tfEcpDoctorSearchResult);

                //---- label3 ----
                label3.setText("\u041a\u043e\u0434 \u0434\u043e\u043b\u0436\u043d\u043e\u0441\u0442\u0438");
                label3.setMaximumSize(new Dimension(360, 45));
                label3.setMinimumSize(new Dimension(360, 45));
                label3.setPreferredSize(new Dimension(360, 45));
                label3.setVerticalAlignment(SwingConstants.BOTTOM);
                contentPanel.add(label3);

                //---- cbEcpDoctorPostCode ----
                cbEcpDoctorPostCode.setMaximumSize(new Dimension(360, 40));
                cbEcpDoctorPostCode.setMinimumSize(new Dimension(360, 40));
                cbEcpDoctorPostCode.setPreferredSize(new Dimension(360, 40));
                // Both combos hold fixed strings and start at index 0, so a caller gets either the
                // display text from getSelectedItem() or the position from getSelectedIndex().
                cbEcpDoctorPostCode.setModel(new DefaultComboBoxModel<>(new String[] {
                    "\u041d\u0435 \u0437\u0430\u0434\u0430\u043d (-1)",
                    "\u0412\u0440\u0430\u0447 \u0444\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u043e\u0439 \u0434\u0438\u0430\u0433\u043d\u043e\u0441\u0442\u0438\u043a\u0438 (121)",
                    "\u0412\u0440\u0430\u0447-\u043a\u0430\u0440\u0434\u0438\u043e\u043b\u043e\u0433 (34)",
                    "\u0412\u0440\u0430\u0447-\u0434\u0435\u0442\u0441\u043a\u0438\u0439 \u043a\u0430\u0440\u0434\u0438\u043e\u043b\u043e\u0433 (25)"
                }));
                cbEcpDoctorPostCode.setSelectedIndex(0);
                contentPanel.add(cbEcpDoctorPostCode);

                //---- label4 ----
                label4.setText("\u041a\u043e\u0434 \u0441\u043f\u0435\u0446\u0438\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u0438");
                label4.setMaximumSize(new Dimension(360, 30));
                label4.setMinimumSize(new Dimension(360, 30));
                label4.setPreferredSize(new Dimension(360, 30));
                label4.setVerticalAlignment(SwingConstants.BOTTOM);
                contentPanel.add(label4);

                //---- cbEcpDoctorSpecialization ----
                cbEcpDoctorSpecialization.setMaximumSize(new Dimension(360, 40));
                cbEcpDoctorSpecialization.setMinimumSize(new Dimension(360, 40));
                cbEcpDoctorSpecialization.setPreferredSize(new Dimension(360, 40));
                cbEcpDoctorSpecialization.setModel(new DefaultComboBoxModel<>(new String[] {
                    "\u041d\u0435 \u0437\u0430\u0434\u0430\u043d (-1)",
                    "\u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u0430\u044f \u0434\u0438\u0430\u0433\u043d\u043e\u0441\u0442\u0438\u043a\u0430 (35)",
                    "\u041a\u0430\u0440\u0434\u0438\u043e\u043b\u043e\u0433\u0438\u044f (118)",
                    "\u0414\u0435\u0442\u0441\u043a\u0430\u044f \u043a\u0430\u0440\u0434\u0438\u043e\u043b\u043e\u0433\u0438\u044f (81)"
                }));
                cbEcpDoctorSpecialization.setSelectedIndex(0);
                contentPanel.add(cbEcpDoctorSpecialization);

                //======== panel2 ========
                {
                    // panel2 has no children; it only reserves a 30-pixel-high row below the
                    // second combo box.
                    panel2.setMaximumSize(new Dimension(360, 30));
                    panel2.setMinimumSize(new Dimension(360, 30));
                    panel2.setPreferredSize(new Dimension(360, 30));
                    panel2.setLayout(new BorderLayout());
                }
                contentPanel.add(panel2);
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(BorderFactory.createEmptyBorder());
                buttonBar.setMaximumSize(new Dimension(32767, 40));
                buttonBar.setMinimumSize(new Dimension(98, 40));
                buttonBar.setPreferredSize(new Dimension(98, 40));
                // A centred FlowLayout keeps okButton at its 224-pixel preferred width in the
                // middle of the bar instead of stretching it across.
                buttonBar.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- okButton ----
                okButton.setText("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c");
                okButton.setMaximumSize(new Dimension(224, 40));
                okButton.setMinimumSize(new Dimension(224, 40));
                okButton.setPreferredSize(new Dimension(224, 40));
                buttonBar.add(okButton);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack() must come before setLocationRelativeTo so the final size is known when the dialog
        // is centred over its owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * The getters return the live components, so callers can read values, set text and attach
     * listeners; this class attaches none to okButton or btnSearchEcpDoctor.
     */
    public JPanel getDialogPane() {
        return dialogPane;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public JLabel getLabel1() {
        return label1;
    }

    public JPanel getPanel1() {
        return panel1;
    }

    public JTextField getTfEcpDoctorSnils() {
        return tfEcpDoctorSnils;
    }

    public JPanel getHSpacer1() {
        return hSpacer1;
    }

    public JButton getBtnSearchEcpDoctor() {
        return btnSearchEcpDoctor;
    }

    public JLabel getLabel2() {
        return label2;
    }

    public JTextField getTfEcpDoctorSearchResult() {
        return tfEcpDoctorSearchResult;
    }

    public JLabel getLabel3() {
        return label3;
    }

    public JComboBox<String> getCbEcpDoctorPostCode() {
        return cbEcpDoctorPostCode;
    }

    public JLabel getLabel4() {
        return label4;
    }

    public JComboBox<String> getCbEcpDoctorSpecialization() {
        return cbEcpDoctorSpecialization;
    }

    public JPanel getPanel2() {
        return panel2;
    }

    public JPanel getButtonBar() {
        return buttonBar;
    }

    public JBlueButton getOkButton() {
        return okButton;
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel label1;
    private JPanel panel1;
    private JTextField tfEcpDoctorSnils;
    private JPanel hSpacer1;
    private JButton btnSearchEcpDoctor;
    private JLabel label2;
    private JTextField tfEcpDoctorSearchResult;
    private JLabel label3;
    private JComboBox<String> cbEcpDoctorPostCode;
    private JLabel label4;
    private JComboBox<String> cbEcpDoctorSpecialization;
    private JPanel panel2;
    private JPanel buttonBar;
    private JBlueButton okButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
