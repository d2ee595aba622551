/*
 * Builds a window with a search text field above a single-selection table and a disabled select
 * button below it, then restyles the table once the layout exists. The constructor first calls
 * initComponents, which creates every component, installs a six-column table model and packs the
 * window. Only after that can it hide the last model column from view and install the cell and
 * header renderers, because those steps need the table and its columns to exist. Rows, search
 * handling and enabling the button are not set up here; the getters expose the live components for
 * that.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Окно выбору врача (для Консультаций)
 */
public class ExpertsView extends CustomFrame {
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel panel1;
    private JPanel panel2;
    private JLabel label1;
    private JTextField tfFioSearch;
    private JScrollPane scrollPane1;
    /**
     * The model holds six columns, but after the constructor runs the view shows only the first
     * five.
     */
    private JTable expertsTable;
    private JPanel buttonBar;
    private JButton okButton;

    public ExpertsView() {
        initComponents();
        // removeColumn drops the column from the view's column model only. The sixth model column
        // (index 5) stays in the DefaultTableModel, so its values remain readable through
        // getModel().getValueAt(row, 5) but are never drawn. This must run after initComponents
        // has called setModel, because setModel is what auto-creates the view columns.
        expertsTable.getColumnModel().removeColumn(expertsTable.getColumnModel().getColumn(5));
        expertsTable.setShowGrid(false);
        expertsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        expertsTable.setRowHeight(35);

        // The header gets both a preferred and a current size of 740x45, so it is 45 px tall; the
        // scroll pane's column header area reads the preferred size when laying out.
        expertsTable.getTableHeader().setPreferredSize(new Dimension(740, 45));
        expertsTable.getTableHeader().setSize(new Dimension(740, 45));
        expertsTable.getTableHeader().setVisible(true);

        expertsTable.setGridColor(new Color(196, 196, 196));
        // Zero intercell spacing together with setShowGrid(false) leaves no gaps between cells.
        // The only row separators are then the bottom lines drawn by the cell renderer.
        expertsTable.setIntercellSpacing(new Dimension(0, 0));
        expertsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The table paints over the whole viewport even with few or zero rows. The empty area
        // below the last row therefore shows the table background rather than the scroll pane's.
        expertsTable.setFillsViewportHeight(true);
        expertsTable.setSelectionBackground(StyleAndPalette.componentsPalette.get("Table.selectedBackground"));

        // One renderer instance is shared by all five visible columns, and Swing reuses it for
        // every cell it paints. It calls super first, which sets the text and selection colours,
        // and then resets the font, border, foreground and alignment on every call. Otherwise
        // settings from the previous cell would carry over.
        DefaultTableCellRenderer leftRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setFont(StyleAndPalette.robotoPlane.deriveFont(11f));
                // This compound border draws a 1 px bottom line that serves as the row separator,
                // with a 5 px left inset inside it to keep the text off the cell edge.
                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 1, 0, StyleAndPalette.whiteC3C3C3),
                        new EmptyBorder(0, 5, 0, 0)));

                // Because this is set after super, it also replaces the selection foreground.
                // Selected rows keep the same dark text and differ only by their background.
                setForeground(StyleAndPalette.black333333);
                setHorizontalAlignment(LEFT);

                return this;
            }
        };

        // These are view indices. After the removal above only 0 to 4 exist, so asking the column
        // model for index 5 here would throw ArrayIndexOutOfBoundsException.
        expertsTable.getColumnModel().getColumn(0).setCellRenderer(leftRenderer);
        expertsTable.getColumnModel().getColumn(1).setCellRenderer(leftRenderer);
        expertsTable.getColumnModel().getColumn(2).setCellRenderer(leftRenderer);
        expertsTable.getColumnModel().getColumn(3).setCellRenderer(leftRenderer);
        expertsTable.getColumnModel().getColumn(4).setCellRenderer(leftRenderer);

        scrollPane1.getVerticalScrollBar().setUI(new CustomFlatScrollBarUI(StyleAndPalette.archivePalette.get("background"), StyleAndPalette.blue637FAD));
        // This adds 10 px left and right and 1 px top and 5 px bottom around the table inside the
        // viewport. The header sits outside this viewport, so its indent comes from the header
        // renderer's own 17 px left inset.
        scrollPane1.setViewportBorder(new EmptyBorder(1, 10, 5, 10));

        // This replaces the header renderer for every column. Like the cell renderer, it restyles
        // after super on each call: 13 pt font, grey text and a 17 px left inset, with no
        // separator lines.
        expertsTable.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setFont(StyleAndPalette.robotoPlane.deriveFont(13f));
                setForeground(StyleAndPalette.white9A9A9A);
                setBorder(new EmptyBorder(0, 17, 0, 0));
                return this;
            }
        });
    }

    /**
     * Creates every component before configuring any, then nests them. dialogPane, with 30/50 px
     * margins, holds contentPanel in its centre and the button bar at the bottom; contentPanel
     * holds the search block on top and the scrolling table in the centre.
     */
    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        panel1 = new JPanel();
        panel2 = new JPanel();
        label1 = new JLabel();
        tfFioSearch = new JTextField();
        scrollPane1 = new JScrollPane();
        expertsTable = new JTable();
        buttonBar = new JPanel();
        okButton = new JButton();

        //======== this ========
        setTitle("\u0412\u0440\u0430\u0447\u0438");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(30, 50, 30, 50));
            dialogPane.setMinimumSize(new Dimension(900, 225));
            // pack() sizes the window from this preferred 900x637 plus the frame insets.
            dialogPane.setPreferredSize(new Dimension(900, 637));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new BorderLayout());

                //======== panel1 ========
                {
                    panel1.setBorder(new EmptyBorder(0, 0, 20, 0));
                    // The vertical box stacks the label row above the search field in add order.
                    panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));

                    //======== panel2 ========
                    {
                        panel2.setBorder(new EmptyBorder(0, 0, 2, 0));
                        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

                        //---- label1 ----
                        label1.setText("\u041f\u043e\u0438\u0441\u043a \u043f\u043e \u0438\u043c\u0435\u043d\u0438");
                        panel2.add(label1);
                    }
                    panel1.add(panel2);

                    //---- tfFioSearch ----
                    tfFioSearch.setMinimumSize(new Dimension(61, 40));
                    tfFioSearch.setPreferredSize(new Dimension(61, 40));
                    // A maximum width of Integer.MAX_VALUE with height 40 lets BoxLayout stretch
                    // the field across the full width of panel1 while keeping it 40 px tall.
                    tfFioSearch.setMaximumSize(new Dimension(2147483647, 40));
                    panel1.add(tfFioSearch);
                }
                contentPanel.add(panel1, BorderLayout.NORTH);

                //======== scrollPane1 ========
                {

                    //---- expertsTable ----
                    expertsTable.setFont(new Font("Roboto", Font.PLAIN, 12));
                    // The table starts with no rows and six column headers, the first being GUID
                    // and the last the Object column that the constructor later hides.
                    expertsTable.setModel(new DefaultTableModel(
                            new Object[][] {
                            },
                            new String[] {
                                "GUID", "\u0418\u043c\u044f", "\u0423\u0447\u0430\u0441\u0442\u043e\u043a", "\u0422\u0435\u043b\u0435\u0444\u043e\u043d", "\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435", "Object"
                            }
                    ) {
                        // This array is indexed by model column. JTable converts view indices to
                        // model indices before calling isCellEditable, so only the hidden sixth
                        // column reports editable and no visible cell can be edited.
                        boolean[] columnEditable = new boolean[] {
                                false, false, false, false, false, true
                        };
                        @Override
                        public boolean isCellEditable(int rowIndex, int columnIndex) {
                            return columnEditable[columnIndex];
                        }
                    });
                    {
                        // These set preferred widths for columns 1 to 4 (140, 100, 80 and 60);
                        // column 0 keeps the TableColumn default of 75. Removing column 5 later
                        // does not shift indices 0 to 4, so these stay valid.
                        TableColumnModel cm = expertsTable.getColumnModel();
                        cm.getColumn(1).setPreferredWidth(140);
                        cm.getColumn(2).setPreferredWidth(100);
                        cm.getColumn(3).setPreferredWidth(80);
                        cm.getColumn(4).setPreferredWidth(60);
                    }
                    scrollPane1.setViewportView(expertsTable);
                }
                contentPanel.add(scrollPane1, BorderLayout.CENTER);
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(16, 0, 0, 0));
                buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT));

                //---- okButton ----
                okButton.setText("\u0412\u044b\u0431\u0440\u0430\u0442\u044c");
                okButton.setFont(new Font("Roboto", Font.PLAIN, 14));
                okButton.setPreferredSize(new Dimension(140, 40));
                // The button starts disabled, and nothing in this class enables it, so it stays
                // off until code holding getOkButton() changes it.
                okButton.setEnabled(false);
                buttonBar.add(okButton);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack() must follow all the add calls so the window takes their preferred sizes.
        // setLocationRelativeTo then centres the window using that size, over the owner or on the
        // screen when getOwner() returns null.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * The getters return the field references themselves, so callers modify this window's actual
     * components.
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

    public JPanel getPanel2() {
        return panel2;
    }

    public JLabel getLabel1() {
        return label1;
    }

    public JTextField getTfFioSearch() {
        return tfFioSearch;
    }

    public JScrollPane getScrollPane1() {
        return scrollPane1;
    }

    public JTable getExpertsTable() {
        return expertsTable;
    }

    public JPanel getButtonBar() {
        return buttonBar;
    }

    public JButton getOkButton() {
        return okButton;
    }
}
