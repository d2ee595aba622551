/*
 * Builds a Swing window that shows a queue of studies in a table, with a connection-status row and
 * search field above it and settings and archive buttons below it. The constructor calls
 * initComponents, which creates and lays out the widgets, and then customModify, which swaps in a
 * read-only ten-column model and installs per-column cell and header renderers and SVG icons. The
 * priority and type codes stored in the model are turned into text only when a cell is drawn.
 * Callers fill rows through the model getter and reach the buttons, search field and icons through
 * the other getters.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.SvgJButton;
import com.kitfox.svg.SVGElementException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import static com.welvono.consultant.views.custom.StyleAndPalette.archivePalette;
import static com.welvono.consultant.views.custom.StyleAndPalette.black333333;
import static com.welvono.consultant.views.custom.StyleAndPalette.componentsPalette;
import static com.welvono.consultant.views.custom.StyleAndPalette.robotoBold;
import static com.welvono.consultant.views.custom.StyleAndPalette.robotoPlane;
import static com.welvono.consultant.views.custom.StyleAndPalette.white9A9A9A;
import static com.welvono.consultant.views.custom.StyleAndPalette.whiteEFEFEF;
import static com.welvono.consultant.views.custom.StyleAndPalette.whiteFFFFFF;

/**
 * Window holding the study table and its controls. Widget fields are filled by initComponents and
 * restyled by customModify, so both must have run before any getter result is used.
 */
public class StudyQueueView extends CustomFrame {

    /**
     * Model installed by customModify and returned to callers that add or remove rows; its cells
     * can never be edited from the table.
     */
    private DefaultTableModel tableModel;

    /**
     * Status icons loaded from classpath SVGs. The status label starts with the green one, and
     * both are exposed so the label's icon can be switched later.
     */
    private SVGIcon connectionIconGreen;
    private SVGIcon connectionIconRed;

    /**
     * The order matters: customModify reads and restyles fields that only exist once
     * initComponents has created them.
     */
    public StudyQueueView() {
        initComponents();

        customModify();
    }

    /**
     * Keeps only the text before the first "(", so "Queue (3)" is shown as "Queue " with its
     * trailing space. A title without "(" passes through unchanged.
     */
    @Override
    public void setTitle(String title) {
        if (title.contains("("))
            super.setTitle(title.substring(0, title.indexOf("(")));
        else
            super.setTitle(title);
    }

