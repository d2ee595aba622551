/*
 * Builds a Swing settings dialog with a server combo box, a table of doctor rows with an add
 * button, three text fields and an OK button. The constructor calls initComponents, which first
 * runs createUIComponents to build the table with its model, renderers and listeners, and then
 * creates, nests and packs the remaining panels. Once built, the model listener resizes and
 * reveals the table's scroll pane as rows change, and the mouse listener forwards clicks to
 * JButton cell values. No action listeners are attached to the buttons, combo box or fields in
 * this class, so callers use the getters to fill, read and react to them.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Dialog whose widgets are all created in initComponents, styled in the constructor and exposed
 * unchanged through getters.
 */
public class EcpIntegrationSettings extends CustomDialog {
    private JPanel dialogPane;
    private JPanel panel1;
    private JPanel pnlLblServersCb;
    private JLabel label4;
    private JPanel pnlServersComboBox;
    /**
     * Raw JComboBox with no items added here; its contents come from whoever calls getCbServers.
     */
    private JComboBox cbServers;
    private JPanel vSpacer30;
    private JPanel pnlDoctors;
    private JPanel panel2;
    private JLabel label1;
    private JPanel vSpacer27;
    /**
     * Starts hidden with a 40-pixel preferred height and is shown and resized only by the table
     * model listener once rows exist.
     */
    private JScrollPane scrollEcpDoctors;
    /**
     * Created in createUIComponents rather than in the plain construction list, because its model,
     * renderers and listeners must be set up before the scroll pane wraps it.
     */
    private JTable tableEcpDoctors;
    private JPanel vSpacer28;
    private JPanel panel108;
    private JButton btnAddEcpDoctor;
    private JPanel vSpacer29;
    private JPanel panel4;
    private JLabel label5;
    private JLabel label2;
    private JLabel label3;
    private JPanel panel3;
    private JTextField tfIdLpu;
    private JPanel hSpacer5;
    private JTextField tfEcpXmlType;
    private JPanel hSpacer3;
    private JTextField tfEcpXmlId;
    private JPanel buttonBar;
    private JBlueButton btnOk;

    /**
     * Construction must finish initComponents before the styling below, since every label, the
     * scroll pane and the table are null until then.
     */
    public EcpIntegrationSettings(Window owner) {
        super(owner);
        initComponents();
        setTitle("Интеграция с ЕЦП");
        label1.setFont(StyleAndPalette.robotoMedium);
        label2.setForeground(StyleAndPalette.white666666);
        label2.setFont(StyleAndPalette.robotoPlane);
        label3.setForeground(StyleAndPalette.white666666);
        label3.setFont(StyleAndPalette.robotoPlane);
        label5.setForeground(StyleAndPalette.white666666);
        label5.setFont(StyleAndPalette.robotoPlane);

        // Sets the scroll pane and its vertical scrollbar track to the palette background so the
        // empty area beside short tables matches the dialog; the cast requires the installed
        // scrollbar UI to be a CustomFlatScrollBarUI, otherwise construction throws
        // ClassCastException.
        scrollEcpDoctors.setBackground(StyleAndPalette.settingsPalette.get("background"));
        ((CustomFlatScrollBarUI) scrollEcpDoctors.getVerticalScrollBar().getUI()).setTrack(scrollEcpDoctors.getBackground());
        tableEcpDoctors.setBackground(StyleAndPalette.settingsPalette.get("background"));
    }

