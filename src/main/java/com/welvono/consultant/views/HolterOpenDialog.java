/*
 * Builds a dialog owned by the given window that shows a centred label above five equally sized
 * buttons in a single column, with transparent filler panels on either side. The constructor
 * passes the owner to the superclass before initComponents runs. That order is needed because the
 * final setLocationRelativeTo(getOwner()) centres the packed dialog over that owner. The label
 * gets no text and the buttons no listeners here; the getters hand out the live components for
 * that.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Класс окна окна Открыть исследование (для раздела Консультации)
 */
public class HolterOpenDialog extends CustomDialog {
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel hSpacer1;
    private JPanel panel1;
    private JLabel lblPatientInfo;
    private JButton btnViewWithAnalysis;
    private JButton btnViewWithoutAnalysis;
    private JButton btnSendProtocol;
    private JButton btnSendStudyAndProtocol;
    private JButton btnResetRestEcg;
    private JPanel hSpacer2;

    public HolterOpenDialog(Window owner) {
        super(owner);
        initComponents();
    }

    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        // JPanel(null) creates a panel with no layout manager. Such a panel reports a zero
        // preferred size and a Short.MAX_VALUE maximum size, so in the horizontal box it needs no
        // space of its own but can take a share of any extra width.
        hSpacer1 = new JPanel(null);
        panel1 = new JPanel();
        lblPatientInfo = new JLabel();
        btnViewWithAnalysis = new JButton();
        btnViewWithoutAnalysis = new JButton();
        btnSendProtocol = new JButton();
        btnSendStudyAndProtocol = new JButton();
        btnResetRestEcg = new JButton();
        hSpacer2 = new JPanel(null);

        //======== this ========
        setTitle("\u0425\u043e\u043b\u0442\u0435\u0440");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            // This border leaves 25 px above, 30 px below and 20 px on each side of the content.
            dialogPane.setBorder(new EmptyBorder(25, 20, 30, 20));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // The horizontal box lays out spacer, button column and spacer from left to right,
                // in add order.
                contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

                //---- hSpacer1 ----
                hSpacer1.setOpaque(false);
                contentPanel.add(hSpacer1);

                //======== panel1 ========
                {
                    // With 6 rows and 0 columns, GridLayout derives the column count from the
                    // component count, so the six children form 1 column. Every cell takes the
                    // largest preferred size among the children, with 10 px between rows. With the
                    // label empty, that is 400x40 from the buttons, giving a preferred panel size
                    // of 400 by 6*40 + 5*10 = 290 px.
                    panel1.setLayout(new GridLayout(6, 0, 0, 10));

                    //---- lblPatientInfo ----
                    lblPatientInfo.setHorizontalAlignment(SwingConstants.CENTER);
                    panel1.add(lblPatientInfo);

                    //---- btnViewWithAnalysis ----
                    btnViewWithAnalysis.setText("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u0438 \u0430\u043d\u0430\u043b\u0438\u0437 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f");
                    // Under GridLayout, the preferred 400x40 of the buttons sets the common cell
                    // size for every row. The grid then sizes each button to its cell whatever the
                    // button's own minimum and maximum.
                    btnViewWithAnalysis.setMinimumSize(new Dimension(195, 40));
                    btnViewWithAnalysis.setMaximumSize(new Dimension(400, 40));
                    btnViewWithAnalysis.setPreferredSize(new Dimension(400, 40));
                    panel1.add(btnViewWithAnalysis);

                    //---- btnViewWithoutAnalysis ----
                    btnViewWithoutAnalysis.setText("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f \u0431\u0435\u0437 \u0430\u043d\u0430\u043b\u0438\u0437\u0430");
                    btnViewWithoutAnalysis.setMinimumSize(new Dimension(195, 40));
                    btnViewWithoutAnalysis.setMaximumSize(new Dimension(400, 40));
                    btnViewWithoutAnalysis.setPreferredSize(new Dimension(400, 40));
                    panel1.add(btnViewWithoutAnalysis);

                    //---- btnSendProtocol ----
                    btnSendProtocol.setText("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b");
                    btnSendProtocol.setMinimumSize(new Dimension(195, 40));
                    btnSendProtocol.setMaximumSize(new Dimension(400, 40));
                    btnSendProtocol.setPreferredSize(new Dimension(400, 40));
                    panel1.add(btnSendProtocol);

                    //---- btnSendStudyAndProtocol ----
                    btnSendStudyAndProtocol.setText("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f \u0438 \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b");
                    btnSendStudyAndProtocol.setMinimumSize(new Dimension(195, 40));
                    btnSendStudyAndProtocol.setMaximumSize(new Dimension(400, 40));
                    btnSendStudyAndProtocol.setPreferredSize(new Dimension(400, 40));
                    panel1.add(btnSendStudyAndProtocol);

                    //---- btnResetRestEcg ----
                    btnResetRestEcg.setText("\u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c \u043d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0439 \u0444\u0440\u0430\u0433\u043c\u0435\u043d\u0442 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f");
                    btnResetRestEcg.setMinimumSize(new Dimension(195, 40));
                    btnResetRestEcg.setMaximumSize(new Dimension(400, 40));
                    btnResetRestEcg.setPreferredSize(new Dimension(400, 40));
                    panel1.add(btnResetRestEcg);
                }
                // panel1 is added between the two spacers so that the button column sits between
                // the fillers.
                contentPanel.add(panel1);

                //---- hSpacer2 ----
                hSpacer2.setOpaque(false);
                contentPanel.add(hSpacer2);
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack() runs after all children are added so that the dialog takes their preferred sizes.
        // Centring follows because it needs that final size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Each getter returns the field itself, letting callers set the label text and attach button
     * listeners directly on this dialog's components.
     */
    public JPanel getDialogPane() {
        return dialogPane;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public JPanel getHSpacer1() {
        return hSpacer1;
    }

    public JPanel getPanel1() {
        return panel1;
    }

    public JLabel getLblPatientInfo() {
        return lblPatientInfo;
    }

    public JButton getBtnViewWithAnalysis() {
        return btnViewWithAnalysis;
    }

    public JButton getBtnViewWithoutAnalysis() {
        return btnViewWithoutAnalysis;
    }

    public JButton getBtnSendProtocol() {
        return btnSendProtocol;
    }

    public JButton getBtnSendStudyAndProtocol() {
        return btnSendStudyAndProtocol;
    }

    public JButton getBtnResetRestEcg() {
        return btnResetRestEcg;
    }

    public JPanel getHSpacer2() {
        return hSpacer2;
    }
}
