/*
 * Builds a sign-in window from a single vertical box. From top to bottom it holds a title, a login
 * row, a password row, two empty thin rows, a stretchable gap and a right-aligned pair of buttons.
 * The constructor runs initComponents, which creates, sizes, adds and packs every component, and
 * then customModify, which sets the window title. No listeners are attached here; the entered
 * login and password and both buttons are reached through getters that return the live components.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Окно входа
 */
public class LogView extends CustomFrame {
    private JPanel    pnlConnection;
    private JPanel    panel7;
    private JLabel    lblTitle;
    private JPanel    vSpacer5;
    private JPanel    panel8;
    private JLabel    label7;
    private JTextField     tfLogin;
    private JPanel    pnlPassword;
    private JLabel    label9;
    private JPasswordField tfPassword;
    private JPanel    vSpacer7;
    private JPanel    panel2;
    private JPanel    panel1;
    private JPanel    vSpacer2;
    private JPanel    panel4;
    private JBlueButton btnEnter;
    private JPanel    hSpacer2;
    private JButton btnCancel;

    public LogView() {
        initComponents();
        customModify();
    }

    /**
     * This runs after initComponents, which sets no title for this frame, so the title set here is
     * the one the window ends with.
     */
    private void customModify() {
        setTitle("Консультант");
    }

