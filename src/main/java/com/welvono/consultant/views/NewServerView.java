/*
 * Builds a Swing dialog for entering a new server's settings together with a user's login data,
 * and exposes every component through getters. The constructor runs initComponents to create and
 * lay out all fields, then customModify to swap in filtering text documents and wire the address
 * field to the server id field. The layout is a title row above two equal columns, server settings
 * on the left and user data on the right, with a cancel/save button bar at the bottom. Choosing an
 * entry in the server-type combo shows or hides a login/password block and resizes the dialog. No
 * data is read, checked or saved here; the getters hand out the live components.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Dialog window built on CustomDialog; every child component is a field so the getters at the end
 * can return the exact instance shown on screen.
 */
public class NewServerView extends CustomDialog {

        /**
         * Root panel placed in the content pane; it carries the outer empty border and the
         * dialog's preferred size, with the form in its center and the button bar at its south
         * edge.
         */
        private JPanel dialogPane;
        /**
         * Vertical BoxLayout holder for the title row, a spacer and the two-column form.
         */
        private JPanel contentPanel;
        /**
         * Fixed-height row that centers lblTitle across the full dialog width.
         */
        private JPanel panel1;
        private JLabel lblTitle;
        private JPanel vSpacer1;
        private JPanel panel2;
        private JPanel panel3;
        private JPanel panel18;
        private JLabel label15;
        private JPanel vSpacer18;
        private JPanel panel4;
        private JLabel label2;
        private JPanel hSpacer2;
        /**
         * Plain text field with the default document; customModify does not touch it, so any text
         * is accepted.
         */
        private JTextField tfServerName;
        private JPanel vSpacer2;
        private JPanel panel5;
        private JLabel label3;
        private JPanel hSpacer3;
        /**
         * Address field whose document is replaced in customModify with one that admits only
         * digits and dots in a dotted-group pattern; each change to it is mirrored into
         * tfServerId.
         */
        private JTextField tfServerAddrerss;
        private JPanel vSpacer3;
        private JPanel panel20;
        private JLabel label18;
        private JPanel hSpacer13;
        /**
         * Rewritten by the listener on tfServerAddrerss after every insert or removal there, so
         * anything typed here directly is lost on the next address edit.
         */
        private JTextField tfServerId;
        private JPanel vSpacer13;
        private JPanel panel6;
        private JLabel label4;
        private JPanel hSpacer4;
        /**
         * Two-entry type selector; its action listener calls cbServerTypeActionPerformed, which
         * toggles pnlServerCredentials and the dialog height.
         */
        private JComboBox<String> cbServerType;
        private JPanel vSpacer4;
        /**
         * Holds the server login and password rows; it starts hidden and is shown only while
         * cbServerType's selection equals the literal tested in cbServerTypeActionPerformed.
         */
        private JPanel pnlServerCredentials;
        private JPanel panel19;
        private JLabel label16;
        private JPanel hSpacer15;
        private JTextField tfServerLogin;
        private JPanel vSpacer15;
        private JPanel pnlServerPassword;
        private JLabel label17;
        private JPanel hSpacer16;
        /**
         * Password field for the server credentials; it lives inside pnlServerCredentials, so it
         * is on screen only while that panel is visible.
         */
        private JPasswordField tfServerPassword;
        private JPanel vSpacer14;
        private JPanel panel7;
        private JLabel label5;
        private JPanel hSpacer5;
        /**
         * Port field; customModify gives it a digits-only document that stops typed input at five
         * characters.
         */
        private JTextField tfServerPort;
        private JPanel vSpacer5;
        private JPanel panel8;
        private JLabel label6;
        private JPanel hSpacer6;
        /**
         * Two-entry selector with no listener attached in this class.
         */
        private JComboBox<String> cbServerDefaultState;
        private JPanel vSpacer7;
        private JPanel panel9;
        private JLabel label7;
        private JPanel hSpacer7;
        /**
         * Field whose document in customModify accepts digit-only inserts with no length limit.
         */
        private JTextField tfServerProxy;
        private JPanel vSpacer17;
        private JPanel panel10;
        private JPanel panel16;
        private JLabel label13;
        private JPanel vSpacer12;
        private JPanel panel17;
        private JLabel label14;
        private JPanel hSpacer14;
        /**
         * User id field with the default document; no filtering or linkage is applied to it.
         */
        private JTextField tfExpertId;
        private JPanel vSpacer11;
        private JPanel panel11;
        private JLabel label8;
        private JPanel hSpacer8;
        private JTextField tfExpertLogin;
        private JPanel vSpacer6;
        private JPanel panel12;
        private JLabel label9;
        private JPanel hSpacer9;
        /**
         * User password field with no document filter.
         */
        private JPasswordField tfExpertPassword;
        private JPanel vSpacer8;
        private JPanel panel13;
        private JLabel label10;
        private JPanel hSpacer10;
        private JTextField tfExpertDescription;
        private JPanel vSpacer9;
        private JPanel panel14;
        private JLabel label11;
        private JPanel hSpacer11;
        /**
         * Phone field limited by customModify to digit-only inserts while it holds fewer than 11
         * characters.
         */
        private JTextField tfExpertPhone;
        private JPanel vSpacer10;
        private JPanel panel15;
        private JLabel label12;
        private JPanel hSpacer12;
        /**
         * Role selector filled with a fixed list of nine entries in initComponents.
         */
        private JComboBox<String> cbExpertRole;
        private JPanel vSpacer16;
        /**
         * Bottom row holding btnCancel, a 20-pixel gap and btnSave, laid out right to left.
         */
        private JPanel buttonBar;
        private JButton btnCancel;
        private JPanel hSpacer1;
        /**
         * Save button of the custom JBlueButton type; no action listener is attached to it in this
         * class.
         */
        private JBlueButton btnSave;

        /**
         * Creates the dialog; the two calls must stay in this order because customModify
         * dereferences fields that only initComponents assigns.
         */
        public NewServerView() {
            // Allocates every component, builds the panel tree, packs the window and centers it on
            // its owner.
            initComponents();
            // Runs after packing, so replacing documents and the title here does not change the
            // packed size.
            customModify();
        }

