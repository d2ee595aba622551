/*
 * Builds a fixed-size Swing dialog with a title row, a name field, two password fields, an
 * initially hidden underlined text-only button, and a bottom bar with Cancel and a disabled Save
 * button. The constructor runs initComponents, which first calls createUIComponents to build the
 * custom-painted button and then lays out and configures every component, packs the dialog and
 * centres it on its owner. The class attaches no listeners of its own apart from a hover cursor.
 * Instead every component is exposed through a getter, so outside code can enable Save, reveal the
 * hidden button and read the fields.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class NewUserView extends CustomDialog {

    /**
     * The dialog is already packed and positioned by the time the title is set, because
     * initComponents calls pack and setLocationRelativeTo.
     */
    public NewUserView(Window owner) {
        super(owner);
        initComponents();
        setTitle("Новый пользователь");
    }

    /**
     * Creates btnDelete before the generated block runs, since that block only sets its text,
     * sizes and flags and never constructs it.
     */
    private void createUIComponents() {
        btnDelete = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {
                // Paints on a copy of the Graphics, so the antialiasing hint and paint colour set
                // here do not carry over to the caller's Graphics.
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // The colour is chosen by model state in this order: hover without press, then
                // idle (neither pressed nor selected), then pressed or selected.
                if (getModel().isRollover() && !getModel().isPressed()) {
                    g2d.setPaint(StyleAndPalette.blue476591);
                } else if (!getModel().isPressed() && !getModel().isSelected()) {
                    g2d.setPaint(StyleAndPalette.white9A9A9A);
                } else {
                    g2d.setPaint(StyleAndPalette.blue2B4C76);
                }
                // A disabled button always gets this colour, whatever the rollover or press state
                // chosen above.
                if (!isEnabled()) {
                    g2d.setPaint(StyleAndPalette.whiteC3C3C3);
                }
                g2d.setFont(super.getFont());
                // Only the text is drawn, with no background, border or focus ring, at x 0 and a
                // baseline three pixels above the font height. For example, a font height of 15
                // puts the baseline at y 12.
                g2d.drawString(getText(), 0, g2d.getFontMetrics().getHeight() - 3);
            }
        };
        // setCursor here resolves to the enclosing dialog, because MouseAdapter has no such
        // method. Hovering the button therefore changes the cursor of the whole dialog, and
        // leaving it restores the default cursor.
        btnDelete.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
        // The font is 12 pt Roboto Medium. It gets an underline by putting UNDERLINE_ON into its
        // attribute map and deriving a new font from that map.
        Font f = StyleAndPalette.robotoMedium.deriveFont(12f);
        Map attributes = f.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        btnDelete.setFont(f.deriveFont(attributes));
    }

    private void initComponents() {
        // Must run before the generated block, because that block calls setText and other setters
        // on btnDelete and would fail on a null field.
        createUIComponents();
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        panel1 = new JPanel();
        lblTitle = new JLabel();
        vSpacer1 = new JPanel(null);
        panel2 = new JPanel();
        label2 = new JLabel();
        hSpacer2 = new JPanel(null);
        tfName = new JTextField();
        vSpacer2 = new JPanel(null);
        panel3 = new JPanel();
        label3 = new JLabel();
        hSpacer3 = new JPanel(null);
        tfPassword = new JPasswordField();
        vSpacer4 = new JPanel(null);
        panel4 = new JPanel();
        label4 = new JLabel();
        hSpacer4 = new JPanel(null);
        tfPassword2 = new JPasswordField();
        vSpacer5 = new JPanel(null);
        pnlBtnDelete = new JPanel();
        vSpacer3 = new JPanel(null);
        buttonBar = new JPanel();
        btnCancel = new JButton();
        hSpacer1 = new JPanel(null);
        btnSave = new JBlueButton();

        //======== this ========
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            // With insets of 55 on the left and 75 on the right, the 506-pixel width leaves 376
            // pixels of content width. That is exactly one row: a 70-pixel label, a 6-pixel gap
            // and a 300-pixel field.
            dialogPane.setBorder(new EmptyBorder(47, 55, 40, 75));
            dialogPane.setPreferredSize(new Dimension(506, 447));
            dialogPane.setMinimumSize(new Dimension(506, 447));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

                //======== panel1 ========
                {
                    panel1.setPreferredSize(new Dimension(132, 17));
                    panel1.setMinimumSize(new Dimension(132, 17));
                    // The maximum width of 32767 lets the vertical BoxLayout stretch the row
                    // across the width, while the equal minimum, preferred and maximum heights pin
                    // it at 17 pixels.
                    panel1.setMaximumSize(new Dimension(32767, 17));
                    panel1.setOpaque(false);
                    panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                    //---- lblTitle ----
                    lblTitle.setText("\u041d\u043e\u0432\u044b\u0439 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c");
                    panel1.add(lblTitle);
                }
                contentPanel.add(panel1);

                //---- vSpacer1 ----
                vSpacer1.setMinimumSize(new Dimension(12, 26));
                vSpacer1.setPreferredSize(new Dimension(10, 26));
                vSpacer1.setMaximumSize(new Dimension(32767, 26));
                vSpacer1.setOpaque(false);
                contentPanel.add(vSpacer1);

                //======== panel2 ========
                {
                    // Each input row is capped at 40 pixels high and uses a FlowLayout with zero
                    // gaps, so the label, spacer and field sit flush against each other.
                    panel2.setMaximumSize(new Dimension(32767, 40));
                    panel2.setOpaque(false);
                    panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- label2 ----
                    label2.setText("\u0418\u043c\u044f \u0432\u0440\u0430\u0447\u0430");
                    // The label is 70 pixels wide and right-aligned, so its text ends next to the
                    // 6-pixel spacer in front of the field.
                    label2.setPreferredSize(new Dimension(70, 40));
                    label2.setMinimumSize(new Dimension(70, 40));
                    label2.setFont(new Font("Roboto", Font.PLAIN, 12));
                    label2.setForeground(new Color(148, 148, 148));
                    label2.setHorizontalAlignment(SwingConstants.RIGHT);
                    panel2.add(label2);

                    //---- hSpacer2 ----
                    hSpacer2.setPreferredSize(new Dimension(6, 10));
                    hSpacer2.setMinimumSize(new Dimension(6, 12));
                    hSpacer2.setMaximumSize(new Dimension(6, 32767));
                    hSpacer2.setOpaque(false);
                    panel2.add(hSpacer2);

                    //---- tfName ----
                    tfName.setPreferredSize(new Dimension(300, 40));
                    tfName.setMinimumSize(new Dimension(300, 40));
                    tfName.setMaximumSize(new Dimension(300, 40));
                    panel2.add(tfName);
                }
                contentPanel.add(panel2);

                //---- vSpacer2 ----
                vSpacer2.setMaximumSize(new Dimension(32767, 10));
                vSpacer2.setPreferredSize(new Dimension(1, 10));
                vSpacer2.setOpaque(false);
                contentPanel.add(vSpacer2);

                //======== panel3 ========
                {
                    panel3.setMaximumSize(new Dimension(32767, 40));
                    panel3.setOpaque(false);
                    panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- label3 ----
                    label3.setText("\u041f\u0430\u0440\u043e\u043b\u044c");
                    label3.setPreferredSize(new Dimension(70, 40));
                    label3.setMinimumSize(new Dimension(70, 40));
                    label3.setFont(new Font("Roboto", Font.PLAIN, 12));
                    label3.setForeground(new Color(148, 148, 148));
                    label3.setHorizontalAlignment(SwingConstants.RIGHT);
                    panel3.add(label3);

                    //---- hSpacer3 ----
                    hSpacer3.setPreferredSize(new Dimension(6, 10));
                    hSpacer3.setMinimumSize(new Dimension(6, 12));
                    hSpacer3.setMaximumSize(new Dimension(6, 32767));
                    hSpacer3.setOpaque(false);
                    panel3.add(hSpacer3);

                    //---- tfPassword ----
                    tfPassword.setPreferredSize(new Dimension(300, 40));
                    tfPassword.setMinimumSize(new Dimension(300, 40));
                    tfPassword.setMaximumSize(new Dimension(300, 40));
                    panel3.add(tfPassword);
                }
                contentPanel.add(panel3);

                //---- vSpacer4 ----
                vSpacer4.setMaximumSize(new Dimension(32767, 10));
                vSpacer4.setPreferredSize(new Dimension(1, 10));
                vSpacer4.setOpaque(false);
                contentPanel.add(vSpacer4);

                //======== panel4 ========
                {
                    panel4.setMaximumSize(new Dimension(32767, 40));
                    panel4.setOpaque(false);
                    panel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- label4 ----
                    label4.setText("<html><head><meta charset=utf-8><style type=text/css>body {font-size: 10px; font-family: Roboto, Verdana, Arial; letter-spacing: 0.02em;} p {line-height: 140%; margin: 0 0 2px 0;} </style></head><body><p>Повторите</p><p align=right>пароль</p></body></html>");
                    label4.setPreferredSize(new Dimension(70, 40));
                    label4.setMinimumSize(new Dimension(70, 40));
                    label4.setFont(new Font("Roboto", Font.PLAIN, 12));
                    label4.setForeground(new Color(148, 148, 148));
                    label4.setHorizontalAlignment(SwingConstants.RIGHT);
                    panel4.add(label4);

                    //---- hSpacer4 ----
                    hSpacer4.setPreferredSize(new Dimension(6, 10));
                    hSpacer4.setMinimumSize(new Dimension(6, 12));
                    hSpacer4.setMaximumSize(new Dimension(6, 32767));
                    hSpacer4.setOpaque(false);
                    panel4.add(hSpacer4);

                    //---- tfPassword2 ----
                    tfPassword2.setPreferredSize(new Dimension(300, 40));
                    tfPassword2.setMinimumSize(new Dimension(300, 40));
                    tfPassword2.setMaximumSize(new Dimension(300, 40));
                    panel4.add(tfPassword2);
                }
                contentPanel.add(panel4);

                //---- vSpacer5 ----
                vSpacer5.setPreferredSize(new Dimension(1, 35));
                vSpacer5.setOpaque(false);
                vSpacer5.setMinimumSize(new Dimension(12, 35));
                vSpacer5.setMaximumSize(new Dimension(32767, 35));
                contentPanel.add(vSpacer5);

                //======== pnlBtnDelete ========
                {
                    pnlBtnDelete.setMaximumSize(new Dimension(135, 20));
                    pnlBtnDelete.setPreferredSize(new Dimension(135, 20));
                    pnlBtnDelete.setMinimumSize(new Dimension(135, 20));
                    // Starts hidden. Because BoxLayout skips invisible children, the row takes no
                    // space until outside code makes it visible.
                    pnlBtnDelete.setVisible(false);
                    pnlBtnDelete.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                    //---- btnDelete ----
                    btnDelete.setText("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f");
                    btnDelete.setOpaque(false);
                    btnDelete.setContentAreaFilled(false);
                    btnDelete.setMinimumSize(new Dimension(135, 20));
                    btnDelete.setMaximumSize(new Dimension(135, 20));
                    btnDelete.setPreferredSize(new Dimension(135, 20));
                    btnDelete.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    btnDelete.setBorderPainted(false);
                    pnlBtnDelete.add(btnDelete);
                }
                contentPanel.add(pnlBtnDelete);
                // vSpacer3 is added with no size settings of its own, unlike the other spacers.
                contentPanel.add(vSpacer3);
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(25, 0, 0, 0));
                // With right-to-left orientation, FlowLayout places children from the right edge
                // in the order they are added. btnCancel ends up rightmost, then the 20-pixel gap,
                // and btnSave to its left.
                buttonBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                //---- btnCancel ----
                btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
                btnCancel.setPreferredSize(new Dimension(140, 40));
                btnCancel.setMinimumSize(new Dimension(140, 40));
                btnCancel.setMaximumSize(new Dimension(140, 40));
                buttonBar.add(btnCancel);

                //---- hSpacer1 ----
                hSpacer1.setPreferredSize(new Dimension(20, 10));
                hSpacer1.setMinimumSize(new Dimension(20, 12));
                hSpacer1.setMaximumSize(new Dimension(20, 32767));
                hSpacer1.setOpaque(false);
                buttonBar.add(hSpacer1);

                //---- btnSave ----
                btnSave.setText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c");
                btnSave.setPreferredSize(new Dimension(140, 40));
                btnSave.setMinimumSize(new Dimension(140, 40));
                btnSave.setMaximumSize(new Dimension(140, 40));
                // Save starts disabled, and nothing in this class enables it, so outside code must
                // call setEnabled on the button returned by getBtnSave.
                btnSave.setEnabled(false);
                buttonBar.add(btnSave);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack comes first so the dialog has its final size before setLocationRelativeTo centres
        // it on the owner.
        pack();
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    /**
     * These getters return the live components, so outside code can attach listeners, read the
     * field values and change visibility after construction.
     */
    public JPanel getDialogPane() {
        return dialogPane;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public JPanel getPanel1() {
        return panel1;
    }

    public JLabel getLblTitle() {
        return lblTitle;
    }

    public JPanel getVSpacer1() {
        return vSpacer1;
    }

    public JPanel getPanel2() {
        return panel2;
    }

    public JLabel getLabel2() {
        return label2;
    }

    public JPanel getHSpacer2() {
        return hSpacer2;
    }

    public JTextField getTfName() {
        return tfName;
    }

    public JPanel getVSpacer2() {
        return vSpacer2;
    }

    public JPanel getPanel3() {
        return panel3;
    }

    public JLabel getLabel3() {
        return label3;
    }

    public JPanel getHSpacer3() {
        return hSpacer3;
    }

    public JPasswordField getTfPassword() {
        return tfPassword;
    }

    public JPanel getVSpacer4() {
        return vSpacer4;
    }

    public JPanel getPanel4() {
        return panel4;
    }

    public JLabel getLabel4() {
        return label4;
    }

    public JPanel getHSpacer4() {
        return hSpacer4;
    }

    public JPasswordField getTfPassword2() {
        return tfPassword2;
    }

    public JPanel getVSpacer5() {
        return vSpacer5;
    }

    public JPanel getPnlBtnDelete() {
        return pnlBtnDelete;
    }

    public JButton getBtnDelete() {
        return btnDelete;
    }

    public JPanel getVSpacer3() {
        return vSpacer3;
    }

    public JPanel getButtonBar() {
        return buttonBar;
    }

    public JButton getBtnCancel() {
        return btnCancel;
    }

    public JPanel getHSpacer1() {
        return hSpacer1;
    }

    public JBlueButton getBtnSave() {
        return btnSave;
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel panel1;
    private JLabel lblTitle;
    private JPanel vSpacer1;
    private JPanel panel2;
    private JLabel label2;
    private JPanel hSpacer2;
    private JTextField tfName;
    private JPanel vSpacer2;
    private JPanel panel3;
    private JLabel label3;
    private JPanel hSpacer3;
    private JPasswordField tfPassword;
    private JPanel vSpacer4;
    private JPanel panel4;
    private JLabel label4;
    private JPanel hSpacer4;
    private JPasswordField tfPassword2;
    private JPanel vSpacer5;
    private JPanel pnlBtnDelete;
    /**
     * This field is assigned in createUIComponents rather than in the generated block, because of
     * its custom paintComponent.
     */
    private JButton btnDelete;
    private JPanel vSpacer3;
    private JPanel buttonBar;
    private JButton btnCancel;
    private JPanel hSpacer1;
    private JBlueButton btnSave;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
