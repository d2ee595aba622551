/*
 * Builds a window with a heading label above a scrollable, initially empty vertical panel, and a
 * bottom row of two buttons. initComponents assembles the layout, then packs and centers the
 * window. The constructor then sets the title and restyles the vertical scroll bar. No entries or
 * button actions are added here, so code holding the view fills getPnlSelectServer and attaches
 * listeners through the getters.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;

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
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ServersView extends CustomFrame {
    public ServersView() {
        initComponents();
        setTitle("Серверы");
        // Must follow initComponents, because scrollPane1 is created there; the replacement UI
        // colors the vertical bar from the archive palette's background entry and
        // StyleAndPalette's blue value.
        scrollPane1.getVerticalScrollBar().setUI(new CustomFlatScrollBarUI(StyleAndPalette.archivePalette.get("background"), StyleAndPalette.blue637FAD));
    }

    private void initComponents() {
        pnlServers = new JPanel();
        panel5 = new JPanel();
        lblServers = new JLabel();
        scrollPane1 = new JScrollPane();
        pnlSelectServer = new JPanel();
        panel4 = new JPanel();
        btnConnect = new JBlueButton();
        hSpacer2 = new JPanel(null);
        btnCancel = new JButton();

        //======== this ========
        Container contentPane = getContentPane();
        // BorderLayout gives pnlServers all the space the south button row does not take, so extra
        // window height goes to the scrollable list.
        contentPane.setLayout(new BorderLayout());

        //======== pnlServers ========
        {
            // Insets of 80 on each side leave 600 - 160 = 440 pixels of preferred width for the
            // heading and list; the 36-pixel top inset keeps the heading off the window edge.
            pnlServers.setBorder(new EmptyBorder(36, 80, 0, 80));
            pnlServers.setPreferredSize(new Dimension(600, 400));
            pnlServers.setMaximumSize(new Dimension(32967, 400));
            pnlServers.setMinimumSize(new Dimension(600, 300));
            pnlServers.setLayout(new BoxLayout(pnlServers, BoxLayout.Y_AXIS));

            //======== panel5 ========
            {
                // Capping this row at 17 pixels high makes the vertical BoxLayout pass extra
                // height to the scroll pane instead of the heading row.
                panel5.setMaximumSize(new Dimension(32767, 17));
                panel5.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- lblServers ----
                lblServers.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0430\u043c");
                lblServers.setHorizontalAlignment(SwingConstants.CENTER);
                panel5.add(lblServers);
            }
            pnlServers.add(panel5);

            //======== scrollPane1 ========
            {
                // This empty border replaces the scroll pane's default outline and leaves a
                // 22-pixel gap between the heading and the list.
                scrollPane1.setBorder(new EmptyBorder(22, 0, 0, 0));

                //======== pnlSelectServer ========
                {
                    // Left empty; entries added later stack top to bottom, and the scroll pane
                    // starts scrolling once they outgrow its viewport.
                    pnlSelectServer.setLayout(new BoxLayout(pnlSelectServer, BoxLayout.Y_AXIS));
                }
                scrollPane1.setViewportView(pnlSelectServer);
            }
            pnlServers.add(scrollPane1);
        }
        contentPane.add(pnlServers, BorderLayout.CENTER);

        //======== panel4 ========
        {
            panel4.setMaximumSize(new Dimension(32767, 90));
            panel4.setBorder(new EmptyBorder(20, 0, 40, 0));
            panel4.setMinimumSize(new Dimension(290, 90));
            panel4.setPreferredSize(new Dimension(300, 90));
            // With zero gaps, the row holds 140 + 20 + 140 = 300 pixels, matching its preferred
            // width, so the buttons sit centered with hSpacer2 as their only separation.
            panel4.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

            //---- btnConnect ----
            btnConnect.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f");
            btnConnect.setMaximumSize(new Dimension(140, 40));
            btnConnect.setPreferredSize(new Dimension(140, 40));
            btnConnect.setFont(new Font("Roboto", Font.PLAIN, 14));
            btnConnect.setForeground(Color.white);
            btnConnect.setBackground(new Color(0x607ca9));
            btnConnect.setMinimumSize(new Dimension(140, 40));
            panel4.add(btnConnect);

            //---- hSpacer2 ----
            hSpacer2.setPreferredSize(new Dimension(20, 10));
            hSpacer2.setMaximumSize(new Dimension(20, 32767));
            panel4.add(hSpacer2);

            //---- btnCancel ----
            btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
            // Unlike btnConnect, this plain JButton gets no font or colors here, so it keeps its
            // class and look-and-feel defaults.
            btnCancel.setPreferredSize(new Dimension(140, 40));
            btnCancel.setMaximumSize(new Dimension(140, 40));
            btnCancel.setMinimumSize(new Dimension(140, 40));
            panel4.add(btnCancel);
        }
        contentPane.add(panel4, BorderLayout.SOUTH);
        // Packing first gives the window its final size, which setLocationRelativeTo needs to
        // center it on the owner, or on the screen when there is none.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Accessors return the live components from the fields, which is how outside code fills the
     * server list and attaches button listeners.
     */
    public JPanel getPnlServers() {
        return pnlServers;
    }

    public JPanel getPanel5() {
        return panel5;
    }

    public JLabel getLblServers() {
        return lblServers;
    }

    public JScrollPane getScrollPane1() {
        return scrollPane1;
    }

    public JPanel getPnlSelectServer() {
        return pnlSelectServer;
    }

    public JPanel getPanel4() {
        return panel4;
    }

    public JBlueButton getBtnConnect() {
        return btnConnect;
    }

    public JPanel getHSpacer2() {
        return hSpacer2;
    }

    public JButton getBtnCancel() {
        return btnCancel;
    }

    private JPanel pnlServers;
    private JPanel panel5;
    private JLabel lblServers;
    private JScrollPane scrollPane1;
    private JPanel pnlSelectServer;
    private JPanel panel4;
    private JBlueButton btnConnect;
    private JPanel hSpacer2;
    private JButton btnCancel;
}