        /**
         * Installs input filters on four text fields by replacing each field's document with a
         * DefaultStyledDocument subclass whose insertString drops input it rejects, and links the
         * address field to the id field. Rejected input is ignored silently: insertString returns
         * without inserting and without throwing.
         */
        private void customModify() {
            // The window title is set here as plain text, while lblTitle gets its text separately
            // in initComponents, so editing one leaves the other unchanged.
            setTitle("Новый сервер");
            // Stores the sample address as a client property; it appears as placeholder text only
            // if the installed look-and-feel reads that property.
            tfServerAddrerss.putClientProperty("JTextField.placeholderText","0.0.0.0");
            // setDocument discards the field's previous document, so this must happen before any
            // listener is added to the address document. Every path into insertString, typing,
            // paste and setText alike, goes through the override below.
            tfServerAddrerss.setDocument(new DefaultStyledDocument(){
                @Override
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    // Strings longer than one character, such as a paste or setText, are checked
                    // as a whole dotted value instead of character by character.
                    if(str.length()>1){
                        // split drops trailing empty strings, so "10.0." yields ["10", "0"], while
                        // a string made only of dots, such as "..", yields an empty array and
                        // falls through to the single-character rules below.
                        String[] strArray = str.split("\\.");
                        // With at least one segment the multi-character path always ends here,
                        // either rejecting or inserting the whole string; it never reaches the
                        // rules below.
                        if (strArray.length>0){
                            for (int i = 0; i < strArray.length; i++) {
                                // Every segment must be one to three digits: "1..2" splits into
                                // ["1", "", "2"] and the empty middle segment fails the digit
                                // match, and "1234.5" fails on length, so the whole string is
                                // dropped.
                                if (!strArray[i].matches("\\d+") || strArray[i]
                                        .length() > 3) {
                                    // Stop
                                    return;
                                }
                            }
                            // The accepted string goes in at offs in full without looking at what
                            // the field already holds or at how many dots it already has.
                            super.insertString(offs, str, a);
                            return;
                        }
                    }

                    // A single digit is accepted while the last three characters of the current
                    // text contain a dot, or while the text is shorter than three characters.
                    // Tracing typed input: "" to "1" to "12" to "123" all pass, the next digit
                    // fails because the tail "123" has no dot; after "123.4" the tail "3.4" has a
                    // dot, so "123.45" is reached, and "123.456" ends with the tail "456",
                    // blocking a fourth digit. The checks read the end of the text and ignore
                    // offs, so a caret inside the text is judged as if it were at the end.
                    if ((str.matches("\\d+") && (tfServerAddrerss.getText().substring(Math.max(0, tfServerAddrerss.getText().length() - 3)).contains(".") || tfServerAddrerss.getText().length() < 3))
                            || (str.matches("\\.") && !((tfServerAddrerss.getText().substring(Math.max(0,
                            tfServerAddrerss.getText().length() - 1)).contains("."))) && tfServerAddrerss.getText().chars().filter(ch -> ch == '.').count() < 3 && tfServerAddrerss.getText().length()>0)) {

                        // Reached only when one of the two single-character rules holds; anything
                        // else, including letters, spaces and multi-character strings with no
                        // segments, is dropped.
                        super.insertString(offs, str, a);
                    }
                }});
            // Registered on the document installed just above; calling getDocument before
            // setDocument would attach the listener to the discarded default document and the id
            // would never update.
            tfServerAddrerss.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    update();
                }
                public void removeUpdate(DocumentEvent e) {
                    update();
                }
                public void changedUpdate(DocumentEvent e) {
                    update();
                }
                // Called for inserts, removals and attribute changes alike, so tfServerId follows
                // the address on every edit, including deletions; a setText on the address field
                // raises a removal and an insert, so this runs twice.
                void update() {
                    tfServerId.setText("serverId"+tfServerAddrerss.getText());
                }
            });
            // Replaces the port document; like the address field, it must be replaced before any
            // listener is attached to it.
            tfServerPort.setDocument(new DefaultStyledDocument(){
                @Override
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    // Only digits are accepted, and the length is measured before the insert.
                    // Typing one digit at a time therefore stops at 5 digits. A multi-digit string
                    // inserted while the field holds fewer than 5 characters is kept whole, so
                    // setText can store more than 5 digits.
                    if (str.matches("\\d+") && tfServerPort.getText().length() < 5) {

                        super.insertString(offs, str, a);
                    }
                }});
            // Proxy field document that keeps only inserts made entirely of digits.
            tfServerProxy.setDocument(new DefaultStyledDocument(){
                @Override
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    // The whole string is tested, so a paste such as "80a" is rejected entirely
                    // rather than filtered down to its digits; any number of digits may accumulate
                    // because no length is checked.
                    if (str.matches("\\d+")) {
                        super.insertString(offs, str, a);
                    }
                }});
            // Phone field document that reads the current length through tfExpertPhone.getText
            // before deciding, in the same way as the port document.
            tfExpertPhone.setDocument(new DefaultStyledDocument(){
                @Override
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    // This follows the port rule with 11 in place of 5: typing stops at 11 digits.
                    // Plus signs, spaces, dashes and brackets are never accepted.
                    if (str.matches("\\d+") && tfExpertPhone.getText().length() < 11) {
                        super.insertString(offs, str, a);
                    }
                }});
        }

        /**
         * Action handler for cbServerType; it runs whenever the combo fires an action event,
         * including when the same entry is picked again.
         */
        private void cbServerTypeActionPerformed(ActionEvent e) {
            // Objects.equals returns false when nothing is selected and getSelectedItem is null,
            // so the credentials panel hides in that case; a hidden child takes no height in its
            // BoxLayout parent.
            pnlServerCredentials.setVisible(Objects.equals(cbServerType.getSelectedItem(), "Биллинговый"));
            if(Objects.equals(cbServerType.getSelectedItem(), "Биллинговый")) {
                // The dialog grows by 95 pixels (670 minus 575), close to the 98-pixel fixed
                // height of pnlServerCredentials, so the rows below it keep their place.
                setSize(1000, 670);
            }
            else {
                // Back to the height given to dialogPane's preferred size, for every selection
                // other than the tested literal.
                setSize(1000, 575);
            }
        }

        /**
         * Creates every component first, then builds the panel tree inside nested blocks, each
         * block configuring one container and its children before adding it to its parent. Nesting
         * order fixes on-screen order because BoxLayout and FlowLayout place children in the order
         * they are added.
         */
        private void initComponents() {
            dialogPane = new JPanel();
            contentPanel = new JPanel();
            panel1 = new JPanel();
            lblTitle = new JLabel();
            // Spacers are JPanels with a null layout manager; they draw nothing of their own and
            // serve only as gaps whose size comes from the min, preferred and max sizes set on
            // them below.
            vSpacer1 = new JPanel(null);
            panel2 = new JPanel();
            panel3 = new JPanel();
            panel18 = new JPanel();
            label15 = new JLabel();
            vSpacer18 = new JPanel(null);
            panel4 = new JPanel();
            label2 = new JLabel();
            hSpacer2 = new JPanel(null);
            tfServerName = new JTextField();
            vSpacer2 = new JPanel(null);
            panel5 = new JPanel();
            label3 = new JLabel();
            hSpacer3 = new JPanel(null);
            tfServerAddrerss = new JTextField();
            vSpacer3 = new JPanel(null);
            panel20 = new JPanel();
            label18 = new JLabel();
            hSpacer13 = new JPanel(null);
            tfServerId = new JTextField();
            vSpacer13 = new JPanel(null);
            panel6 = new JPanel();
            label4 = new JLabel();
            hSpacer4 = new JPanel(null);
            cbServerType = new JComboBox<>();
            vSpacer4 = new JPanel(null);
            pnlServerCredentials = new JPanel();
            panel19 = new JPanel();
            label16 = new JLabel();
            hSpacer15 = new JPanel(null);
            tfServerLogin = new JTextField();
            vSpacer15 = new JPanel(null);
            pnlServerPassword = new JPanel();
            label17 = new JLabel();
            hSpacer16 = new JPanel(null);
            tfServerPassword = new JPasswordField();
            vSpacer14 = new JPanel(null);
            panel7 = new JPanel();
            label5 = new JLabel();
            hSpacer5 = new JPanel(null);
            tfServerPort = new JTextField();
            vSpacer5 = new JPanel(null);
            panel8 = new JPanel();
            label6 = new JLabel();
            hSpacer6 = new JPanel(null);
            cbServerDefaultState = new JComboBox<>();
            vSpacer7 = new JPanel(null);
            panel9 = new JPanel();
            label7 = new JLabel();
            hSpacer7 = new JPanel(null);
            tfServerProxy = new JTextField();
            vSpacer17 = new JPanel(null);
            panel10 = new JPanel();
            panel16 = new JPanel();
            label13 = new JLabel();
            vSpacer12 = new JPanel(null);
            panel17 = new JPanel();
            label14 = new JLabel();
            hSpacer14 = new JPanel(null);
            tfExpertId = new JTextField();
            vSpacer11 = new JPanel(null);
            panel11 = new JPanel();
            label8 = new JLabel();
            hSpacer8 = new JPanel(null);
            tfExpertLogin = new JTextField();
            vSpacer6 = new JPanel(null);
            panel12 = new JPanel();
            label9 = new JLabel();
            hSpacer9 = new JPanel(null);
            tfExpertPassword = new JPasswordField();
            vSpacer8 = new JPanel(null);
            panel13 = new JPanel();
            label10 = new JLabel();
            hSpacer10 = new JPanel(null);
            tfExpertDescription = new JTextField();
            vSpacer9 = new JPanel(null);
            panel14 = new JPanel();
            label11 = new JLabel();
            hSpacer11 = new JPanel(null);
            tfExpertPhone = new JTextField();
            vSpacer10 = new JPanel(null);
            panel15 = new JPanel();
            label12 = new JLabel();
            hSpacer12 = new JPanel(null);
            cbExpertRole = new JComboBox<>();
            vSpacer16 = new JPanel(null);
            buttonBar = new JPanel();
            btnCancel = new JButton();
            hSpacer1 = new JPanel(null);
            btnSave = new JBlueButton();

            //======== this ========
            Container contentPane = getContentPane();
            // BorderLayout lets dialogPane, added at CENTER, take the whole content area.
            contentPane.setLayout(new BorderLayout());

            //======== dialogPane ========
            {
                // Insets of 27 top, 78 left, 30 bottom and 78 right pixels around the form and
                // button bar.
                dialogPane.setBorder(new EmptyBorder(27, 78, 30, 78));
                // The 575-pixel height matches the smaller size that cbServerTypeActionPerformed
                // sets when the credentials block is hidden.
                dialogPane.setPreferredSize(new Dimension(1000, 575));
                dialogPane.setLayout(new BorderLayout());

                //======== contentPanel ========
                {
                    // Stacks title, spacer and form vertically; BoxLayout respects each child's
                    // maximum size, which is why rows below fix their heights with equal min,
                    // preferred and max values.
                    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

                    //======== panel1 ========
                    {
                        // Preferred, minimum and maximum heights are all 17, so BoxLayout keeps
                        // the title row exactly 17 pixels tall while the 32767 maximum width lets
                        // it span the dialog.
                        panel1.setPreferredSize(new Dimension(90, 17));
                        panel1.setMinimumSize(new Dimension(90, 17));
                        panel1.setMaximumSize(new Dimension(32767, 17));
                        // Centered flow with zero gaps keeps lblTitle horizontally centered in its
                        // row.
                        panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                        //---- lblTitle ----
                        lblTitle.setText("\u041d\u043e\u0432\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440");
                        panel1.add(lblTitle);
                    }
                    contentPanel.add(panel1);

                    //---- vSpacer1 ----
                    vSpacer1.setOpaque(false);
                    // Fixed 23-pixel vertical gap between the title row and the form; the width
                    // values are irrelevant because the maximum width lets it stretch.
                    vSpacer1.setPreferredSize(new Dimension(10, 23));
                    vSpacer1.setMinimumSize(new Dimension(12, 23));
                    vSpacer1.setMaximumSize(new Dimension(32767, 23));
                    contentPanel.add(vSpacer1);

                    //======== panel2 ========
                    {
                        // One row of two columns; GridLayout gives panel3 and panel10 equal widths
                        // whatever their preferred sizes.
                        panel2.setLayout(new GridLayout(1, 2));

                        //======== panel3 ========
                        {
                            // Left column: heading, then label/field rows separated by fixed
                            // spacers.
                            panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));

                            //======== panel18 ========
                            {
                                panel18.setPreferredSize(new Dimension(90, 17));
                                panel18.setMinimumSize(new Dimension(90, 17));
                                panel18.setMaximumSize(new Dimension(32767, 17));
                                // FlowLayout leaves the horizontal gap at both ends of a row, so
                                // with right alignment the 133-pixel heading ends 167 pixels from
                                // the right edge and begins 167 + 133 = 300 pixels from it, lining
                                // up with the left edge of the 300-pixel fields below.
                                panel18.setLayout(new FlowLayout(FlowLayout.RIGHT, 167, 0));

                                //---- label15 ----
                                label15.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0421\u0435\u0440\u0432\u0435\u0440\u0430");
                                label15.setPreferredSize(new Dimension(133, 17));
                                label15.setMinimumSize(new Dimension(133, 17));
                                label15.setMaximumSize(new Dimension(133, 17));
                                panel18.add(label15);
                            }
                            panel3.add(panel18);

                            //---- vSpacer18 ----
                            vSpacer18.setOpaque(false);
                            vSpacer18.setPreferredSize(new Dimension(10, 21));
                            vSpacer18.setMinimumSize(new Dimension(12, 21));
                            vSpacer18.setMaximumSize(new Dimension(32767, 21));
                            panel3.add(vSpacer18);

                            //======== panel4 ========
                            {
                                // Every form row fixes its height at 40 through min, preferred and
                                // max, so BoxLayout never stretches or shrinks it vertically; the
                                // 0 minimum width lets the column become narrow.
                                panel4.setPreferredSize(new Dimension(0, 40));
                                panel4.setMinimumSize(new Dimension(0, 40));
                                panel4.setMaximumSize(new Dimension(32767, 40));
                                panel4.setOpaque(false);
                                // Right-aligned flow with zero gaps puts each field flush against
                                // the column's right edge with its label directly to the left; the
                                // zero vertical gap lets a 40-pixel field fill the 40-pixel row
                                // exactly.
                                panel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label2 ----
                                label2.setText("\u0418\u043c\u044f \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
                                // If the named font is not installed, AWT substitutes a default
                                // font, so label widths and thus their positions can differ
                                // between machines.
                                label2.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label2.setForeground(new Color(148, 148, 148));
                                label2.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel4.add(label2);

                                //---- hSpacer2 ----
                                hSpacer2.setPreferredSize(new Dimension(6, 10));
                                hSpacer2.setMinimumSize(new Dimension(6, 12));
                                hSpacer2.setMaximumSize(new Dimension(6, 32767));
                                hSpacer2.setOpaque(false);
                                panel4.add(hSpacer2);

                                //---- tfServerName ----
                                tfServerName.setPreferredSize(new Dimension(300, 40));
                                tfServerName.setMinimumSize(new Dimension(300, 40));
                                tfServerName.setMaximumSize(new Dimension(300, 40));
                                panel4.add(tfServerName);
                            }
                            panel3.add(panel4);

                            //---- vSpacer2 ----
                            vSpacer2.setPreferredSize(new Dimension(1, 10));
                            vSpacer2.setMaximumSize(new Dimension(32767, 10));
                            vSpacer2.setOpaque(false);
                            // Row gaps prefer 10 pixels but may shrink to 9 when the column runs
                            // short of height.
                            vSpacer2.setMinimumSize(new Dimension(9, 9));
                            panel3.add(vSpacer2);

                            //======== panel5 ========
                            {
                                panel5.setPreferredSize(new Dimension(0, 40));
                                panel5.setMinimumSize(new Dimension(0, 40));
                                panel5.setMaximumSize(new Dimension(32767, 40));
                                panel5.setOpaque(false);
                                panel5.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label3 ----
                                label3.setText("\u0410\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
                                label3.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label3.setForeground(new Color(148, 148, 148));
                                label3.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel5.add(label3);

                                //---- hSpacer3 ----
                                hSpacer3.setPreferredSize(new Dimension(6, 10));
                                hSpacer3.setMinimumSize(new Dimension(6, 12));
                                hSpacer3.setMaximumSize(new Dimension(6, 32767));
                                hSpacer3.setOpaque(false);
                                panel5.add(hSpacer3);

                                //---- tfServerAddrerss ----
                                tfServerAddrerss.setPreferredSize(new Dimension(300, 40));
                                tfServerAddrerss.setMinimumSize(new Dimension(300, 40));
                                tfServerAddrerss.setMaximumSize(new Dimension(300, 40));
                                panel5.add(tfServerAddrerss);
                            }
                            panel3.add(panel5);

                            //---- vSpacer3 ----
                            vSpacer3.setPreferredSize(new Dimension(1, 10));
                            vSpacer3.setMaximumSize(new Dimension(32767, 10));
                            vSpacer3.setOpaque(false);
                            vSpacer3.setMinimumSize(new Dimension(9, 9));
                            panel3.add(vSpacer3);

                            //======== panel20 ========
                            {
                                panel20.setPreferredSize(new Dimension(0, 40));
                                panel20.setMinimumSize(new Dimension(0, 40));
                                panel20.setMaximumSize(new Dimension(32767, 40));
                                panel20.setOpaque(false);
                                panel20.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label18 ----
                                label18.setText("Id \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
                                label18.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label18.setForeground(new Color(148, 148, 148));
                                label18.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel20.add(label18);

                                //---- hSpacer13 ----
                                hSpacer13.setPreferredSize(new Dimension(6, 10));
                                hSpacer13.setMinimumSize(new Dimension(6, 12));
                                hSpacer13.setMaximumSize(new Dimension(6, 32767));
                                hSpacer13.setOpaque(false);
                                panel20.add(hSpacer13);

                                //---- tfServerId ----
                                tfServerId.setPreferredSize(new Dimension(300, 40));
                                tfServerId.setMinimumSize(new Dimension(300, 40));
                                tfServerId.setMaximumSize(new Dimension(300, 40));
                                panel20.add(tfServerId);
                            }
                            panel3.add(panel20);

                            //---- vSpacer13 ----
                            vSpacer13.setPreferredSize(new Dimension(1, 10));
                            vSpacer13.setMaximumSize(new Dimension(32767, 10));
                            vSpacer13.setOpaque(false);
                            vSpacer13.setMinimumSize(new Dimension(9, 9));
                            panel3.add(vSpacer13);

                            //======== panel6 ========
                            {
                                panel6.setPreferredSize(new Dimension(0, 40));
                                panel6.setMinimumSize(new Dimension(0, 40));
                                panel6.setMaximumSize(new Dimension(32767, 40));
                                panel6.setOpaque(false);
                                panel6.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label4 ----
                                label4.setText("\u0422\u0438\u043f \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
                                label4.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label4.setForeground(new Color(148, 148, 148));
                                label4.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel6.add(label4);

                                //---- hSpacer4 ----
                                hSpacer4.setPreferredSize(new Dimension(6, 10));
                                hSpacer4.setMinimumSize(new Dimension(6, 12));
                                hSpacer4.setMaximumSize(new Dimension(6, 32767));
                                hSpacer4.setOpaque(false);
                                panel6.add(hSpacer4);

                                //---- cbServerType ----
                                cbServerType.setPreferredSize(new Dimension(300, 40));
                                cbServerType.setMinimumSize(new Dimension(300, 40));
                                cbServerType.setMaximumSize(new Dimension(300, 40));
                                // A new DefaultComboBoxModel selects its first entry, so the combo
                                // starts on the first of its two items without firing the action
                                // listener added on the next line.
                                cbServerType.setModel(new DefaultComboBoxModel<>(new String[] {
                                    "\u041e\u0431\u044b\u0447\u043d\u044b\u0439",
                                    "\u0411\u0438\u043b\u043b\u0438\u043d\u0433\u043e\u0432\u044b\u0439"
                                }));
                                // The listener is added after the model is set, so installing the
                                // model does not trigger the resize/visibility handler during
                                // construction.
                                cbServerType.addActionListener(e -> cbServerTypeActionPerformed(e));
                                panel6.add(cbServerType);
                            }
                            panel3.add(panel6);

                            //---- vSpacer4 ----
                            vSpacer4.setPreferredSize(new Dimension(1, 10));
                            vSpacer4.setMaximumSize(new Dimension(32767, 10));
                            vSpacer4.setOpaque(false);
                            vSpacer4.setMinimumSize(new Dimension(9, 9));
                            panel3.add(vSpacer4);

                            //======== pnlServerCredentials ========
                            {
                                pnlServerCredentials.setOpaque(false);
                                // Hidden before pack, so the packed layout excludes the
                                // credentials block until cbServerTypeActionPerformed shows it.
                                pnlServerCredentials.setVisible(false);
                                // The 98-pixel height is the sum of its children: two 39-pixel
                                // rows plus two 10-pixel spacers.
                                pnlServerCredentials.setPreferredSize(new Dimension(0, 98));
                                pnlServerCredentials.setMinimumSize(new Dimension(0, 98));
                                pnlServerCredentials.setMaximumSize(new Dimension(32767, 98));
                                pnlServerCredentials.setLayout(new BoxLayout(pnlServerCredentials, BoxLayout.Y_AXIS));

                                //======== panel19 ========
                                {
                                    // Credential rows are 39 pixels tall, one less than the other
                                    // rows, keeping the block at 98 pixels.
                                    panel19.setPreferredSize(new Dimension(380, 39));
                                    panel19.setMinimumSize(new Dimension(380, 39));
                                    panel19.setMaximumSize(new Dimension(32767, 39));
                                    panel19.setOpaque(false);
                                    panel19.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                    //---- label16 ----
                                    label16.setText("\u041b\u043e\u0433\u0438\u043d");
                                    label16.setFont(new Font("Roboto", Font.PLAIN, 12));
                                    label16.setForeground(new Color(148, 148, 148));
                                    label16.setHorizontalAlignment(SwingConstants.TRAILING);
                                    panel19.add(label16);

                                    //---- hSpacer15 ----
                                    hSpacer15.setPreferredSize(new Dimension(6, 10));
                                    hSpacer15.setMinimumSize(new Dimension(6, 12));
                                    hSpacer15.setMaximumSize(new Dimension(6, 32767));
                                    hSpacer15.setOpaque(false);
                                    panel19.add(hSpacer15);

                                    //---- tfServerLogin ----
                                    tfServerLogin.setPreferredSize(new Dimension(300, 39));
                                    tfServerLogin.setMinimumSize(new Dimension(300, 39));
                                    tfServerLogin.setMaximumSize(new Dimension(300, 39));
                                    // Only the two credential inputs get an explicit font and dark
                                    // gray text; the other input fields keep the look-and-feel
                                    // defaults.
                                    tfServerLogin.setFont(new Font("Roboto", Font.PLAIN, 12));
                                    tfServerLogin.setForeground(new Color(51, 51, 51));
                                    panel19.add(tfServerLogin);
                                }
                                pnlServerCredentials.add(panel19);

                                //---- vSpacer15 ----
                                vSpacer15.setPreferredSize(new Dimension(1, 10));
                                vSpacer15.setMaximumSize(new Dimension(32767, 10));
                                vSpacer15.setOpaque(false);
                                // vSpacer15 sets no minimum size, so BoxLayout may shrink it below
                                // its 10-pixel preferred height.
                                pnlServerCredentials.add(vSpacer15);

                                //======== pnlServerPassword ========
                                {
                                    pnlServerPassword.setPreferredSize(new Dimension(380, 39));
                                    pnlServerPassword.setMinimumSize(new Dimension(380, 39));
                                    pnlServerPassword.setMaximumSize(new Dimension(32767, 39));
                                    pnlServerPassword.setOpaque(false);
                                    pnlServerPassword.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                    //---- label17 ----
                                    label17.setText("\u041f\u0430\u0440\u043e\u043b\u044c");
                                    label17.setFont(new Font("Roboto", Font.PLAIN, 12));
                                    label17.setForeground(new Color(148, 148, 148));
                                    label17.setHorizontalAlignment(SwingConstants.TRAILING);
                                    pnlServerPassword.add(label17);

                                    //---- hSpacer16 ----
                                    hSpacer16.setPreferredSize(new Dimension(6, 10));
                                    hSpacer16.setMinimumSize(new Dimension(6, 12));
                                    hSpacer16.setMaximumSize(new Dimension(6, 32767));
                                    hSpacer16.setOpaque(false);
                                    pnlServerPassword.add(hSpacer16);

                                    //---- tfServerPassword ----
                                    tfServerPassword.setPreferredSize(new Dimension(300, 39));
                                    tfServerPassword.setMinimumSize(new Dimension(300, 39));
                                    tfServerPassword.setMaximumSize(new Dimension(300, 39));
                                    tfServerPassword.setFont(new Font("Roboto", Font.PLAIN, 12));
                                    tfServerPassword.setForeground(new Color(51, 51, 51));
                                    pnlServerPassword.add(tfServerPassword);
                                }
                                // The password row is added after the login row, making login the
                                // upper of the two.
                                pnlServerCredentials.add(pnlServerPassword);

                                //---- vSpacer14 ----
                                vSpacer14.setPreferredSize(new Dimension(1, 10));
                                vSpacer14.setMaximumSize(new Dimension(32767, 10));
                                vSpacer14.setOpaque(false);
                                pnlServerCredentials.add(vSpacer14);
                            }
                            panel3.add(pnlServerCredentials);

                            //======== panel7 ========
                            {
                                panel7.setPreferredSize(new Dimension(0, 40));
                                panel7.setMinimumSize(new Dimension(0, 40));
                                panel7.setMaximumSize(new Dimension(32767, 40));
                                panel7.setOpaque(false);
                                panel7.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label5 ----
                                label5.setText("\u041f\u043e\u0440\u0442");
                                label5.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label5.setForeground(new Color(148, 148, 148));
                                label5.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel7.add(label5);

                                //---- hSpacer5 ----
                                hSpacer5.setPreferredSize(new Dimension(6, 10));
                                hSpacer5.setMinimumSize(new Dimension(6, 12));
                                hSpacer5.setMaximumSize(new Dimension(6, 32767));
                                hSpacer5.setOpaque(false);
                                panel7.add(hSpacer5);

                                //---- tfServerPort ----
                                tfServerPort.setPreferredSize(new Dimension(300, 40));
                                tfServerPort.setMinimumSize(new Dimension(300, 40));
                                tfServerPort.setMaximumSize(new Dimension(300, 40));
                                panel7.add(tfServerPort);
                            }
                            panel3.add(panel7);

                            //---- vSpacer5 ----
                            vSpacer5.setPreferredSize(new Dimension(1, 10));
                            vSpacer5.setMaximumSize(new Dimension(32767, 10));
                            vSpacer5.setOpaque(false);
                            vSpacer5.setMinimumSize(new Dimension(9, 9));
                            panel3.add(vSpacer5);

                            //======== panel8 ========
                            {
                                panel8.setPreferredSize(new Dimension(0, 40));
                                panel8.setMinimumSize(new Dimension(0, 40));
                                panel8.setMaximumSize(new Dimension(32767, 40));
                                panel8.setOpaque(false);
                                panel8.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label6 ----
                                label6.setText("\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e");
                                label6.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label6.setForeground(new Color(148, 148, 148));
                                label6.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel8.add(label6);

                                //---- hSpacer6 ----
                                hSpacer6.setPreferredSize(new Dimension(6, 10));
                                hSpacer6.setMinimumSize(new Dimension(6, 12));
                                hSpacer6.setMaximumSize(new Dimension(6, 32767));
                                hSpacer6.setOpaque(false);
                                panel8.add(hSpacer6);

                                //---- cbServerDefaultState ----
                                cbServerDefaultState.setPreferredSize(new Dimension(300, 40));
                                cbServerDefaultState.setMinimumSize(new Dimension(300, 40));
                                cbServerDefaultState.setMaximumSize(new Dimension(300, 40));
                                // Fills the default-state combo with its two fixed entries; the
                                // first becomes the initial selection.
                                cbServerDefaultState.setModel(new DefaultComboBoxModel<>(new String[] {
                                    "\u0412\u043a\u043b\u044e\u0447\u0435\u043d",
                                    "\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d"
                                }));
                                panel8.add(cbServerDefaultState);
                            }
                            panel3.add(panel8);

                            //---- vSpacer7 ----
                            vSpacer7.setPreferredSize(new Dimension(1, 10));
                            vSpacer7.setMaximumSize(new Dimension(32767, 10));
                            vSpacer7.setOpaque(false);
                            vSpacer7.setMinimumSize(new Dimension(9, 9));
                            panel3.add(vSpacer7);

                            //======== panel9 ========
                            {
                                panel9.setPreferredSize(new Dimension(0, 40));
                                panel9.setMinimumSize(new Dimension(0, 40));
                                panel9.setMaximumSize(new Dimension(32767, 40));
                                panel9.setOpaque(false);
                                panel9.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label7 ----
                                label7.setText("\u041f\u0440\u043e\u043a\u0441\u0438");
                                label7.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label7.setForeground(new Color(148, 148, 148));
                                label7.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel9.add(label7);

                                //---- hSpacer7 ----
                                hSpacer7.setPreferredSize(new Dimension(6, 10));
                                hSpacer7.setMinimumSize(new Dimension(6, 12));
                                hSpacer7.setMaximumSize(new Dimension(6, 32767));
                                hSpacer7.setOpaque(false);
                                panel9.add(hSpacer7);

                                //---- tfServerProxy ----
                                tfServerProxy.setPreferredSize(new Dimension(300, 40));
                                tfServerProxy.setMinimumSize(new Dimension(300, 40));
                                tfServerProxy.setMaximumSize(new Dimension(300, 40));
                                // Last input row of the left column.
                                panel9.add(tfServerProxy);
                            }
                            panel3.add(panel9);

                            //---- vSpacer17 ----
                            vSpacer17.setMinimumSize(new Dimension(12, 20));
                            vSpacer17.setPreferredSize(new Dimension(10, 20));
                            panel3.add(vSpacer17);
                        }
                        panel2.add(panel3);

                        //======== panel10 ========
                        {
                            // Right column, built with the same heading, spacer and row pattern as
                            // panel3.
                            panel10.setLayout(new BoxLayout(panel10, BoxLayout.Y_AXIS));

                            //======== panel16 ========
                            {
                                panel16.setPreferredSize(new Dimension(90, 17));
                                panel16.setMinimumSize(new Dimension(90, 17));
                                panel16.setMaximumSize(new Dimension(32767, 17));
                                // As with the left heading, the 147-pixel gap plus the 153-pixel
                                // label width adds up to 300, aligning the heading's left edge
                                // with the fields below.
                                panel16.setLayout(new FlowLayout(FlowLayout.RIGHT, 147, 0));

                                //---- label13 ----
                                label13.setText("\u0414\u0430\u043d\u043d\u044b\u0435 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f");
                                label13.setPreferredSize(new Dimension(153, 17));
                                label13.setMinimumSize(new Dimension(153, 17));
                                label13.setMaximumSize(new Dimension(153, 17));
                                panel16.add(label13);
                            }
                            panel10.add(panel16);

                            //---- vSpacer12 ----
                            vSpacer12.setOpaque(false);
                            vSpacer12.setPreferredSize(new Dimension(10, 21));
                            vSpacer12.setMinimumSize(new Dimension(12, 21));
                            vSpacer12.setMaximumSize(new Dimension(32767, 21));
                            panel10.add(vSpacer12);

                            //======== panel17 ========
                            {
                                panel17.setPreferredSize(new Dimension(0, 40));
                                panel17.setMinimumSize(new Dimension(0, 40));
                                panel17.setMaximumSize(new Dimension(32767, 40));
                                panel17.setOpaque(false);
                                panel17.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label14 ----
                                label14.setText("ID");
                                label14.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label14.setForeground(new Color(148, 148, 148));
                                label14.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel17.add(label14);

                                //---- hSpacer14 ----
                                hSpacer14.setPreferredSize(new Dimension(6, 10));
                                hSpacer14.setMinimumSize(new Dimension(6, 12));
                                hSpacer14.setMaximumSize(new Dimension(6, 32767));
                                hSpacer14.setOpaque(false);
                                panel17.add(hSpacer14);

                                //---- tfExpertId ----
                                tfExpertId.setPreferredSize(new Dimension(300, 40));
                                tfExpertId.setMinimumSize(new Dimension(300, 40));
                                tfExpertId.setMaximumSize(new Dimension(300, 40));
                                // The user id field gets no document filter, unlike the phone
                                // field further down the same column.
                                panel17.add(tfExpertId);
                            }
                            panel10.add(panel17);

                            //---- vSpacer11 ----
                            vSpacer11.setPreferredSize(new Dimension(1, 10));
                            vSpacer11.setMaximumSize(new Dimension(32767, 10));
                            vSpacer11.setOpaque(false);
                            vSpacer11.setMinimumSize(new Dimension(9, 9));
                            panel10.add(vSpacer11);

                            //======== panel11 ========
                            {
                                panel11.setPreferredSize(new Dimension(0, 40));
                                panel11.setMinimumSize(new Dimension(0, 40));
                                panel11.setMaximumSize(new Dimension(32767, 40));
                                panel11.setOpaque(false);
                                panel11.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label8 ----
                                label8.setText("\u041b\u043e\u0433\u0438\u043d");
                                label8.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label8.setForeground(new Color(148, 148, 148));
                                label8.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel11.add(label8);

                                //---- hSpacer8 ----
                                hSpacer8.setPreferredSize(new Dimension(6, 10));
                                hSpacer8.setMinimumSize(new Dimension(6, 12));
                                hSpacer8.setMaximumSize(new Dimension(6, 32767));
                                hSpacer8.setOpaque(false);
                                panel11.add(hSpacer8);

                                //---- tfExpertLogin ----
                                tfExpertLogin.setPreferredSize(new Dimension(300, 40));
                                tfExpertLogin.setMinimumSize(new Dimension(300, 40));
                                tfExpertLogin.setMaximumSize(new Dimension(300, 40));
                                panel11.add(tfExpertLogin);
                            }
                            panel10.add(panel11);

                            //---- vSpacer6 ----
                            vSpacer6.setPreferredSize(new Dimension(1, 10));
                            vSpacer6.setMaximumSize(new Dimension(32767, 10));
                            vSpacer6.setOpaque(false);
                            vSpacer6.setMinimumSize(new Dimension(9, 9));
                            panel10.add(vSpacer6);

                            //======== panel12 ========
                            {
                                panel12.setPreferredSize(new Dimension(0, 40));
                                panel12.setMinimumSize(new Dimension(0, 40));
                                panel12.setMaximumSize(new Dimension(32767, 40));
                                panel12.setOpaque(false);
                                panel12.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label9 ----
                                label9.setText("\u041f\u0430\u0440\u043e\u043b\u044c");
                                label9.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label9.setForeground(new Color(148, 148, 148));
                                label9.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel12.add(label9);

                                //---- hSpacer9 ----
                                hSpacer9.setPreferredSize(new Dimension(6, 10));
                                hSpacer9.setMinimumSize(new Dimension(6, 12));
                                hSpacer9.setMaximumSize(new Dimension(6, 32767));
                                hSpacer9.setOpaque(false);
                                panel12.add(hSpacer9);

                                //---- tfExpertPassword ----
                                tfExpertPassword.setPreferredSize(new Dimension(300, 40));
                                tfExpertPassword.setMinimumSize(new Dimension(300, 40));
                                tfExpertPassword.setMaximumSize(new Dimension(300, 40));
                                // The user password row has no matching visibility toggle; it is
                                // always shown.
                                panel12.add(tfExpertPassword);
                            }
                            panel10.add(panel12);

                            //---- vSpacer8 ----
                            vSpacer8.setPreferredSize(new Dimension(1, 10));
                            vSpacer8.setMaximumSize(new Dimension(32767, 10));
                            vSpacer8.setOpaque(false);
                            vSpacer8.setMinimumSize(new Dimension(9, 9));
                            panel10.add(vSpacer8);

                            //======== panel13 ========
                            {
                                panel13.setPreferredSize(new Dimension(0, 40));
                                panel13.setMinimumSize(new Dimension(0, 40));
                                panel13.setMaximumSize(new Dimension(32767, 40));
                                panel13.setOpaque(false);
                                panel13.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label10 ----
                                label10.setText("\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435");
                                label10.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label10.setForeground(new Color(148, 148, 148));
                                label10.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel13.add(label10);

                                //---- hSpacer10 ----
                                hSpacer10.setPreferredSize(new Dimension(6, 10));
                                hSpacer10.setMinimumSize(new Dimension(6, 12));
                                hSpacer10.setMaximumSize(new Dimension(6, 32767));
                                hSpacer10.setOpaque(false);
                                panel13.add(hSpacer10);

                                //---- tfExpertDescription ----
                                tfExpertDescription.setPreferredSize(new Dimension(300, 40));
                                tfExpertDescription.setMinimumSize(new Dimension(300, 40));
                                tfExpertDescription.setMaximumSize(new Dimension(300, 40));
                                panel13.add(tfExpertDescription);
                            }
                            panel10.add(panel13);

                            //---- vSpacer9 ----
                            vSpacer9.setPreferredSize(new Dimension(1, 10));
                            vSpacer9.setMaximumSize(new Dimension(32767, 10));
                            vSpacer9.setOpaque(false);
                            vSpacer9.setMinimumSize(new Dimension(9, 9));
                            panel10.add(vSpacer9);

                            //======== panel14 ========
                            {
                                panel14.setPreferredSize(new Dimension(0, 40));
                                panel14.setMinimumSize(new Dimension(0, 40));
                                panel14.setMaximumSize(new Dimension(32767, 40));
                                panel14.setOpaque(false);
                                panel14.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label11 ----
                                label11.setText("\u0422\u0435\u043b\u0435\u0444\u043e\u043d");
                                label11.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label11.setForeground(new Color(148, 148, 148));
                                label11.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel14.add(label11);

                                //---- hSpacer11 ----
                                hSpacer11.setPreferredSize(new Dimension(6, 10));
                                hSpacer11.setMinimumSize(new Dimension(6, 12));
                                hSpacer11.setMaximumSize(new Dimension(6, 32767));
                                hSpacer11.setOpaque(false);
                                panel14.add(hSpacer11);

                                //---- tfExpertPhone ----
                                tfExpertPhone.setPreferredSize(new Dimension(300, 40));
                                tfExpertPhone.setMinimumSize(new Dimension(300, 40));
                                tfExpertPhone.setMaximumSize(new Dimension(300, 40));
                                // Field sizing only; the 11-character digit limit on this field
                                // comes from customModify.
                                panel14.add(tfExpertPhone);
                            }
                            panel10.add(panel14);

                            //---- vSpacer10 ----
                            vSpacer10.setPreferredSize(new Dimension(1, 10));
                            vSpacer10.setMaximumSize(new Dimension(32767, 10));
                            vSpacer10.setOpaque(false);
                            vSpacer10.setMinimumSize(new Dimension(9, 9));
                            panel10.add(vSpacer10);

                            //======== panel15 ========
                            {
                                panel15.setPreferredSize(new Dimension(0, 40));
                                panel15.setMinimumSize(new Dimension(0, 40));
                                panel15.setMaximumSize(new Dimension(32767, 40));
                                panel15.setOpaque(false);
                                panel15.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label12 ----
                                label12.setText("\u0420\u043e\u043b\u044c");
                                label12.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label12.setForeground(new Color(148, 148, 148));
                                label12.setHorizontalAlignment(SwingConstants.TRAILING);
                                panel15.add(label12);

                                //---- hSpacer12 ----
                                hSpacer12.setPreferredSize(new Dimension(6, 10));
                                hSpacer12.setMinimumSize(new Dimension(6, 12));
                                hSpacer12.setMaximumSize(new Dimension(6, 32767));
                                hSpacer12.setOpaque(false);
                                panel15.add(hSpacer12);

                                //---- cbExpertRole ----
                                cbExpertRole.setPreferredSize(new Dimension(300, 40));
                                cbExpertRole.setMinimumSize(new Dimension(300, 40));
                                cbExpertRole.setMaximumSize(new Dimension(300, 40));
                                // Fixed list of nine role strings; the first entry becomes the
                                // initial selection.
                                cbExpertRole.setModel(new DefaultComboBoxModel<>(new String[] {
                                    "\u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442",
                                    "\u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442 \u0430\u043c\u0431\u0443\u043b\u0430\u0442\u043e\u0440\u0438\u0438",
                                    "\u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442 \u0447\u0430\u0441\u0442\u043d\u044b\u0439",
                                    "\u0410\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440",
                                    "\u0426\u0418\u0422\u041e \u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442",
                                    "\u0426\u0418\u0422\u041e \u0442\u043e\u043b\u044c\u043a\u043e \u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442",
                                    "\u0426\u0418\u0422\u041e \u041a\u0430\u0440\u0434\u0438\u043e\u043b\u043e\u0433",
                                    "\u0426\u0418\u0422\u041e \u0442\u043e\u043b\u044c\u043a\u043e \u041a\u0430\u0440\u0434\u0438\u043e\u043b\u043e\u0433",
                                    "\u041d\u0415-\u0426\u0418\u0422\u041e \u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442"
                                }));
                                panel15.add(cbExpertRole);
                            }
                            panel10.add(panel15);
                            // vSpacer16 gets no sizes at all; with a null layout it reports no
                            // content size, and its default maximum size is unbounded, so it may
                            // absorb leftover height at the bottom of the right column.
                            panel10.add(vSpacer16);
                        }
                        // Added second, so GridLayout places the user data column to the right of
                        // the server settings column.
                        panel2.add(panel10);
                    }
                    contentPanel.add(panel2);
                }
                // The form takes the center, leaving the south edge for the button bar.
                dialogPane.add(contentPanel, BorderLayout.CENTER);

                //======== buttonBar ========
                {
                    buttonBar.setBorder(BorderFactory.createEmptyBorder());
                    // Right-to-left orientation makes FlowLayout place components from the right,
                    // so btnCancel, added first, appears on the right and btnSave on the left.
                    buttonBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                    // Centered flow with no gaps; the separation between the buttons comes only
                    // from hSpacer1.
                    buttonBar.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                    //---- btnCancel ----
                    btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
                    // Both buttons are fixed at 140 by 40 pixels.
                    btnCancel.setPreferredSize(new Dimension(140, 40));
                    btnCancel.setMinimumSize(new Dimension(140, 40));
                    btnCancel.setMaximumSize(new Dimension(140, 40));
                    buttonBar.add(btnCancel);

                    //---- hSpacer1 ----
                    hSpacer1.setPreferredSize(new Dimension(20, 10));
                    hSpacer1.setMinimumSize(new Dimension(20, 12));
                    hSpacer1.setMaximumSize(new Dimension(20, 32767));
                    hSpacer1.setOpaque(false);
                    // Fixed 20-pixel horizontal gap between the two buttons.
                    buttonBar.add(hSpacer1);

                    //---- btnSave ----
                    btnSave.setText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c");
                    btnSave.setPreferredSize(new Dimension(140, 40));
                    btnSave.setMinimumSize(new Dimension(140, 40));
                    btnSave.setMaximumSize(new Dimension(140, 40));
                    // Added last, so under the right-to-left orientation it sits leftmost in the
                    // bar.
                    buttonBar.add(btnSave);
                }
                // The button bar sits below the form, inside dialogPane's border, so it also gets
                // the 30-pixel bottom inset.
                dialogPane.add(buttonBar, BorderLayout.SOUTH);
            }
            // Installs the fully built tree; pack below can size the window only once this is in
            // place.
            contentPane.add(dialogPane, BorderLayout.CENTER);
            // Sizes the window from the preferred sizes, mainly dialogPane's 1000 by 575, with the
            // credentials block still hidden.
            pack();
            // Must follow pack because centering uses the window's size; with a null owner the
            // dialog is centered on the screen instead.
            setLocationRelativeTo(getOwner());
        }

        /**
         * Returns the root panel that holds the form and the button bar.
         */
        public JPanel getDialogPane() {
            return dialogPane;
        }

        /**
         * Returns the vertical container of the title row and the two-column form.
         */
        public JPanel getContentPanel() {
            return contentPanel;
        }

        public JPanel getPanel1() {
            return panel1;
        }

        /**
         * Returns the heading label whose text comes from initComponents, independent of the
         * window title set in customModify.
         */
        public JLabel getLblTitle() {
            return lblTitle;
        }

        public JPanel getVSpacer1() {
            return vSpacer1;
        }

        public JPanel getPanel2() {
            return panel2;
        }

        public JPanel getPanel3() {
            return panel3;
        }

        public JPanel getPanel18() {
            return panel18;
        }

        public JLabel getLabel15() {
            return label15;
        }

        public JPanel getVSpacer18() {
            return vSpacer18;
        }

        public JPanel getPanel4() {
            return panel4;
        }

        public JLabel getLabel2() {
            return label2;
        }

        public JPanel getHSpacer2() {
            return hSpacer2;
        }

        /**
         * Returns the server name field, which applies no input filtering.
         */
        public JTextField getTfServerName() {
            return tfServerName;
        }

        public JPanel getVSpacer2() {
            return vSpacer2;
        }

        public JPanel getPanel5() {
            return panel5;
        }

        public JLabel getLabel3() {
            return label3;
        }

        public JPanel getHSpacer3() {
            return hSpacer3;
        }

        /**
         * Returns the address field; its current document is the filtering one installed in
         * customModify, and replacing that document through this reference would drop both the
         * filter and the listener that updates tfServerId.
         */
        public JTextField getTfServerAddrerss() {
            return tfServerAddrerss;
        }

        public JPanel getVSpacer3() {
            return vSpacer3;
        }

        public JPanel getPanel20() {
            return panel20;
        }

        public JLabel getLabel18() {
            return label18;
        }

        public JPanel getHSpacer13() {
            return hSpacer13;
        }

        /**
         * Returns the id field, whose content the address listener overwrites after each address
         * edit.
         */
        public JTextField getTfServerId() {
            return tfServerId;
        }

        public JPanel getVSpacer13() {
            return vSpacer13;
        }

        public JPanel getPanel6() {
            return panel6;
        }

        public JLabel getLabel4() {
            return label4;
        }

        public JPanel getHSpacer4() {
            return hSpacer4;
        }

        /**
         * Returns the type combo with its action listener already attached; changing its selection
         * from outside also triggers the panel toggle and resize.
         */
        public JComboBox<String> getCbServerType() {
            return cbServerType;
        }

        public JPanel getVSpacer4() {
            return vSpacer4;
        }

        /**
         * Returns the credentials panel; setting its visibility directly bypasses the dialog
         * resize performed in cbServerTypeActionPerformed.
         */
        public JPanel getPnlServerCredentials() {
            return pnlServerCredentials;
        }

        public JPanel getPanel19() {
            return panel19;
        }

        public JLabel getLabel16() {
            return label16;
        }

        public JPanel getHSpacer15() {
            return hSpacer15;
        }

        public JTextField getTfServerLogin() {
            return tfServerLogin;
        }

        public JPanel getVSpacer15() {
            return vSpacer15;
        }

        public JPanel getPnlServerPassword() {
            return pnlServerPassword;
        }

        public JLabel getLabel17() {
            return label17;
        }

        public JPanel getHSpacer16() {
            return hSpacer16;
        }

        /**
         * Returns the server password field; JPasswordField exposes its content through
         * getPassword as a char array.
         */
        public JPasswordField getTfServerPassword() {
            return tfServerPassword;
        }

        public JPanel getVSpacer14() {
            return vSpacer14;
        }

        public JPanel getPanel7() {
            return panel7;
        }

        public JLabel getLabel5() {
            return label5;
        }

        public JPanel getHSpacer5() {
            return hSpacer5;
        }

        /**
         * Returns the port field with its five-character typing limit in place; content may still
         * be empty.
         */
        public JTextField getTfServerPort() {
            return tfServerPort;
        }

        public JPanel getVSpacer5() {
            return vSpacer5;
        }

        public JPanel getPanel8() {
            return panel8;
        }

        public JLabel getLabel6() {
            return label6;
        }

        public JPanel getHSpacer6() {
            return hSpacer6;
        }

        /**
         * Returns the default-state combo, initially on its first entry.
         */
        public JComboBox<String> getCbServerDefaultState() {
            return cbServerDefaultState;
        }

        public JPanel getVSpacer7() {
            return vSpacer7;
        }

        public JPanel getPanel9() {
            return panel9;
        }

        public JLabel getLabel7() {
            return label7;
        }

        public JPanel getHSpacer7() {
            return hSpacer7;
        }

        /**
         * Returns the proxy field, which holds only digits because of the filter installed in
         * customModify.
         */
        public JTextField getTfServerProxy() {
            return tfServerProxy;
        }

        public JPanel getVSpacer17() {
            return vSpacer17;
        }

        public JPanel getPanel10() {
            return panel10;
        }

        public JPanel getPanel16() {
            return panel16;
        }

        public JLabel getLabel13() {
            return label13;
        }

        public JPanel getVSpacer12() {
            return vSpacer12;
        }

        public JPanel getPanel17() {
            return panel17;
        }

        public JLabel getLabel14() {
            return label14;
        }

        public JPanel getHSpacer14() {
            return hSpacer14;
        }

        /**
         * Returns the user id field, which has no input filter.
         */
        public JTextField getTfExpertId() {
            return tfExpertId;
        }

        public JPanel getVSpacer11() {
            return vSpacer11;
        }

        public JPanel getPanel11() {
            return panel11;
        }

        public JLabel getLabel8() {
            return label8;
        }

        public JPanel getHSpacer8() {
            return hSpacer8;
        }

        public JTextField getTfExpertLogin() {
            return tfExpertLogin;
        }

        public JPanel getVSpacer6() {
            return vSpacer6;
        }

        public JPanel getPanel12() {
            return panel12;
        }

        public JLabel getLabel9() {
            return label9;
        }

        public JPanel getHSpacer9() {
            return hSpacer9;
        }

        /**
         * Returns the user password field; as with the server password, read it through
         * getPassword.
         */
        public JPasswordField getTfExpertPassword() {
            return tfExpertPassword;
        }

        public JPanel getVSpacer8() {
            return vSpacer8;
        }

        public JPanel getPanel13() {
            return panel13;
        }

        public JLabel getLabel10() {
            return label10;
        }

        public JPanel getHSpacer10() {
            return hSpacer10;
        }

        public JTextField getTfExpertDescription() {
            return tfExpertDescription;
        }

        public JPanel getVSpacer9() {
            return vSpacer9;
        }

        public JPanel getPanel14() {
            return panel14;
        }

        public JLabel getLabel11() {
            return label11;
        }

        public JPanel getHSpacer11() {
            return hSpacer11;
        }

        /**
         * Returns the phone field whose document admits only digits and stops typing at 11
         * characters.
         */
        public JTextField getTfExpertPhone() {
            return tfExpertPhone;
        }

        public JPanel getVSpacer10() {
            return vSpacer10;
        }

        public JPanel getPanel15() {
            return panel15;
        }

        public JLabel getLabel12() {
            return label12;
        }

        public JPanel getHSpacer12() {
            return hSpacer12;
        }

        /**
         * Returns the role combo holding the nine fixed entries from initComponents.
         */
        public JComboBox<String> getCbExpertRole() {
            return cbExpertRole;
        }

        public JPanel getVSpacer16() {
            return vSpacer16;
        }

        public JPanel getButtonBar() {
            return buttonBar;
        }

        /**
         * Returns the cancel button; no listener is attached to it in this class.
         */
        public JButton getBtnCancel() {
            return btnCancel;
        }

        public JPanel getHSpacer1() {
            return hSpacer1;
        }

        /**
         * Returns the save button; no listener is attached to it in this class.
         */
        public JBlueButton getBtnSave() {
            return btnSave;
        }
    }