    private void initComponents() {
        pnlConnection = new JPanel();
        panel7 = new JPanel();
        lblTitle = new JLabel();
        vSpacer5 = new JPanel(null);
        panel8 = new JPanel();
        label7 = new JLabel();
        tfLogin = new JTextField();
        pnlPassword = new JPanel();
        label9 = new JLabel();
        tfPassword = new JPasswordField();
        vSpacer7 = new JPanel(null);
        panel2 = new JPanel();
        panel1 = new JPanel();
        vSpacer2 = new JPanel(null);
        panel4 = new JPanel();
        btnEnter = new JBlueButton();
        hSpacer2 = new JPanel(null);
        btnCancel = new JButton();

        //======== this ========
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== pnlConnection ========
        {
            // A preferred size of 500x340 minus the 75 px side borders and the 50 px top and
            // bottom borders leaves 350x240 for the rows. That width matches the 350 px preferred
            // width of the login and password rows.
            pnlConnection.setBorder(new EmptyBorder(50, 75, 50, 75));
            pnlConnection.setPreferredSize(new Dimension(500, 340));
            pnlConnection.setMinimumSize(new Dimension(500, 340));
            // The vertical box stacks the children in the order of the add calls below.
            pnlConnection.setLayout(new BoxLayout(pnlConnection, BoxLayout.Y_AXIS));

            //======== panel7 ========
            {
                // The height is capped at 17 px so the title row never grows when the window gets
                // taller.
                panel7.setMaximumSize(new Dimension(32767, 17));
                panel7.setOpaque(false);
                panel7.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- lblTitle ----
                lblTitle.setText("\u0412\u0445\u043e\u0434");
                lblTitle.setMaximumSize(new Dimension(32, 17));
                lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
                panel7.add(lblTitle);
            }
            pnlConnection.add(panel7);

            //---- vSpacer5 ----
            vSpacer5.setMaximumSize(new Dimension(32767, 24));
            vSpacer5.setPreferredSize(new Dimension(12, 26));
            pnlConnection.add(vSpacer5);

            //======== panel8 ========
            {
                // With equal minimum and maximum heights of 40 px but unlimited width, BoxLayout
                // stretches this row horizontally only.
                panel8.setMinimumSize(new Dimension(350, 40));
                panel8.setMaximumSize(new Dimension(2147483647, 40));
                panel8.setPreferredSize(new Dimension(350, 40));
                panel8.setOpaque(false);
                panel8.setLayout(new BorderLayout());

                //---- label7 ----
                label7.setText("\u041b\u043e\u0433\u0438\u043d");
                label7.setMaximumSize(new Dimension(50, 17));
                label7.setHorizontalAlignment(SwingConstants.RIGHT);
                // In BorderLayout WEST the preferred width decides, so the label takes 56 px, the
                // same as the password label, and both text fields start at the same x. The 6 px
                // right border is the gap before the field.
                label7.setPreferredSize(new Dimension(56, 17));
                label7.setBorder(new EmptyBorder(0, 0, 0, 6));
                panel8.add(label7, BorderLayout.WEST);
                // As CENTER, the field gets all the remaining width, so it grows with the window.
                panel8.add(tfLogin, BorderLayout.CENTER);
            }
            pnlConnection.add(panel8);

            //======== pnlPassword ========
            {
                // The row is 50 px rather than 40 because vSpacer7 takes 10 px at NORTH. That
                // leaves 40 px for the field, the same height as the login field.
                pnlPassword.setMinimumSize(new Dimension(350, 50));
                pnlPassword.setMaximumSize(new Dimension(2147483647, 50));
                pnlPassword.setPreferredSize(new Dimension(350, 50));
                pnlPassword.setOpaque(false);
                pnlPassword.setLayout(new BorderLayout());

                //---- label9 ----
                label9.setText("\u041f\u0430\u0440\u043e\u043b\u044c");
                label9.setMaximumSize(new Dimension(56, 17));
                label9.setHorizontalAlignment(SwingConstants.RIGHT);
                label9.setPreferredSize(new Dimension(56, 17));
                label9.setBorder(new EmptyBorder(0, 0, 0, 6));
                pnlPassword.add(label9, BorderLayout.WEST);

                //---- tfPassword ----
                tfPassword.setPreferredSize(new Dimension(300, 40));
                tfPassword.setMinimumSize(new Dimension(300, 40));
                tfPassword.setMaximumSize(new Dimension(300, 40));
                pnlPassword.add(tfPassword, BorderLayout.CENTER);

                //---- vSpacer7 ----
                vSpacer7.setMaximumSize(new Dimension(32767, 10));
                vSpacer7.setPreferredSize(new Dimension(12, 10));
                pnlPassword.add(vSpacer7, BorderLayout.NORTH);
            }
            pnlConnection.add(pnlPassword);

            //======== panel2 ========
            {
                // This panel is empty, and its height is capped at 14 px, so the row it occupies
                // stays thin whatever the window height; panel1 below is configured the same way.
                panel2.setMaximumSize(new Dimension(32767, 14));
                panel2.setOpaque(false);
                panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            }
            pnlConnection.add(panel2);

            //======== panel1 ========
            {
                panel1.setMaximumSize(new Dimension(32767, 14));
                panel1.setOpaque(false);
                panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            }
            pnlConnection.add(panel1);

            //---- vSpacer2 ----
            vSpacer2.setOpaque(false);
            pnlConnection.add(vSpacer2);

            //======== panel4 ========
            {
                // FlowLayout RIGHT with zero gaps packs 140 + 20 + 140 = 300 px of button, spacer
                // and button against the right edge. That total matches the panel's preferred
                // width of 300.
                panel4.setMaximumSize(new Dimension(32767, 40));
                panel4.setBorder(new EmptyBorder(0, 0, 40, 0));
                panel4.setMinimumSize(new Dimension(290, 40));
                panel4.setPreferredSize(new Dimension(300, 40));
                panel4.setOpaque(false);
                panel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                //---- btnEnter ----
                btnEnter.setText("\u0412\u043e\u0439\u0442\u0438");
                btnEnter.setMaximumSize(new Dimension(140, 40));
                btnEnter.setPreferredSize(new Dimension(140, 40));
                // If no font named Roboto is installed, AWT substitutes its default Dialog font
                // for this name.
                btnEnter.setFont(new Font("Roboto", Font.PLAIN, 14));
                btnEnter.setForeground(Color.white);
                btnEnter.setBackground(new Color(96, 124, 169));
                btnEnter.setMinimumSize(new Dimension(140, 40));
                panel4.add(btnEnter);

                //---- hSpacer2 ----
                hSpacer2.setPreferredSize(new Dimension(20, 10));
                hSpacer2.setMaximumSize(new Dimension(20, 32767));
                hSpacer2.setMinimumSize(new Dimension(20, 12));
                panel4.add(hSpacer2);

                //---- btnCancel ----
                btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
                btnCancel.setPreferredSize(new Dimension(140, 40));
                btnCancel.setMaximumSize(new Dimension(140, 40));
                btnCancel.setMinimumSize(new Dimension(140, 40));
                panel4.add(btnCancel);
            }
            pnlConnection.add(panel4);
        }
        contentPane.add(pnlConnection, BorderLayout.CENTER);
        // pack() follows all the add calls so that the window takes the 500x340 preferred size
        // plus the frame insets. Only then can setLocationRelativeTo centre it, on the screen when
        // getOwner() returns null.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Each getter returns the field itself; reading the login and password and handling the
     * buttons happen on these live components.
     */
    public JPanel getPnlConnection() {
        return pnlConnection;
    }

    public JPanel getPanel7() {
        return panel7;
    }

    public JLabel getLblTitle() {
        return lblTitle;
    }

    public JPanel getVSpacer5() {
        return vSpacer5;
    }

    public JPanel getPanel8() {
        return panel8;
    }

    public JLabel getLabel7() {
        return label7;
    }

    public JTextField getTfLogin() {
        return tfLogin;
    }

    public JPanel getPnlPassword() {
        return pnlPassword;
    }

    public JLabel getLabel9() {
        return label9;
    }

    public JPasswordField getTfPassword() {
        return tfPassword;
    }

    public JPanel getVSpacer7() {
        return vSpacer7;
    }

    public JPanel getPanel2() {
        return panel2;
    }

    public JPanel getPanel1() {
        return panel1;
    }

    public JPanel getVSpacer2() {
        return vSpacer2;
    }

    public JPanel getPanel4() {
        return panel4;
    }

    public JBlueButton getBtnEnter() {
        return btnEnter;
    }

    public JPanel getHSpacer2() {
        return hSpacer2;
    }

    public JButton getBtnCancel() {
        return btnCancel;
    }
}
