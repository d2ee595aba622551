/*
 * Builds a dialog that holds a checkbox, a table with six named columns and no rows, a legend of
 * three SVG markers with captions, and one button. The constructor first builds and lays out the
 * widget tree in initComponents, then customModify loads an SVG icon from the classpath into each
 * of the three marker labels. No listeners or table rows are added here, so the table content and
 * the button's behaviour must come from elsewhere.
 */
package com.welvono.consultant.views;

import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class ConsultantsView extends JDialog {

    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel panel1;
    private JCheckBox checkBox1;
    private JScrollPane scrollPane1;
    private JTable table1;
    private JPanel panel2;
    /**
     * The three marker labels lblGreen, lblYellow and lblRed start without icons and get them only
     * in customModify. In panel2 each marker sits just left of the caption label added after it.
     */
    private JLabel lblGreen;
    private JLabel label2;
    private JLabel lblYellow;
    private JLabel label4;
    private JLabel lblRed;
    private JLabel label6;
    private JPanel buttonBar;
    private JButton okButton;

    /**
     * The order matters: customModify sets icons on labels that initComponents creates, so
     * swapping the calls would leave those fields null when customModify reads them.
     */
    public ConsultantsView() {
        initComponents();
        customModify();
    }

    /**
     * Repeats the same four steps for each marker: resolve a classpath resource to a URI, create
     * an SVGIcon from it, turn on anti-aliasing, and put the icon on its label.
     */
    private void customModify() {
        /** Маркер "В сети" */
        URI markerUri = null;
        try {
            // getResource returns null when the file is not on the classpath. requireNonNull then
            // throws NullPointerException, which this catch does not cover, so construction of the
            // dialog fails. Only URISyntaxException is caught, and it is just printed.
            markerUri = Objects.requireNonNull(getClass().getClassLoader().getResource("connection/green.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        SVGIcon markerIconGreen = new SVGIcon();
        markerIconGreen.setSvgURI(markerUri);
        markerIconGreen.setAntiAlias(true);
        // Each icon gets its own new SVGUniverse rather than sharing one instance across the three
        // markers.
        markerIconGreen.setSvgUniverse(new SVGUniverse());
        lblGreen.setIcon(markerIconGreen);

        /** Маркер "Готов" */
        try {
            markerUri = Objects.requireNonNull(getClass().getClassLoader().getResource("connection/yellow.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        SVGIcon markerIconYellow = new SVGIcon();
        markerIconYellow.setSvgURI(markerUri);
        markerIconYellow.setAntiAlias(true);
        markerIconYellow.setSvgUniverse(new SVGUniverse());
        lblYellow.setIcon(markerIconYellow);

        /** Маркер "Отключен" */
        try {
            markerUri = Objects.requireNonNull(getClass().getClassLoader().getResource("connection/red.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        SVGIcon markerIconRed = new SVGIcon();
        markerIconRed.setSvgURI(markerUri);
        markerIconRed.setAntiAlias(true);
        markerIconRed.setSvgUniverse(new SVGUniverse());
        lblRed.setIcon(markerIconRed);
    }

    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        panel1 = new JPanel();
        checkBox1 = new JCheckBox();
        scrollPane1 = new JScrollPane();
        table1 = new JTable();
        panel2 = new JPanel();
        lblGreen = new JLabel();
        label2 = new JLabel();
        lblYellow = new JLabel();
        label4 = new JLabel();
        lblRed = new JLabel();
        label6 = new JLabel();
        buttonBar = new JPanel();
        okButton = new JButton();

        setTitle("\u042d\u043a\u0441\u043f\u0435\u0440\u0442\u044b");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            // EmptyBorder takes top, left, bottom and right, so this leaves 30 px above and below
            // the content and 50 px on each side.
            dialogPane.setBorder(new EmptyBorder(30, 50, 30, 50));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new BorderLayout());

                //======== panel1 ========
                {
                    // A left-aligned FlowLayout with zero gaps keeps the checkbox flush left. The
                    // space beneath it comes only from its 15 px bottom border.
                    panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- checkBox1 ----
                    checkBox1.setText("\u041f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0442\u044c \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043d\u044b\u0445");
                    checkBox1.setFont(new Font("Roboto", Font.PLAIN, 14));
                    checkBox1.setBorder(new EmptyBorder(0, 0, 15, 0));
                    panel1.add(checkBox1);
                }
                contentPanel.add(panel1, BorderLayout.NORTH);

                //======== scrollPane1 ========
                {

                    //---- table1 ----
                    table1.setFont(new Font("Roboto", Font.PLAIN, 12));
                    // The model starts with zero rows. Its column count comes from the length of
                    // the header array, six here, so rows added later through the model need six
                    // values to fill every column.
                    table1.setModel(new DefaultTableModel(
                            new Object[][]{
                            },
                            new String[]{
                                    "\u0424\u0418\u041e", "\u0422\u0435\u043b\u0435\u0444\u043e\u043d", "\u0423\u0447\u0430\u0441\u0442\u043e\u043a", "\u041e\u0447\u0435\u0440\u0435\u0434\u044c", "\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043e", "\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435"
                            }
                    ));
                    scrollPane1.setViewportView(table1);
                }
                contentPanel.add(scrollPane1, BorderLayout.CENTER);

                //======== panel2 ========
                {
                    // Insets are 10 px on top, 25 px on the left and 50 px on the bottom, which
                    // indents the legend and leaves space below it.
                    panel2.setBorder(new EmptyBorder(10, 25, 50, 0));
                    panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- lblGreen ----
                    lblGreen.setPreferredSize(new Dimension(10, 10));
                    panel2.add(lblGreen);

                    //---- label2 ----
                    label2.setText("\u0412 \u0441\u0435\u0442\u0438");
                    label2.setFont(new Font("Roboto", Font.PLAIN, 11));
                    // The left inset of 10 px separates the caption from its marker. The right
                    // inset of 24 px separates it from the next marker. The other two captions
                    // repeat these values.
                    label2.setBorder(new EmptyBorder(0, 10, 0, 24));
                    label2.setForeground(new Color(102, 102, 102));
                    panel2.add(label2);

                    //---- lblYellow ----
                    lblYellow.setPreferredSize(new Dimension(10, 10));
                    panel2.add(lblYellow);

                    //---- label4 ----
                    label4.setText("\u0413\u043e\u0442\u043e\u0432");
                    label4.setFont(new Font("Roboto", Font.PLAIN, 11));
                    label4.setBorder(new EmptyBorder(0, 10, 0, 24));
                    label4.setForeground(new Color(102, 102, 102));
                    panel2.add(label4);

                    //---- lblRed ----
                    lblRed.setPreferredSize(new Dimension(10, 10));
                    panel2.add(lblRed);

                    //---- label6 ----
                    label6.setText("\u041e\u0442\u043a\u043b\u044e\u0447\u0435\u043d");
                    label6.setFont(new Font("Roboto", Font.PLAIN, 11));
                    label6.setBorder(new EmptyBorder(0, 10, 0, 24));
                    label6.setForeground(new Color(102, 102, 102));
                    panel2.add(label6);
                }
                contentPanel.add(panel2, BorderLayout.SOUTH);
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(BorderFactory.createEmptyBorder());
                // A right-aligned FlowLayout puts the single button at the bottom-right corner of
                // the dialog pane.
                buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT));

                //---- okButton ----
                okButton.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
                okButton.setFont(new Font("Roboto", Font.PLAIN, 14));
                // A fixed preferred size of 140 by 40 px keeps the button the same size regardless
                // of its text length.
                okButton.setPreferredSize(new Dimension(140, 40));
                buttonBar.add(okButton);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack must run before setLocationRelativeTo, because positioning relies on the dialog's
        // size, and that size is only computed from the preferred sizes set above when pack runs.
        pack();
        setLocationRelativeTo(getOwner());
    }

}
