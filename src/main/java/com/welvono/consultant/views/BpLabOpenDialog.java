/*
 * Builds a small titled dialog with one information label and two action buttons in a single
 * column, placed between two empty fillers. The constructor only calls initComponents, which
 * creates the components, nests them and packs the window. The label gets no text and the buttons
 * get no listeners here; callers reach them through the getters.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class BpLabOpenDialog extends CustomDialog {
    public BpLabOpenDialog(java.awt.Window owner) {
        super(owner);
        initComponents();
    }

    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        hSpacer1 = new JPanel(null);
        panel1 = new JPanel();
        lblPatientInfo = new JLabel();
        btnViewWithAnalysis = new JButton();
        btnSendProtocol = new JButton();
        hSpacer2 = new JPanel(null);

        //======== this ========
        setTitle("\u0410\u0440\u0442\u0435\u0440\u0438\u0430\u043b\u044c\u043d\u043e\u0435 \u0434\u0430\u0432\u043b\u0435\u043d\u0438\u0435");
        var contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // Horizontal box of hSpacer1, panel1 and hSpacer2. The spacers are null-layout,
                // non-opaque panels that draw nothing and flank panel1 on both sides.
                contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

                //---- hSpacer1 ----
                hSpacer1.setOpaque(false);
                contentPanel.add(hSpacer1);

                //======== panel1 ========
                {
                    // GridLayout ignores the minimum and maximum sizes set below and makes all
                    // three cells equal. Its preferred size comes from the largest cell: 250 wide
                    // and 3 x 40 + 2 x 10 gap = 140 high, so the label row is as tall as a button.
                    panel1.setLayout(new GridLayout(3, 1, 0, 10));

                    //---- lblPatientInfo ----
                    lblPatientInfo.setHorizontalAlignment(SwingConstants.CENTER);
                    panel1.add(lblPatientInfo);

                    //---- btnViewWithAnalysis ----
                    btnViewWithAnalysis.setText("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u0438 \u0430\u043d\u0430\u043b\u0438\u0437 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f");
                    btnViewWithAnalysis.setMinimumSize(new Dimension(250, 40));
                    btnViewWithAnalysis.setMaximumSize(new Dimension(250, 40));
                    btnViewWithAnalysis.setPreferredSize(new Dimension(250, 40));
                    panel1.add(btnViewWithAnalysis);

                    //---- btnSendProtocol ----
                    btnSendProtocol.setText("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b");
                    btnSendProtocol.setMinimumSize(new Dimension(250, 40));
                    btnSendProtocol.setMaximumSize(new Dimension(250, 40));
                    btnSendProtocol.setPreferredSize(new Dimension(250, 40));
                    panel1.add(btnSendProtocol);
                }
                contentPanel.add(panel1);

                //---- hSpacer2 ----
                hSpacer2.setOpaque(false);
                contentPanel.add(hSpacer2);
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack() runs before setLocationRelativeTo so the size is final when the dialog is centred
        // on its owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * These getters return the live components, so callers can fill lblPatientInfo and attach
     * actions to both buttons.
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

    public JButton getBtnSendProtocol() {
        return btnSendProtocol;
    }

    public JPanel getHSpacer2() {
        return hSpacer2;
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel hSpacer1;
    private JPanel panel1;
    private JLabel lblPatientInfo;
    private JButton btnViewWithAnalysis;
    private JButton btnSendProtocol;
    private JPanel hSpacer2;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