    /**
     * Runs before any other widget exists, so the model listener below reads scrollEcpDoctors and
     * panel1 only when it fires; adding rows before initComponents completes would hit null
     * fields.
     */
    private void createUIComponents() {

        // Every cell is read-only, so a click never starts an editor and the mouse listener below
        // is the only way a click in a button cell has an effect.
        DefaultTableModel tableModel = new DefaultTableModel(){
            @Override
            public boolean isCellEditable(int rowIndex, int mColIndex) {
                return false;
            }
        };

        // Five columns: four text columns followed by an unnamed fifth column that holds a JButton
        // per row, as the renderer and click handler expect.
        tableModel.setColumnIdentifiers(new Object[]{"ФИО", "СНИЛС", "ИД", "Код должности", ""});

        // Fires after each insert, delete or update; because this listener is added before the
        // JTable registers its own, it is notified after the table, so the row count it reads is
        // already current.
        tableModel.addTableModelListener(e -> {
            // Grows the scroll pane only while the table fits in 180 pixels at 35 per row; from
            // six rows on (6 × 35 = 210) the last size stays and the table scrolls.
            if (tableEcpDoctors.getPreferredSize().height <= 180){
                // Preferred height is 40 for the header plus 35 per row; for example 4 rows give 4
                // × 35 + 40 = 180, while 5 rows give 215, which the 180 maximum set in
                // initComponents caps under BoxLayout.
                scrollEcpDoctors.setPreferredSize(new Dimension(800,tableEcpDoctors.getRowCount()*35 + 40));
            }
            // With zero rows, such as after removing the last one, the whole table block is hidden
            // again.
            scrollEcpDoctors.setVisible(tableEcpDoctors.getRowCount() > 0);
            // Revalidate and repaint are needed so the BoxLayout of panel1 redistributes space
            // after the preferred size or visibility changes.
            panel1.revalidate();
            panel1.repaint();
        });

        tableEcpDoctors = new JTable(tableModel);

        // Header cells use bold 13-point text in grey, left-aligned, with no border, replacing the
        // look-and-feel header style.
        tableEcpDoctors.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                setFont(StyleAndPalette.robotoBold.deriveFont(13f));
                setForeground(StyleAndPalette.white9A9A9A);
                setHorizontalAlignment(SwingConstants.LEFT);
                setBorder(new EmptyBorder(0, 0, 0, 0));
                return this;
            }
        });

        // Cells are never edited, so button cells are made clickable here by locating the cell
        // under the pointer and calling doClick on a JButton value.
        tableEcpDoctors.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = tableEcpDoctors.getColumnModel().getColumnIndexAtX(e.getX());
                // The row comes from dividing y by the fixed 35-pixel row height; a click at y =
                // 80 gives row 2. This assumes every row keeps that same height.
                int row = e.getY() / tableEcpDoctors.getRowHeight();


                // getColumnIndexAtX returns -1 outside all columns, and clicks below the last row
                // give a row past the end, so both indices are bounds-checked before reading a
                // value.
                if (row < tableEcpDoctors.getRowCount() && row >= 0 && column < tableEcpDoctors.getColumnCount() && column >= 0) {
                    Object value = tableEcpDoctors.getValueAt(row, column);
                    // Only JButton values react; clicks on plain text cells fall through without
                    // effect.
                    if (value instanceof JButton) {
                        ((JButton) value).doClick();
                    }
                }
            }
        });
        // The 17-pixel bottom inset inside the 40-pixel header height leaves a gap between the
        // column titles and the first row.
        tableEcpDoctors.getTableHeader().setBorder(new EmptyBorder(0, 0, 17, 0));
        tableEcpDoctors.getTableHeader().setPreferredSize(new Dimension(800, 40));
        tableEcpDoctors.setShowGrid(false);
        // With cell selection off and the grid hidden, rows show only the one-pixel bottom lines
        // drawn by the renderers.
        tableEcpDoctors.setCellSelectionEnabled(false);
        tableEcpDoctors.setRowHeight(35);
        tableEcpDoctors.setGridColor(new Color(196, 196, 196));
        tableEcpDoctors.setIntercellSpacing(new Dimension(0, 0));
        tableEcpDoctors.setFillsViewportHeight(true);
        // Clearing any fixed preferred size lets the table compute its height from the row count,
        // which the model listener compares against 180.
        tableEcpDoctors.setPreferredSize(null);

        // One shared renderer for the four text columns: plain 11-point dark text with a one-pixel
        // light bottom line acting as a row separator.
        DefaultTableCellRenderer leftRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setFont(StyleAndPalette.robotoPlane.deriveFont(11f));
                setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, StyleAndPalette.whiteC3C3C3), new EmptyBorder(0, 0, 0, 0)));

                setForeground(StyleAndPalette.black333333);
                setHorizontalAlignment(SwingConstants.LEFT);
                return this;
            }

        };

        // Preferred widths 230 + 140 + 100 + 270 + 60 add up to 800, the same width the scroll
        // pane and header are given.
        tableEcpDoctors.getColumnModel().getColumn(0).setPreferredWidth(230);
        tableEcpDoctors.getColumnModel().getColumn(0).setCellRenderer(leftRenderer);
        tableEcpDoctors.getColumnModel().getColumn(1).setPreferredWidth(140);
        tableEcpDoctors.getColumnModel().getColumn(1).setCellRenderer(leftRenderer);
        tableEcpDoctors.getColumnModel().getColumn(2).setPreferredWidth(100);
        tableEcpDoctors.getColumnModel().getColumn(2).setCellRenderer(leftRenderer);
        tableEcpDoctors.getColumnModel().getColumn(3).setPreferredWidth(270);
        tableEcpDoctors.getColumnModel().getColumn(3).setCellRenderer(leftRenderer);
        tableEcpDoctors.getColumnModel().getColumn(4).setPreferredWidth(60);

        URI iconUri = null;

        try {

            // If the icon resource is absent, getResource returns null and requireNonNull throws
            // NullPointerException, which this catch does not handle; a URISyntaxException is only
            // printed and leaves iconUri null.
            iconUri = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/delete.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // A single SVGIcon instance is shared by every button cell, so all delete buttons draw the
        // same icon.
        SVGIcon svgIcon = new SVGIcon();
        svgIcon.setSvgURI(iconUri);
        svgIcon.setAntiAlias(true);


        // Installed only on column 4, so every value there must be a JButton; any other value
        // makes the cast throw ClassCastException while painting.
        TableCellRenderer buttonRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setHorizontalAlignment(SwingConstants.CENTER);
                if (column == 4 || column == 3) {
                    // The row's own button is restyled on each paint (transparent fill, bottom
                    // separator, shared icon) and returned as the rendering component, so that
                    // same object is what the click handler later finds through getValueAt.
                    JButton b = ((JButton) value);
                    b.setContentAreaFilled(false);
                    b.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, StyleAndPalette.whiteC3C3C3));
                    b.setIcon(svgIcon);
                    return b;
                }

                return this;
            }
        };
        tableEcpDoctors.getColumnModel().getColumn(4).setCellRenderer(buttonRenderer);
    }

    /**
     * The order matters: createUIComponents builds the table first, then the panels are created
     * and nested, and pack runs last to size the dialog from the preferred sizes.
     */
    private void initComponents() {

        createUIComponents();

        dialogPane = new JPanel();
        panel1 = new JPanel();
        pnlLblServersCb = new JPanel();
        label4 = new JLabel();
        pnlServersComboBox = new JPanel();
        cbServers = new JComboBox<>();
        vSpacer30 = new JPanel(null);
        pnlDoctors = new JPanel();
        panel2 = new JPanel();
        label1 = new JLabel();
        vSpacer27 = new JPanel(null);
        scrollEcpDoctors = new JScrollPane();
        vSpacer28 = new JPanel(null);
        panel108 = new JPanel();
        btnAddEcpDoctor = new JButton();
        vSpacer29 = new JPanel(null);
        panel4 = new JPanel();
        label5 = new JLabel();
        label2 = new JLabel();
        label3 = new JLabel();
        panel3 = new JPanel();
        tfIdLpu = new JTextField();
        hSpacer5 = new JPanel(null);
        tfEcpXmlType = new JTextField();
        hSpacer3 = new JPanel(null);
        tfEcpXmlId = new JTextField();
        buttonBar = new JPanel();
        btnOk = new JBlueButton();

        //======== this ========
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            // The 900 × 530 pane size fixes the dialog's packed size; panel1's 820 × 470 plus the
            // insets (50 + 30 horizontally, 30 + 30 vertically) fit inside it.
            dialogPane.setBorder(new EmptyBorder(30, 50, 30, 30));
            dialogPane.setMinimumSize(new Dimension(900, 530));
            dialogPane.setPreferredSize(new Dimension(900, 530));
            dialogPane.setLayout(new BorderLayout());

            //======== panel1 ========
            {
                panel1.setBorder(new EmptyBorder(0, 0, 30, 20));
                panel1.setMinimumSize(new Dimension(820, 470));
                panel1.setPreferredSize(new Dimension(820, 470));
                // A vertical BoxLayout respects each child's maximum size, which is why each row
                // panel sets a maximum height of 20, 40 or 44 to stop it stretching.
                panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));

                //======== pnlLblServersCb ========
                {
                    // The 32767 width lets the row span the full width while the 20-pixel height
                    // stops BoxLayout from growing it vertically.
                    pnlLblServersCb.setMaximumSize(new Dimension(32767, 20));
                    pnlLblServersCb.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- label4 ----
                    label4.setText("Выберите сервер");
                    pnlLblServersCb.add(label4);
                }
                panel1.add(pnlLblServersCb);

                //======== pnlServersComboBox ========
                {
                    pnlServersComboBox.setMaximumSize(new Dimension(32767, 44));
                    pnlServersComboBox.setBorder(new EmptyBorder(4, 0, 0, 0));
                    pnlServersComboBox.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- cbServers ----
                    cbServers.setMinimumSize(new Dimension(350, 40));
                    cbServers.setPreferredSize(new Dimension(350, 40));
                    cbServers.setMaximumSize(new Dimension(32767, 40));
                    pnlServersComboBox.add(cbServers);
                }
                panel1.add(pnlServersComboBox);

                //---- vSpacer30 ----
                vSpacer30.setMaximumSize(new Dimension(32767, 16));
                vSpacer30.setPreferredSize(new Dimension(10, 16));
                vSpacer30.setMinimumSize(new Dimension(12, 16));
                panel1.add(vSpacer30);

                //======== pnlDoctors ========
                {
                    pnlDoctors.setLayout(new BoxLayout(pnlDoctors, BoxLayout.Y_AXIS));

                    //======== panel2 ========
                    {
                        panel2.setMaximumSize(new Dimension(32767, 20));
                        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        //---- label1 ----
                        label1.setText("\u0412\u0440\u0430\u0447\u0438, \u043e\u043f\u0438\u0441\u044b\u0432\u0430\u044e\u0449\u0438\u0435 \u042d\u041a\u0413 \u043d\u0430 \u0434\u0430\u043d\u043d\u043e\u043c \u0440\u0430\u0431\u043e\u0447\u0435\u043c \u043c\u0435\u0441\u0442\u0435");
                        panel2.add(label1);
                    }
                    pnlDoctors.add(panel2);

                    //---- vSpacer27 ----
                    vSpacer27.setMaximumSize(new Dimension(32767, 20));
                    vSpacer27.setPreferredSize(new Dimension(10, 20));
                    pnlDoctors.add(vSpacer27);

                    //======== scrollEcpDoctors ========
                    {
                        // The 180-pixel maximum height is what caps the table block when the model
                        // listener asks for more, keeping the fields and button below in view.
                        scrollEcpDoctors.setMaximumSize(new Dimension(800, 180));
                        scrollEcpDoctors.setBorder(BorderFactory.createEmptyBorder());
                        scrollEcpDoctors.setPreferredSize(new Dimension(800, 40));
                        scrollEcpDoctors.setMinimumSize(new Dimension(17, 40));
                        // Hidden until the first row arrives, so an empty table leaves no blank
                        // area in the layout.
                        scrollEcpDoctors.setVisible(false);
                        scrollEcpDoctors.setViewportView(tableEcpDoctors);
                    }
                    pnlDoctors.add(scrollEcpDoctors);

                    //---- vSpacer28 ----
                    vSpacer28.setMaximumSize(new Dimension(32767, 20));
                    vSpacer28.setPreferredSize(new Dimension(10, 20));
                    pnlDoctors.add(vSpacer28);

                    //======== panel108 ========
                    {
                        panel108.setMaximumSize(new Dimension(32767, 40));
                        panel108.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        //---- btnAddEcpDoctor ----
                        btnAddEcpDoctor.setText("Добавить врача");
                        btnAddEcpDoctor.setPreferredSize(new Dimension(180, 40));
                        btnAddEcpDoctor.setMinimumSize(new Dimension(180, 40));
                        btnAddEcpDoctor.setMaximumSize(new Dimension(180, 40));
                        panel108.add(btnAddEcpDoctor);
                    }
                    pnlDoctors.add(panel108);

                    //---- vSpacer29 ----
                    vSpacer29.setMaximumSize(new Dimension(32767, 30));
                    vSpacer29.setPreferredSize(new Dimension(10, 30));
                    pnlDoctors.add(vSpacer29);

                    //======== panel4 ========
                    {
                        panel4.setMaximumSize(new Dimension(32767, 20));
                        panel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        //---- label5 ----
                        label5.setText("Идентификатор ЛПУ");
                        label5.setMaximumSize(new Dimension(210, 20));
                        label5.setMinimumSize(new Dimension(210, 20));
                        label5.setPreferredSize(new Dimension(210, 20));
                        label5.setLabelFor(tfIdLpu);
                        panel4.add(label5);

                        //---- label2 ----
                        label2.setText("Тип XML-документа");
                        label2.setMaximumSize(new Dimension(180, 20));
                        label2.setMinimumSize(new Dimension(180, 20));
                        label2.setPreferredSize(new Dimension(180, 20));
                        label2.setLabelFor(tfEcpXmlType);
                        panel4.add(label2);

                        //---- label3 ----
                        label3.setText("Идентификатор шаблона XML-документа");
                        label3.setMaximumSize(new Dimension(320, 20));
                        label3.setMinimumSize(new Dimension(320, 20));
                        label3.setPreferredSize(new Dimension(320, 20));
                        label3.setLabelFor(tfEcpXmlId);
                        panel4.add(label3);
                    }
                    pnlDoctors.add(panel4);

                    //======== panel3 ========
                    {
                        // Integer.MAX_VALUE and 32767 both serve as "no width limit" for the
                        // BoxLayout parent.
                        panel3.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));
                        panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        //---- tfIdLpu ----
                        tfIdLpu.setMaximumSize(new Dimension(180, 40));
                        tfIdLpu.setMinimumSize(new Dimension(180, 40));
                        tfIdLpu.setPreferredSize(new Dimension(180, 40));
                        panel3.add(tfIdLpu);

                        //---- hSpacer5 ----
                        hSpacer5.setMinimumSize(new Dimension(30, 12));
                        hSpacer5.setMaximumSize(new Dimension(30, 32767));
                        hSpacer5.setPreferredSize(new Dimension(30, 10));
                        panel3.add(hSpacer5);

                        //---- tfEcpXmlType ----
                        tfEcpXmlType.setMaximumSize(new Dimension(150, 40));
                        tfEcpXmlType.setMinimumSize(new Dimension(150, 40));
                        tfEcpXmlType.setPreferredSize(new Dimension(150, 40));
                        panel3.add(tfEcpXmlType);

                        //---- hSpacer3 ----
                        hSpacer3.setMinimumSize(new Dimension(30, 12));
                        hSpacer3.setMaximumSize(new Dimension(30, 32767));
                        hSpacer3.setPreferredSize(new Dimension(30, 10));
                        panel3.add(hSpacer3);

                        //---- tfEcpXmlId ----
                        tfEcpXmlId.setMaximumSize(new Dimension(330, 40));
                        tfEcpXmlId.setMinimumSize(new Dimension(330, 40));
                        tfEcpXmlId.setPreferredSize(new Dimension(330, 40));
                        panel3.add(tfEcpXmlId);
                    }
                    pnlDoctors.add(panel3);
                }
                panel1.add(pnlDoctors);
            }
            dialogPane.add(panel1, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(BorderFactory.createEmptyBorder());
                buttonBar.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));

                //---- btnOk ----
                btnOk.setText("ОК");
                btnOk.setPreferredSize(new Dimension(140, 40));
                btnOk.setForeground(Color.white);
                btnOk.setBackground(new Color(96, 124, 169));
                btnOk.setFont(new Font("Roboto", Font.PLAIN, 14));
                buttonBar.add(btnOk);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack sizes the dialog from the preferred sizes set above, including the 40-pixel hidden
        // scroll pane, before it is centred over its owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    public JPanel getDialogPane() {
        return dialogPane;
    }

    public JPanel getPanel1() {
        return panel1;
    }

    public JPanel getPnlLblServersCb() {
        return pnlLblServersCb;
    }

    public JLabel getLabel4() {
        return label4;
    }

    public JPanel getPnlServersComboBox() {
        return pnlServersComboBox;
    }

    /**
     * Callers fill and read the server list through this getter, since no items are added in this
     * class.
     */
    public JComboBox getCbServers() {
        return cbServers;
    }

    public JPanel getVSpacer30() {
        return vSpacer30;
    }

    public JPanel getPnlDoctors() {
        return pnlDoctors;
    }

    public JPanel getPanel2() {
        return panel2;
    }

    public JLabel getLabel1() {
        return label1;
    }

    public JPanel getVSpacer27() {
        return vSpacer27;
    }

    public JScrollPane getScrollEcpDoctors() {
        return scrollEcpDoctors;
    }

    /**
     * Rows added to this table's model must put a JButton in column 4 for the renderer and click
     * handler; each change resizes the scroll pane through the model listener.
     */
    public JTable getTableEcpDoctors() {
        return tableEcpDoctors;
    }

    public JPanel getVSpacer28() {
        return vSpacer28;
    }

    public JPanel getPanel108() {
        return panel108;
    }

    /**
     * No listener is attached to this button in this class, so adding a doctor row is left to the
     * caller.
     */
    public JButton getBtnAddEcpDoctor() {
        return btnAddEcpDoctor;
    }

    public JPanel getVSpacer29() {
        return vSpacer29;
    }

    public JPanel getPanel4() {
        return panel4;
    }

    public JLabel getLabel5() {
        return label5;
    }

    public JLabel getLabel2() {
        return label2;
    }

    public JLabel getLabel3() {
        return label3;
    }

    public JPanel getPanel3() {
        return panel3;
    }

    public JTextField getTfIdLpu() {
        return tfIdLpu;
    }

    public JPanel getHSpacer5() {
        return hSpacer5;
    }

    public JTextField getTfEcpXmlType() {
        return tfEcpXmlType;
    }

    public JPanel getHSpacer3() {
        return hSpacer3;
    }

    public JTextField getTfEcpXmlId() {
        return tfEcpXmlId;
    }

    public JPanel getButtonBar() {
        return buttonBar;
    }

    /**
     * No listener is attached to the OK button in this class; reading the three text fields and
     * closing the dialog is left to the caller.
     */
    public JBlueButton getBtnOk() {
        return btnOk;
    }
}