    /**
     * Styling and data setup that runs after the widgets exist. It installs the table model first,
     * because setting a model rebuilds the table's columns, and any renderer put on a column
     * before that would be discarded.
     */
    private void customModify(){
        setTitle("Входящие вызовы");

        // The placeholder text is a client property, so it only shows under a look-and-feel that
        // reads this key.
        tfSearch.putClientProperty("JTextField.placeholderText", "Поиск...");

        btnSettings.setBackground(dialogPane.getBackground());

        // If the resource is missing, requireNonNull throws NullPointerException and construction
        // fails. A URISyntaxException is only printed, which leaves the URI null for the icon.
        URI red = null;
        try {
            red = Objects.requireNonNull(getClass().getClassLoader().getResource("connection/red.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Each connection icon gets its own SVGUniverse, so loading or editing one diagram never
        // touches the other.
        connectionIconRed = new SVGIcon();
        connectionIconRed.setSvgURI(red);
        connectionIconRed.setAntiAlias(true);
        connectionIconRed.setSvgUniverse(new SVGUniverse());

        URI green = null;
        try {
            green = Objects.requireNonNull(getClass().getClassLoader().getResource("connection/green.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        connectionIconGreen = new SVGIcon();
        connectionIconGreen.setSvgURI(green);
        connectionIconGreen.setAntiAlias(true);
        connectionIconGreen.setSvgUniverse(new SVGUniverse());

        lblConnectionIcon.setIcon(connectionIconGreen);

        // The header is fixed at 36 pixels high. Its width comes from the BorderLayout panel it is
        // wrapped in further down.
        tableStudy.getTableHeader().setPreferredSize(new Dimension(0, 36));
        tableStudy.getTableHeader().setBorder(new EmptyBorder(0, 0, 0, 0));
        // Horizontal grid lines are turned off because every cell renderer draws a one-pixel
        // bottom MatteBorder in the grid colour, which gives the row separators.
        tableStudy.setShowHorizontalLines(false);
        tableStudy.setGridColor(archivePalette.get("grid"));
        tableStudy.setSelectionBackground(componentsPalette.get("Table.selectedBackground"));

        // The 15-pixel side padding of the viewport matches the padding of the header wrapper
        // panel set up below, so header and cells line up.
        scrollPane.setViewportBorder(new EmptyBorder(0, 15, 0, 15));

        // Centred body renderer, shared by columns 1 and 7. Passing false for hasFocus stops the
        // default focus border; the border is then replaced by the bottom separator line.
        DefaultTableCellRenderer rCellRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

                setFont(robotoPlane.deriveFont(12f));
                setForeground(black333333);
                setBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()));
                setHorizontalAlignment(SwingConstants.CENTER);

                return this;
            }
        };

        // Left-aligned body renderer shared by columns 2, 3 and 4. The variable is later
        // reassigned to a header renderer, but the columns keep this instance.
        DefaultTableCellRenderer lCellRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

                setFont(robotoPlane.deriveFont(12f));
                setForeground(black333333);
                setBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()));
                setHorizontalAlignment(SwingConstants.LEFT);

                return this;
            }
        };

        // Every cell is read-only, so double-clicking a row never opens an editor.
        tableModel = new DefaultTableModel(){
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        // Ten columns. Columns 0 to 7 get custom renderers below; columns 8 and 9 keep the table's
        // default renderer.
        String[] columnsHeader = new String[] {
                "Сервер", "№ в сессии", "Источник", "Вызов", "№ на сервере", "Приоритет", "ЭКГ", "Дата регистрации", "ClientWorker", "Measurement"
        };

        tableModel.setColumnIdentifiers(columnsHeader);
        tableStudy.setModel(tableModel);

        // Column 0 adds 17 pixels of left padding inside the bottom separator, slightly deeper
        // than the 15-pixel inset of its header.
        tableStudy.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

                setFont(robotoPlane.deriveFont(12f));
                setForeground(black333333);
                setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()), new EmptyBorder(0, 17, 0, 0)));
                setHorizontalAlignment(SwingConstants.LEFT);

                return this;
            }
        });

        tableStudy.getColumnModel().getColumn(1).setCellRenderer(rCellRenderer);
        tableStudy.getColumnModel().getColumn(2).setCellRenderer(lCellRenderer);
        tableStudy.getColumnModel().getColumn(3).setCellRenderer(lCellRenderer);
        tableStudy.getColumnModel().getColumn(4).setCellRenderer(lCellRenderer);

        // A single SVG file backs both priority markers; they differ only in the fill colour
        // written into each one's own universe below.
        URI marker = null;
        try {
            marker = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/marker.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        SVGIcon markerIconGreen = new SVGIcon();
        markerIconGreen.setSvgURI(marker);
        markerIconGreen.setAntiAlias(true);
        markerIconGreen.setSvgUniverse(new SVGUniverse());

        SVGIcon markerIconRed = new SVGIcon();
        markerIconRed.setSvgURI(marker);
        markerIconRed.setAntiAlias(true);
        markerIconRed.setSvgUniverse(new SVGUniverse());

        // each marker icon has its own universe, so the fill colour can differ
        try {
            // getRGB returns ARGB with alpha 255, so toHexString always gives eight digits, and
            // substring(2) drops the alpha pair. For example, 0x123456 gives "ff123456", which
            // becomes "#123456". This assumes the SVG has an element with id "marker".
            markerIconGreen.getSvgUniverse().getDiagram(marker).getElement("marker")
                    .setAttribute("fill", 1, "#" + Integer.toHexString(new Color(181094).getRGB()).substring(2));
            markerIconRed.getSvgUniverse().getDiagram(marker).getElement("marker")
                    .setAttribute("fill", 1, "#" + Integer.toHexString(new Color(15490140).getRGB()).substring(2));

        } catch (SVGElementException e) {
            e.printStackTrace();
        }

        // Priority column: a stored value equal to the Integer 3 is shown with the first label and
        // the red marker. Any other value, such as 0 or 5, is shown with the second label and the
        // green marker. The cell text is replaced, while the model still holds the number.
        tableStudy.getColumnModel().getColumn(5).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

                setFont(robotoPlane.deriveFont(12f));
                setForeground(black333333);

                if (value.equals(3)){
                    setValue("высокий");
                    setIcon(markerIconRed);
                }
                else{
                    setValue("плановый");
                    setIcon(markerIconGreen);
                }


                setBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()));
                setHorizontalAlignment(SwingConstants.LEFT);

                return this;
            }
        });

        // Type column: codes 0, 1 and 2 are mapped to three labels. Any other value keeps the text
        // that super set from the value itself.
        tableStudy.getColumnModel().getColumn(6).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

                setFont(robotoPlane.deriveFont(12f));
                setForeground(black333333);

                if (value.equals(0))
                    setValue("Стандартная");
                else if (value.equals(1))
                    setValue("Холтер");
                else if (value.equals(2))
                    setValue("АД");


                setBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()));
                setHorizontalAlignment(SwingConstants.LEFT);

                return this;
            }
        });

        // Column 7 reuses the centred body renderer; its width is fixed further down.
        tableStudy.getColumnModel().getColumn(7).setCellRenderer(rCellRenderer);

        // From here on, both variables hold header renderers: bold 13-point text, left-aligned
        // here and centred below. Since hasFocus is passed through, headers keep the
        // look-and-feel's own header border.
        lCellRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                setFont(robotoBold.deriveFont(13f));
                setForeground(white9A9A9A);
                setHorizontalAlignment(SwingConstants.LEFT);

                return this;
            }
        };

        rCellRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                setFont(robotoBold.deriveFont(13f));
                setForeground(white9A9A9A);
                setHorizontalAlignment(SwingConstants.CENTER);

                return this;
            }
        };

        // Header 0 gets a 15-pixel left inset so its title sits above the padded text of column 0.
        tableStudy.getColumnModel().getColumn(0).setHeaderRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                setFont(robotoBold.deriveFont(13f));
                setForeground(white9A9A9A);
                setHorizontalAlignment(SwingConstants.LEFT);
                setBorder(new EmptyBorder(0, 15, 0, 0));

                return this;
            }
        });

        tableStudy.getColumnModel().getColumn(1).setHeaderRenderer(rCellRenderer);
        tableStudy.getColumnModel().getColumn(2).setHeaderRenderer(lCellRenderer);
        tableStudy.getColumnModel().getColumn(3).setHeaderRenderer(lCellRenderer);
        tableStudy.getColumnModel().getColumn(4).setHeaderRenderer(lCellRenderer);

        // Headers 5 and 6 share the left-aligned header renderer with headers 2 to 4. Headers 8
        // and 9 keep the default header renderer.
        tableStudy.getColumnModel().getColumn(5).setHeaderRenderer(lCellRenderer);

        tableStudy.getColumnModel().getColumn(6).setHeaderRenderer(lCellRenderer);

        tableStudy.getColumnModel().getColumn(7).setHeaderRenderer(rCellRenderer);

        // Equal minimum and maximum widths fix column 7 at 120 pixels. Resizing the window then
        // only spreads width over the other columns.
        tableStudy.getColumnModel().getColumn(7).setMinWidth(120);
        tableStudy.getColumnModel().getColumn(7).setMaxWidth(120);

        // The header is moved into a padded panel that becomes the scroll pane's column header.
        // This keeps the header within the same 15-pixel side insets as the viewport, which a bare
        // header would not.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.white);
        panel.setBorder(new EmptyBorder(0, 15, 0, 15));
        panel.add(tableStudy.getTableHeader(), BorderLayout.CENTER);

        scrollPane.setColumnHeaderView(panel);

        btnSettings.setSelectedBackground(whiteEFEFEF);
        // The pressed colour is the palette colour with 10 taken off each channel, without
        // clamping, so every channel of whiteEFEFEF must be at least 10.
        btnSettings.setPressedBackground(new Color(whiteEFEFEF.getRed() - 10, whiteEFEFEF.getGreen() - 10, whiteEFEFEF.getBlue() - 10));
        btnSettings.setIconColor(white9A9A9A);
    }

    /**
     * Called first in initComponents, so btnDelete already exists when initComponents styles it
     * and adds it to the popup menu.
     */
    private void createUIComponents() {
        btnDelete = getSpecButton();
    }

    /**
     * Button with its own background painting. The caller turns off content-area filling, so
     * super.paintComponent draws only the text and icon on top of this fill.
     */
    private JButton getSpecButton(){
        return new JButton(){
            @Override
            protected void paintComponent(Graphics g) {
                // Drawing happens on a copy of the Graphics, and the copy is disposed, so the
                // antialias hint and paint never reach super.paintComponent.
                Graphics2D g2d = (Graphics2D)g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Rollover without press uses the selection colour. Pressed uses the same colour
                // with 15 taken off each channel, clamped at 0, so a channel of 10 becomes 0 and
                // 200 becomes 185. Otherwise the button is painted with whiteFFFFFF.
                if (getModel().isRollover() && !getModel().isPressed())
                    g2d.setPaint(componentsPalette.get("Table.selectedBackground")); // hover state
                else if (getModel().isPressed()) // press state
                    g2d.setPaint(new Color(Math.max(0, componentsPalette.get("Table.selectedBackground").getRed() - 15), Math.max(0, componentsPalette.get("Table.selectedBackground").getGreen() - 15), Math.max(0, componentsPalette.get("Table.selectedBackground").getBlue() - 15)));
                else
                    g2d.setPaint(whiteFFFFFF); // normal state

                // The fill is inset 3 pixels on each side: a 250-pixel-wide button is filled from
                // x=3 across 244 pixels, over the full height.
                g2d.fillRect(3, 0, getSize().width - 6, getSize().height);
                g2d.dispose();

                super.paintComponent(g);
            }
        };
    }

    /**
     * Gives the live model, so rows added through it show in tableStudy at once. Installed by
     * customModify, it is null until the constructor has finished.
     */
    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Lets other code swap the status label between the two preloaded icons without loading the
     * SVGs again.
     */
    public SVGIcon getConnectionIconGreen() {
        return connectionIconGreen;
    }

    public SVGIcon getConnectionIconRed() {
        return connectionIconRed;
    }

    /**
     * The getters from here down return the widget instances built in initComponents, so styling
     * or listeners added through them act on the visible window.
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

    public JLabel getLblConnectionIcon() {
        return lblConnectionIcon;
    }

    public JPanel getHSpacer5() {
        return hSpacer5;
    }

    public JLabel getLblConnectionText() {
        return lblConnectionText;
    }

    public JPanel getHSpacer1() {
        return hSpacer1;
    }

    public JButton getBtnConnection() {
        return btnConnection;
    }

    public JPanel getHSpacer2() {
        return hSpacer2;
    }

    public JTextField getTfSearch() {
        return tfSearch;
    }

    public JPanel getHSpacer3() {
        return hSpacer3;
    }

    public JButton getBtnServers() {
        return btnServers;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public JTable getTableStudy() {
        return tableStudy;
    }

    public JPanel getButtonBar() {
        return buttonBar;
    }

    public JPanel getPanel3() {
        return panel3;
    }

    public SvgJButton getBtnSettings() {
        return btnSettings;
    }

    public JPanel getHSpacer4() {
        return hSpacer4;
    }

    public JBlueButton getBtnArchive() {
        return btnArchive;
    }

    public JPanel getHSpacer6() {
        return hSpacer6;
    }

    public JBlueButton getBtnArchiveHolter() {
        return btnArchiveHolter;
    }

    public JPopupMenu getTableMenu() {
        return tableMenu;
    }

    /**
     * The delete button lives only inside tableMenu, not in the window layout; this class never
     * attaches the menu to the table.
     */
    public JButton getBtnDelete() {
        return btnDelete;
    }

    /**
     * Widget fields. All of them except btnDelete are created at the start of initComponents;
     * btnDelete comes from createUIComponents.
     */
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel panel1;
    private JLabel lblConnectionIcon;
    private JPanel hSpacer5;
    private JLabel lblConnectionText;
    private JPanel hSpacer1;
    private JButton btnConnection;
    private JPanel hSpacer2;
    private JTextField tfSearch;
    private JPanel hSpacer3;
    private JButton btnServers;
    private JScrollPane scrollPane;
    private JTable tableStudy;
    private JPanel buttonBar;
    private JPanel panel3;
    private SvgJButton btnSettings;
    private JPanel hSpacer4;
    private JBlueButton btnArchive;
    private JPanel hSpacer6;
    private JBlueButton btnArchiveHolter;
    private JPopupMenu tableMenu;
    private JButton btnDelete;

    /**
     * Builds the window tree: dialogPane holds contentPanel (the top row of status, search and
     * server button, with the scrolling table below it) in the centre and buttonBar (settings and
     * two archive buttons, aligned right) at the bottom.
     */
    private void initComponents() {
        createUIComponents();

        dialogPane = new JPanel();
        contentPanel = new JPanel();
        panel1 = new JPanel();
        lblConnectionIcon = new JLabel();
        // Panels created with a null layout act as fixed-width gaps inside BoxLayout and
        // FlowLayout rows. Their size settings decide the gap, for example 8 pixels after the
        // status icon.
        hSpacer5 = new JPanel(null);
        lblConnectionText = new JLabel();
        hSpacer1 = new JPanel(null);
        btnConnection = new JButton();
        hSpacer2 = new JPanel(null);
        tfSearch = new JTextField();
        hSpacer3 = new JPanel(null);
        btnServers = new JButton();
        scrollPane = new JScrollPane();
        tableStudy = new JTable();
        buttonBar = new JPanel();
        panel3 = new JPanel();
        btnSettings = new SvgJButton();
        hSpacer4 = new JPanel(null);
        btnArchive = new JBlueButton();
        hSpacer6 = new JPanel(null);
        btnArchiveHolter = new JBlueButton();
        tableMenu = new JPopupMenu();

        // Closing this window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        dialogPane.setBorder(new EmptyBorder( 20 , 30 , 28 , 30 ) );
        // The preferred size of 1000 by 580 drives pack(). The minimum keeps the width at 1000 but
        // lets the height shrink to 193.
        dialogPane.setPreferredSize(new Dimension(1000, 580));
        dialogPane.setMinimumSize(new Dimension(1000, 193));
        dialogPane.setLayout(new BorderLayout());

        contentPanel.setLayout(new BorderLayout());

        panel1.setBorder(new EmptyBorder( 0 , 2 , 14 , 0 ) );
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));

        // Equal preferred, minimum and maximum sizes pin the icon to 10 by 10 pixels, so BoxLayout
        // never stretches it.
        lblConnectionIcon.setPreferredSize(new Dimension(10, 10));
        lblConnectionIcon.setMinimumSize(new Dimension(10, 10));
        lblConnectionIcon.setMaximumSize(new Dimension(10, 10));
        panel1.add(lblConnectionIcon);

        hSpacer5.setPreferredSize(new Dimension(8, 10));
        hSpacer5.setMinimumSize(new Dimension(8, 12));
        hSpacer5.setMaximumSize(new Dimension(8, 32767));
        panel1.add(hSpacer5);

        lblConnectionText.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d");
        lblConnectionText.setFont(new Font("Roboto", Font.PLAIN, 12));
        lblConnectionText.setBorder(new EmptyBorder( 0 , 6 , 0 , 0 ) );
        lblConnectionText.setPreferredSize(new Dimension(75, 15));
        lblConnectionText.setMaximumSize(new Dimension(75, 15));
        lblConnectionText.setForeground(new Color(0x333333));
        panel1.add(lblConnectionText);

        hSpacer1.setPreferredSize(new Dimension(20, 10));
        hSpacer1.setMaximumSize(new Dimension(20, 32767));
        hSpacer1.setMinimumSize(new Dimension(20, 12));
        panel1.add(hSpacer1);

        btnConnection.setText("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f");
        btnConnection.setFont(new Font("Roboto", Font.PLAIN, 14));
        btnConnection.setPreferredSize(new Dimension(130, 40));
        btnConnection.setMaximumSize(new Dimension(130, 40));
        btnConnection.setMinimumSize(new Dimension(130, 30));
        btnConnection.setForeground(new Color(0x333333));
        panel1.add(btnConnection);

        hSpacer2.setPreferredSize(new Dimension(89, 10));
        hSpacer2.setMinimumSize(new Dimension(89, 12));
        hSpacer2.setMaximumSize(new Dimension(89, 12));
        panel1.add(hSpacer2);

        tfSearch.setForeground(new Color(0x333333));
        tfSearch.setPreferredSize(new Dimension(280, 40));
        tfSearch.setMinimumSize(new Dimension(280, 40));
        tfSearch.setMaximumSize(new Dimension(280, 40));
        tfSearch.setMargin(new Insets(3, 15, 3, 8));
        panel1.add(tfSearch);

        hSpacer3.setPreferredSize(new Dimension(98, 10));
        hSpacer3.setMinimumSize(new Dimension(98, 12));
        hSpacer3.setMaximumSize(new Dimension(98, 12));
        panel1.add(hSpacer3);

        btnServers.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0439");
        btnServers.setPreferredSize(new Dimension(230, 40));
        btnServers.setMaximumSize(new Dimension(230, 40));
        btnServers.setMinimumSize(new Dimension(230, 40));
        panel1.add(btnServers);

        contentPanel.add(panel1, BorderLayout.NORTH);

        scrollPane.setBackground(Color.white);

        // This placeholder model is replaced in customModify, which is why no columns or renderers
        // are set up here.
        tableStudy.setModel(new DefaultTableModel());
        tableStudy.setFont(new Font("Roboto", Font.PLAIN, 12));
        tableStudy.setForeground(new Color(0x333333));
        tableStudy.setRowHeight(35);
        // Stretching the table to the viewport height keeps the area below the last row the
        // table's own colour instead of the scroll pane's.
        tableStudy.setFillsViewportHeight(true);
        // Only one row can be selected at a time.
        tableStudy.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableStudy.setShowVerticalLines(false);
        scrollPane.setViewportView(tableStudy);

        contentPanel.add(scrollPane, BorderLayout.CENTER);

        dialogPane.add(contentPanel, BorderLayout.CENTER);

        buttonBar.setBorder(new EmptyBorder( 15 , 0 , 0 , 0 ) );
        buttonBar.setLayout(new BorderLayout());

        panel3.setBorder(new EmptyBorder( 15 , 0 , 0 , 0 ) );
        panel3.setOpaque(false);
        // A left-aligned FlowLayout with zero gaps, so spacing between buttons comes only from the
        // hSpacer panels.
        panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        btnSettings.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
        btnSettings.setPreferredSize(new Dimension(120, 40));
        btnSettings.setMinimumSize(new Dimension(120, 40));
        btnSettings.setMaximumSize(new Dimension(120, 40));
        btnSettings.setIconTextGap(10);
        btnSettings.setOpaque(false);
        btnSettings.setBorderPainted(false);
        btnSettings.setContentAreaFilled(false);
        // The icon is loaded by SvgJButton from this classpath path, and customModify later sets
        // its colour, background and rounded-corner states.
        btnSettings.setIconPath("icons/settings.svg");
        btnSettings.setRadius(6);
        panel3.add(btnSettings);

        hSpacer4.setPreferredSize(new Dimension(25, 10));
        hSpacer4.setMinimumSize(new Dimension(25, 12));
        hSpacer4.setMaximumSize(new Dimension(25, 32767));
        panel3.add(hSpacer4);

        btnArchive.setText("\u0410\u0440\u0445\u0438\u0432 \u042d\u041a\u0413");
        btnArchive.setPreferredSize(new Dimension(140, 40));
        btnArchive.setForeground(new Color(0xffffff));
        btnArchive.setBackground(new Color(0x607ca9));
        btnArchive.setFont(new Font("Roboto", Font.PLAIN, 14));
        btnArchive.setMaximumSize(new Dimension(140, 40));
        btnArchive.setMinimumSize(new Dimension(140, 40));
        panel3.add(btnArchive);

        hSpacer6.setPreferredSize(new Dimension(25, 10));
        hSpacer6.setMinimumSize(new Dimension(25, 12));
        hSpacer6.setMaximumSize(new Dimension(25, 32767));
        panel3.add(hSpacer6);

        btnArchiveHolter.setText("\u0410\u0440\u0445\u0438\u0432 \u0441\u0443\u0442\u043e\u0447\u043d\u044b\u0445 \u042d\u041a\u0413");
        btnArchiveHolter.setPreferredSize(new Dimension(170, 40));
        btnArchiveHolter.setForeground(new Color(0xffffff));
        btnArchiveHolter.setBackground(new Color(0x607ca9));
        btnArchiveHolter.setFont(new Font("Roboto", Font.PLAIN, 14));
        btnArchiveHolter.setMaximumSize(new Dimension(170, 40));
        btnArchiveHolter.setMinimumSize(new Dimension(170, 40));
        panel3.add(btnArchiveHolter);

        // Placing panel3 EAST pushes the button group to the right edge of the bottom bar.
        buttonBar.add(panel3, BorderLayout.EAST);

        dialogPane.add(buttonBar, BorderLayout.SOUTH);

        contentPane.add(dialogPane, BorderLayout.CENTER);
        // The window is sized from the preferred sizes above, then centred on its owner, or on the
        // screen when there is no owner.
        pack();
        setLocationRelativeTo(getOwner());

        // btnDelete is styled after pack() because it belongs to tableMenu, not to the packed
        // window.
        btnDelete.setText("\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
        btnDelete.setHorizontalAlignment(SwingConstants.LEFT);
        btnDelete.setMargin(new Insets(0, 11, 0, 0));
        btnDelete.setFont(new Font("Roboto", Font.PLAIN, 12));
        btnDelete.setForeground(new Color(0x333333));
        btnDelete.setBackground(Color.white);
        btnDelete.setPreferredSize(new Dimension(250, 36));
        btnDelete.setMinimumSize(new Dimension(250, 36));
        btnDelete.setMaximumSize(new Dimension(250, 36));
        btnDelete.setBorderPainted(false);
        // With the content area not filled, the only background drawn is the inset fill from
        // getSpecButton's paintComponent.
        btnDelete.setContentAreaFilled(false);
        tableMenu.add(btnDelete);
    }
}
