/*
 * Builds a small always-on-top dialog that shows, in one left-aligned row, a status icon with a
 * caption and two figures, each with a caption above its value. The constructor builds the layout
 * in initComponents and then calls customModify, which loads an SVG resource from the class path
 * into the icon label. That order is required because customModify uses lblConnectionIcon, which
 * initComponents creates. Unlike the other dialogs here it extends JDialog directly. Only
 * lblConnectionIcon, label1 and label2 are exposed through getters.
 */
package com.welvono.consultant.views;

import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class CollapsedView extends JDialog {
    public CollapsedView(Window owner) {
        super(owner);
        initComponents();
        customModify();
    }

    private void customModify() {
        URI markerUri = null;
        try {
            // The path is resolved through the class loader, so it is relative to the class-path
            // root. If the resource is absent, getResource returns null and requireNonNull throws
            // NullPointerException, which the catch below does not handle, so the constructor
            // fails.
            markerUri = Objects.requireNonNull(getClass().getClassLoader().getResource("connection/green.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        SVGIcon markerIconGreen = new SVGIcon();
        markerIconGreen.setSvgURI(markerUri);
        markerIconGreen.setAntiAlias(true);
        // Each call creates its own SVGUniverse for this icon rather than sharing one, and the
        // icon is put on the label only after all four settings are applied.
        markerIconGreen.setSvgUniverse(new SVGUniverse());

        lblConnectionIcon.setIcon(markerIconGreen);
    }

    private void initComponents() {
        panel1 = new JPanel();
        lblConnectionIcon = new JLabel();
        label1 = new JLabel();
        panel2 = new JPanel();
        label2 = new JLabel();
        label3 = new JLabel();
        panel3 = new JPanel();
        label4 = new JLabel();
        label5 = new JLabel();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Keeps the dialog above other windows; closing it disposes the window rather than just
        // hiding it.
        setAlwaysOnTop(true);
        var contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== panel1 ========
        {
            panel1.setBorder(new EmptyBorder(16, 16, 16, 16));
            // A left FlowLayout with zero gaps puts the icon, label1, panel2 and panel3 in a
            // single row. The only spacing comes from borders: 8 pixels before label1 and 20 on
            // each side of panel2.
            panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

            //---- lblConnectionIcon ----
            lblConnectionIcon.setPreferredSize(new Dimension(10, 10));
            panel1.add(lblConnectionIcon);

            //---- label1 ----
            label1.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d");
            label1.setBorder(new EmptyBorder(0, 8, 0, 0));
            label1.setFont(new Font("Roboto", Font.PLAIN, 12));
            panel1.add(label1);

            //======== panel2 ========
            {
                panel2.setBorder(new EmptyBorder(0, 20, 0, 20));
                // BorderLayout puts the caption label3 in NORTH above the value label2 in CENTER,
                // and the 10-pixel top border on label2 separates the two.
                panel2.setLayout(new BorderLayout());

                //---- label2 ----
                label2.setText("5");
                label2.setBorder(new EmptyBorder(10, 0, 0, 0));
                label2.setFont(new Font("Roboto", Font.PLAIN, 18));
                label2.setHorizontalAlignment(SwingConstants.CENTER);
                label2.setForeground(new Color(252, 55, 55));
                panel2.add(label2, BorderLayout.CENTER);

                //---- label3 ----
                label3.setText("<html><div style='text-align: center;'>\u043d\u043e\u0432\u044b\u0445<br>\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439</div></html>");
                label3.setBorder(BorderFactory.createEmptyBorder());
                label3.setFont(new Font("Roboto", Font.PLAIN, 12));
                label3.setHorizontalAlignment(SwingConstants.CENTER);
                label3.setForeground(new Color(252, 55, 55));
                panel2.add(label3, BorderLayout.NORTH);
            }
            panel1.add(panel2);

            //======== panel3 ========
            {
                panel3.setBorder(BorderFactory.createEmptyBorder());
                // panel3 uses the same caption-over-value layout as panel2, but without side
                // borders or the red colour. label4 has no getter.
                panel3.setLayout(new BorderLayout());

                //---- label4 ----
                label4.setText("05:00");
                label4.setBorder(new EmptyBorder(10, 0, 0, 0));
                label4.setFont(new Font("Roboto", Font.PLAIN, 18));
                label4.setHorizontalAlignment(SwingConstants.CENTER);
                panel3.add(label4, BorderLayout.CENTER);

                //---- label5 ----
                label5.setText("<html><div style='text-align: center;'>\u043e\u0431\u0440\u0430\u0449\u0435\u043d\u0438\u0435 \u043a<br>\u0441\u0435\u0440\u0432\u0435\u0440\u0443 \u0447\u0435\u0440\u0435\u0437</div></html>");
                label5.setBorder(BorderFactory.createEmptyBorder());
                label5.setFont(new Font("Roboto", Font.PLAIN, 12));
                label5.setHorizontalAlignment(SwingConstants.CENTER);
                panel3.add(label5, BorderLayout.NORTH);
            }
            panel1.add(panel3);
        }
        contentPane.add(panel1, BorderLayout.CENTER);
        // pack() runs first so setLocationRelativeTo centres the final size over the owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Returns the label holding the SVG icon set in customModify; setting a different icon on it
     * changes the marker shown before label1.
     */
    public JLabel getLblConnectionIcon() {
        return lblConnectionIcon;
    }

    /** The connection state text. */
    public JLabel getLabel1() {
        return label1;
    }

    /** The number of new calls. */
    public JLabel getLabel2() {
        return label2;
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel panel1;
    private JLabel lblConnectionIcon;
    private JLabel label1;
    private JPanel panel2;
    private JLabel label2;
    private JLabel label3;
    private JPanel panel3;
    private JLabel label4;
    private JLabel label5;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
