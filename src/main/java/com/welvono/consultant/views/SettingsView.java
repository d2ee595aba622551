/*
 * Builds a settings dialog on top of CustomDialog. It is laid out as two columns: the left holds
 * stacked option checkboxes, and the right holds two read-only program-path rows with choose
 * buttons plus two integration checkboxes. Three buttons sit along the bottom. The constructor
 * first runs initComponents, which begins with createUIComponents to build the icon-bearing
 * pnlEcpShow, then creates, sizes and nests every component and packs the window. After that,
 * customModify sets the title and the heading fonts. The class loads no saved values and attaches
 * no listeners; outside code reaches the components through the getters to fill them, read them
 * back and wire the buttons.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.ClickedPanel;
import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.CustomJCheckBox;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.kitfox.svg.SVGElementException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Every component is kept in a field so the getters can return the same instances after
 * construction. Fields named vSpacer or hSpacer are empty null-layout panels whose min, preferred
 * and max sizes set the gap between neighbouring rows or buttons.
 */
public class SettingsView extends CustomDialog {
    /**
     * Root panel that initComponents puts in the content pane's center. It carries the two-column
     * form in its center and buttonBar in its south, inside a 30-pixel empty border on every side.
     */
    private JPanel dialogPane;
    private JPanel panel10;
    private JPanel panel9;
    private JPanel contentLeftPanel;
    private JLabel label1;
    private JPanel vSpacer2;
    private CustomJCheckBox chAutoReceive;
    private JPanel vSpacer7;
    private CustomJCheckBox chDisableSoundNotification;
    private JPanel vSpacer8;
    private CustomJCheckBox chSingleEcgReceiveSignal;
    private JPanel vSpacer9;
    private CustomJCheckBox chUseECP;
    private JPanel vSpacer1;
    private CustomJCheckBox chPreviousEcgFullScreen;
    private JPanel vSpacer10;
    private CustomJCheckBox chPrintQTcExplanation;
    private JPanel vSpacer16;
    private CustomJCheckBox chShowArea;
    /**
     * A plain JCheckBox, unlike the CustomJCheckBox rows around it, so its font and padding are
     * set directly in initComponents. It starts hidden, as does chIncomingCallFiltering below.
     */
    private JCheckBox chSortExpertsByName;
    private JCheckBox chIncomingCallFiltering;
    private JPanel vSpacer4;
    private JLabel label2;
    private JPanel vSpacer3;
    private CustomJCheckBox chChooseTactics;
    private JPanel vSpacer11;
    private CustomJCheckBox chChooseAnamCode;
    private JPanel vSpacer12;
    private CustomJCheckBox chFullAreaForwarding;
    private JPanel vSpacer13;
    private CustomJCheckBox chDeleteStudyAfterSending;
    private JPanel vSpacer5;
    private JLabel label4;
    private JPanel vSpacer17;
    private CustomJCheckBox chRohmine;
    private JPanel vSpacer6;
    private JPanel contentRightPanel;
    private JPanel panel6;
    private JLabel label3;
    private JPanel vSpacer14;
    private JPanel panel7;
    private JPanel panel136;
    private JLabel label28;
    private JPanel pnlArea2;
    private JPanel pnlAreaTf2;
    /**
     * Read-only field for the first program row; because setEditable(false) is applied in
     * initComponents, its text only changes through setText called by whoever holds
     * getTfHolterPath.
     */
    private JTextField tfHolterPath;
    private JPanel hSpacer39;
    private JButton btnHolterPath;
    private JPanel vSpacer67;
    private JPanel panel8;
    private JPanel panel147;
    private JLabel label29;
    private JPanel pnlArea3;
    private JPanel pnlAreaTf3;
    private JTextField tfBPLabPath;
    private JPanel hSpacer40;
    private JButton btnBPLabPath;
    private JPanel vSpacer15;
    private JPanel panel1;
    private JLabel label5;
    private JPanel vSpacer18;
    /**
     * Declared as JPanel but assigned a ClickedPanel in createUIComponents, not in the main
     * creation list of initComponents; code that needs ClickedPanel methods has to cast the value
     * returned by getPnlEcpShow.
     */
    private JPanel pnlEcpShow;
    private CustomJCheckBox chEcpIntegration;
    private JPanel vSpacer19;
    private JPanel panel2;
    private CustomJCheckBox chGitSmpIntegration;
    private JPanel vSpacer20;
    private JPanel buttonBar;
    /**
     * The only JBlueButton here; its colors are still set explicitly in initComponents, alongside
     * the two plain JButtons for cancel and apply.
     */
    private JBlueButton btnOk;
    private JPanel hSpacer1;
    private JButton btnCancel;
    private JPanel hSpacer2;
    private JButton btnApply;

    /**
     * The order matters: initComponents must create the labels and checkboxes before customModify
     * can restyle them, or customModify would hit null fields.
     */
    public SettingsView(Window owner) {
        super(owner);
        initComponents();
        customModify();
    }

    /**
     * Runs after initComponents, and therefore after pack(). The window keeps the size computed
     * with the fonts in place at pack time, while the new heading font takes effect at the next
     * layout pass inside that size.
     */
    private void customModify() {
        setTitle("Настройки");
        // label1 gets StyleAndPalette.robotoMedium and the next four labels copy label1's font.
        // All five section headings therefore share one font, and changing this line changes them
        // all.
        label1.setFont(StyleAndPalette.robotoMedium);
        label2.setFont(label1.getFont());
        label3.setFont(label1.getFont());
        label4.setFont(label1.getFont());
        label5.setFont(label1.getFont());
        // Both integration checkboxes get StyleAndPalette.transparent as background, so what shows
        // behind them comes from their row panels, pnlEcpShow and panel2.
        chEcpIntegration.setBackground(StyleAndPalette.transparent);
        chGitSmpIntegration.setBackground(StyleAndPalette.transparent);


    }

    /**
     * Called first thing in initComponents so pnlEcpShow already exists when the layout code sizes
     * it and adds chEcpIntegration to it.
     */
    private void createUIComponents() {
        pnlEcpShow = new ClickedPanel();
        // Declared outside the try only so the catch-free flow below can reuse it; it stays null
        // if getResource fails before assignment.
        URI iconUri = null;
        try {
            // The SVG is looked up through the class loader, so the path is relative to the
            // classpath root. If the resource is absent, requireNonNull throws
            // NullPointerException, which is not one of the caught types and so leaves the
            // constructor.
            iconUri = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/arrowRight.svg")).toURI();
            SVGIcon svgIcon = new SVGIcon();
            svgIcon.setSvgURI(iconUri);
            svgIcon.setAntiAlias(true);
            // The icon gets a fresh SVGUniverse instead of a shared one. The diagram fetched and
            // modified on the next line then belongs to this universe alone, and the color change
            // stays with this icon.
            svgIcon.setSvgUniverse(new SVGUniverse());
            // getDiagram loads the file into the icon's own universe. The element with id "arrow"
            // has its stroke attribute replaced with the given color before the icon is handed to
            // the panel, so the panel paints the recolored arrow.
            svgIcon.getSvgUniverse().getDiagram(iconUri).getElement("arrow").setAttribute("stroke", 1, "#9A9A9A");
            ((ClickedPanel) pnlEcpShow).setIcon(svgIcon);
        } catch (URISyntaxException | SVGElementException e) {
            // On URISyntaxException or SVGElementException the trace is printed and construction
            // goes on; setIcon is then skipped, so pnlEcpShow remains a ClickedPanel without an
            // icon.
            e.printStackTrace();
        }
    }

    /**
     * Creates every component, then configures and nests them top-down. The order is: dialogPane,
     * panel10, panel9 with the left and right columns, then buttonBar, and finally packs and
     * positions the window. The braces only scope each container's setup block.
     */
    private void initComponents() {
        // Must come before the layout code because pnlEcpShow is created only there; every other
        // field is created in the list that follows.
        createUIComponents();
        dialogPane = new JPanel();
        panel10 = new JPanel();
        panel9 = new JPanel();
        contentLeftPanel = new JPanel();
        label1 = new JLabel();
        vSpacer2 = new JPanel(null);
        chAutoReceive = new CustomJCheckBox();
        vSpacer7 = new JPanel(null);
        chDisableSoundNotification = new CustomJCheckBox();
        vSpacer8 = new JPanel(null);
        chSingleEcgReceiveSignal = new CustomJCheckBox();
        vSpacer9 = new JPanel(null);
        chUseECP = new CustomJCheckBox();
        vSpacer1 = new JPanel(null);
        chPreviousEcgFullScreen = new CustomJCheckBox();
        vSpacer10 = new JPanel(null);
        chPrintQTcExplanation = new CustomJCheckBox();
        vSpacer16 = new JPanel(null);
        chShowArea = new CustomJCheckBox();
        chSortExpertsByName = new JCheckBox();
        chIncomingCallFiltering = new JCheckBox();
        vSpacer4 = new JPanel(null);
        label2 = new JLabel();
        vSpacer3 = new JPanel(null);
        chChooseTactics = new CustomJCheckBox();
        vSpacer11 = new JPanel(null);
        chChooseAnamCode = new CustomJCheckBox();
        vSpacer12 = new JPanel(null);
        chFullAreaForwarding = new CustomJCheckBox();
        vSpacer13 = new JPanel(null);
        chDeleteStudyAfterSending = new CustomJCheckBox();
        vSpacer5 = new JPanel(null);
        label4 = new JLabel();
        vSpacer17 = new JPanel(null);
        chRohmine = new CustomJCheckBox();
        vSpacer6 = new JPanel(null);
        contentRightPanel = new JPanel();
        panel6 = new JPanel();
        label3 = new JLabel();
        vSpacer14 = new JPanel(null);
        panel7 = new JPanel();
        panel136 = new JPanel();
        label28 = new JLabel();
        pnlArea2 = new JPanel();
        pnlAreaTf2 = new JPanel();
        tfHolterPath = new JTextField();
        hSpacer39 = new JPanel(null);
        btnHolterPath = new JButton();
        vSpacer67 = new JPanel(null);
        panel8 = new JPanel();
        panel147 = new JPanel();
        label29 = new JLabel();
        pnlArea3 = new JPanel();
        pnlAreaTf3 = new JPanel();
        tfBPLabPath = new JTextField();
        hSpacer40 = new JPanel(null);
        btnBPLabPath = new JButton();
        vSpacer15 = new JPanel(null);
        panel1 = new JPanel();
        label5 = new JLabel();
        vSpacer18 = new JPanel(null);
        chEcpIntegration = new CustomJCheckBox();
        vSpacer19 = new JPanel(null);
        panel2 = new JPanel();
        chGitSmpIntegration = new CustomJCheckBox();
        vSpacer20 = new JPanel(null);
        buttonBar = new JPanel();
        btnOk = new JBlueButton();
        hSpacer1 = new JPanel(null);
        btnCancel = new JButton();
        hSpacer2 = new JPanel(null);
        btnApply = new JButton();

        //======== this ========
        setMinimumSize(new Dimension(1000, 550));
        // The content pane gets a BorderLayout so dialogPane, added to its center at the end,
        // fills the whole client area of the dialog.
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(30, 30, 30, 30));
            // The preferred size is set explicitly, so pack() uses 900x650 for this panel rather
            // than summing its children. The 30-pixel border then leaves 840x590 for the columns
            // and button bar.
            dialogPane.setPreferredSize(new Dimension(900, 650));
            dialogPane.setMinimumSize(new Dimension(900, 550));
            dialogPane.setLayout(new BorderLayout());

            //======== panel10 ========
            {
                // A vertical box with a single child, panel9. It gives the center of dialogPane a
                // BoxLayout parent that honors panel9's sizes.
                panel10.setLayout(new BoxLayout(panel10, BoxLayout.Y_AXIS));

                //======== panel9 ========
                {
                    // A horizontal box placing contentLeftPanel and contentRightPanel side by
                    // side, in that order of add calls.
                    panel9.setLayout(new BoxLayout(panel9, BoxLayout.X_AXIS));

                    //======== contentLeftPanel ========
                    {
                        // The left column's min and max are both 450x600. BoxLayout on panel9
                        // therefore cannot shrink or grow it past 450 wide, and the right column
                        // absorbs width changes.
                        contentLeftPanel.setMaximumSize(new Dimension(450, 600));
                        contentLeftPanel.setMinimumSize(new Dimension(450, 600));
                        contentLeftPanel.setLayout(new BoxLayout(contentLeftPanel, BoxLayout.Y_AXIS));

                        //---- label1 ----
                        label1.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u041f\u0440\u0438\u0435\u043c\u0430");
                        // First section heading of the left column; its font is replaced later in
                        // customModify.
                        contentLeftPanel.add(label1);

                        //---- vSpacer2 ----
                        vSpacer2.setPreferredSize(new Dimension(10, 11));
                        // A fixed 11-pixel vertical gap. Min, preferred and max heights are all
                        // 11, so the vertical BoxLayout never changes it, whatever width it
                        // reports.
                        vSpacer2.setMinimumSize(new Dimension(12, 11));
                        vSpacer2.setMaximumSize(new Dimension(454, 11));
                        vSpacer2.setOpaque(false);
                        contentLeftPanel.add(vSpacer2);

                        //---- chAutoReceive ----
                        chAutoReceive.setText("\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u043f\u0440\u0438\u0435\u043c");
                        // Empty border strips the checkbox's default insets. The 26-pixel row
                        // height is then all content, and max equal to preferred (300x26) keeps
                        // BoxLayout from stretching the row.
                        chAutoReceive.setBorder(BorderFactory.createEmptyBorder());
                        chAutoReceive.setPreferredSize(new Dimension(300, 26));
                        chAutoReceive.setMinimumSize(new Dimension(180, 26));
                        chAutoReceive.setMaximumSize(new Dimension(300, 26));
                        contentLeftPanel.add(chAutoReceive);

                        //---- vSpacer7 ----
                        vSpacer7.setPreferredSize(new Dimension(10, 9));
                        // Standard 9-pixel gap between checkbox rows within a section. The 32767
                        // max width lets it span the column without affecting height.
                        vSpacer7.setMaximumSize(new Dimension(32767, 9));
                        vSpacer7.setMinimumSize(new Dimension(12, 9));
                        vSpacer7.setOpaque(false);
                        contentLeftPanel.add(vSpacer7);

                        //---- chDisableSoundNotification ----
                        chDisableSoundNotification.setText("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a\u043e\u0432\u043e\u0435 \u043e\u043f\u043e\u0432\u0435\u0449\u0435\u043d\u0438\u0435");
                        chDisableSoundNotification.setBorder(BorderFactory.createEmptyBorder());
                        chDisableSoundNotification.setPreferredSize(new Dimension(300, 26));
                        chDisableSoundNotification.setMinimumSize(new Dimension(180, 26));
                        chDisableSoundNotification.setMaximumSize(new Dimension(300, 26));
                        contentLeftPanel.add(chDisableSoundNotification);

                        //---- vSpacer8 ----
                        vSpacer8.setPreferredSize(new Dimension(10, 9));
                        vSpacer8.setMaximumSize(new Dimension(32767, 9));
                        vSpacer8.setMinimumSize(new Dimension(12, 9));
                        vSpacer8.setOpaque(false);
                        contentLeftPanel.add(vSpacer8);

                        //---- chSingleEcgReceiveSignal ----
                        chSingleEcgReceiveSignal.setText("\u041e\u0434\u043d\u043e\u043a\u0440\u0430\u0442\u043d\u044b\u0439 \u0441\u0438\u0433\u043d\u0430\u043b \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u042d\u041a\u0413");
                        chSingleEcgReceiveSignal.setBorder(BorderFactory.createEmptyBorder());
                        chSingleEcgReceiveSignal.setMaximumSize(new Dimension(300, 26));
                        chSingleEcgReceiveSignal.setMinimumSize(new Dimension(180, 26));
                        chSingleEcgReceiveSignal.setPreferredSize(new Dimension(300, 26));
                        contentLeftPanel.add(chSingleEcgReceiveSignal);

                        //---- vSpacer9 ----
                        vSpacer9.setPreferredSize(new Dimension(10, 9));
                        vSpacer9.setMaximumSize(new Dimension(32767, 9));
                        vSpacer9.setMinimumSize(new Dimension(12, 9));
                        vSpacer9.setOpaque(false);
                        contentLeftPanel.add(vSpacer9);

                        //---- chUseECP ----
                        chUseECP.setText("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u042d\u0426\u041f");
                        chUseECP.setBorder(BorderFactory.createEmptyBorder());
                        chUseECP.setMaximumSize(new Dimension(300, 26));
                        chUseECP.setMinimumSize(new Dimension(180, 26));
                        chUseECP.setPreferredSize(new Dimension(300, 26));
                        contentLeftPanel.add(chUseECP);

                        //---- vSpacer1 ----
                        vSpacer1.setMaximumSize(new Dimension(12, 20));
                        // A 20-pixel gap, larger than the 9-pixel spacing elsewhere, splitting the
                        // first four receive options from the display-related ones that follow.
                        vSpacer1.setMinimumSize(new Dimension(12, 20));
                        vSpacer1.setPreferredSize(new Dimension(10, 20));
                        vSpacer1.setOpaque(false);
                        contentLeftPanel.add(vSpacer1);

                        //---- chPreviousEcgFullScreen ----
                        chPreviousEcgFullScreen.setText("\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0430\u044f \u042d\u041a\u0413 \u0432\u043e \u0432\u0435\u0441\u044c \u044d\u043a\u0440\u0430\u043d");
                        chPreviousEcgFullScreen.setBorder(BorderFactory.createEmptyBorder());
                        chPreviousEcgFullScreen.setPreferredSize(new Dimension(300, 26));
                        chPreviousEcgFullScreen.setMinimumSize(new Dimension(180, 26));
                        chPreviousEcgFullScreen.setMaximumSize(new Dimension(300, 26));
                        contentLeftPanel.add(chPreviousEcgFullScreen);

                        //---- vSpacer10 ----
                        vSpacer10.setPreferredSize(new Dimension(10, 9));
                        vSpacer10.setMaximumSize(new Dimension(32767, 9));
                        vSpacer10.setMinimumSize(new Dimension(12, 9));
                        vSpacer10.setOpaque(false);
                        contentLeftPanel.add(vSpacer10);

                        //---- chPrintQTcExplanation ----
                        chPrintQTcExplanation.setText("\u041f\u0435\u0447\u0430\u0442\u0430\u0442\u044c \u043f\u043e\u044f\u0441\u043d\u0435\u043d\u0438\u044f QTc \u0411\u0430\u0437\u0435\u0442\u0442\u0430");
                        chPrintQTcExplanation.setBorder(BorderFactory.createEmptyBorder());
                        chPrintQTcExplanation.setPreferredSize(new Dimension(300, 26));
                        chPrintQTcExplanation.setMaximumSize(new Dimension(300, 26));
                        chPrintQTcExplanation.setMinimumSize(new Dimension(180, 26));
                        contentLeftPanel.add(chPrintQTcExplanation);

                        //---- vSpacer16 ----
                        vSpacer16.setPreferredSize(new Dimension(10, 9));
                        vSpacer16.setMaximumSize(new Dimension(32767, 9));
                        vSpacer16.setMinimumSize(new Dimension(12, 9));
                        vSpacer16.setOpaque(false);
                        // Hidden together with chShowArea below. BoxLayout gives invisible
                        // children zero size, so neither takes room until both are made visible.
                        // Showing only the checkbox would put it flush against the row above.
                        vSpacer16.setVisible(false);
                        contentLeftPanel.add(vSpacer16);

                        //---- chShowArea ----
                        chShowArea.setText("\u041f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u043e\u043a \u0432 \u043e\u0447\u0435\u0440\u0435\u0434\u0438");
                        chShowArea.setBorder(BorderFactory.createEmptyBorder());
                        chShowArea.setPreferredSize(new Dimension(300, 26));
                        chShowArea.setMaximumSize(new Dimension(300, 26));
                        chShowArea.setMinimumSize(new Dimension(180, 26));
                        // Starts hidden; getChShowArea is the only way to reveal it.
                        chShowArea.setVisible(false);
                        contentLeftPanel.add(chShowArea);

                        //---- chSortExpertsByName ----
                        chSortExpertsByName.setText("\u0421\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u044d\u043a\u0441\u043f\u0435\u0440\u0442\u043e\u0432 \u043f\u043e \u0438\u043c\u0435\u043d\u0438");
                        // Plain JCheckBox styling: the font is built directly and the 15-pixel
                        // bottom border stands in for a spacer panel. Like
                        // chIncomingCallFiltering, it is hidden, so BoxLayout gives it no height.
                        chSortExpertsByName.setFont(new Font("Roboto", 0, 14));
                        chSortExpertsByName.setBorder(new EmptyBorder(0, 0, 15, 0));
                        chSortExpertsByName.setVisible(false);
                        chSortExpertsByName.setMinimumSize(new Dimension(152, 45));
                        contentLeftPanel.add(chSortExpertsByName);

                        //---- chIncomingCallFiltering ----
                        chIncomingCallFiltering.setText("\u0424\u0438\u043b\u044c\u0442\u0440\u0430\u0446\u0438\u044f \u0432\u0445\u043e\u0434\u044f\u0449\u0438\u0445 \u0432\u044b\u0437\u043e\u0432\u043e\u0432");
                        chIncomingCallFiltering.setFont(new Font("Roboto", 0, 14));
                        chIncomingCallFiltering.setBorder(new EmptyBorder(0, 0, 15, 0));
                        chIncomingCallFiltering.setMinimumSize(new Dimension(152, 45));
                        chIncomingCallFiltering.setVisible(false);
                        contentLeftPanel.add(chIncomingCallFiltering);

                        //---- vSpacer4 ----
                        vSpacer4.setMaximumSize(new Dimension(12, 30));
                        // A 30-pixel gap separating the receive section from the sending section
                        // heading that follows.
                        vSpacer4.setMinimumSize(new Dimension(12, 30));
                        vSpacer4.setPreferredSize(new Dimension(10, 30));
                        vSpacer4.setOpaque(false);
                        contentLeftPanel.add(vSpacer4);

                        //---- label2 ----
                        label2.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");
                        // The heading's min and max width are fixed at 454, while its height of 17
                        // matches one text line in the heading font.
                        label2.setMaximumSize(new Dimension(454, 17));
                        label2.setMinimumSize(new Dimension(454, 17));
                        contentLeftPanel.add(label2);

                        //---- vSpacer3 ----
                        vSpacer3.setPreferredSize(new Dimension(10, 11));
                        vSpacer3.setMinimumSize(new Dimension(12, 11));
                        vSpacer3.setMaximumSize(new Dimension(454, 11));
                        vSpacer3.setOpaque(false);
                        contentLeftPanel.add(vSpacer3);

                        //---- chChooseTactics ----
                        chChooseTactics.setText("\u0412\u044b\u0431\u0438\u0440\u0430\u0442\u044c \u0442\u0430\u043a\u0442\u0438\u043a\u0443");
                        chChooseTactics.setBorder(BorderFactory.createEmptyBorder());
                        // A 4-pixel gap between box and text on the sending-section checkboxes;
                        // the receive-section ones leave the default.
                        chChooseTactics.setIconTextGap(4);
                        chChooseTactics.setPreferredSize(new Dimension(300, 26));
                        chChooseTactics.setMinimumSize(new Dimension(142, 26));
                        chChooseTactics.setMaximumSize(new Dimension(300, 26));
                        contentLeftPanel.add(chChooseTactics);

                        //---- vSpacer11 ----
                        vSpacer11.setPreferredSize(new Dimension(10, 9));
                        vSpacer11.setMaximumSize(new Dimension(32767, 9));
                        vSpacer11.setMinimumSize(new Dimension(12, 9));
                        vSpacer11.setOpaque(false);
                        contentLeftPanel.add(vSpacer11);

                        //---- chChooseAnamCode ----
                        chChooseAnamCode.setText("\u0412\u044b\u0431\u0438\u0440\u0430\u0442\u044c \u043a\u043e\u0434 \u043d\u0430\u0440\u0443\u0448\u0435\u043d\u0438\u044f");
                        chChooseAnamCode.setBorder(BorderFactory.createEmptyBorder());
                        chChooseAnamCode.setIconTextGap(4);
                        chChooseAnamCode.setPreferredSize(new Dimension(300, 26));
                        chChooseAnamCode.setMinimumSize(new Dimension(192, 26));
                        chChooseAnamCode.setMaximumSize(new Dimension(300, 26));
                        contentLeftPanel.add(chChooseAnamCode);

                        //---- vSpacer12 ----
                        vSpacer12.setPreferredSize(new Dimension(10, 9));
                        vSpacer12.setMaximumSize(new Dimension(32767, 9));
                        vSpacer12.setMinimumSize(new Dimension(12, 9));
                        vSpacer12.setOpaque(false);
                        contentLeftPanel.add(vSpacer12);

                        //---- chFullAreaForwarding ----
                        chFullAreaForwarding.setText("\u041f\u0435\u0440\u0435\u0430\u0434\u0440\u0435\u0441\u0430\u0446\u0438\u044f \u043f\u043e \u0432\u0441\u0435\u043c\u0443 \u0443\u0447\u0430\u0441\u0442\u043a\u0443");
                        chFullAreaForwarding.setBorder(BorderFactory.createEmptyBorder());
                        chFullAreaForwarding.setIconTextGap(4);
                        chFullAreaForwarding.setPreferredSize(new Dimension(300, 26));
                        chFullAreaForwarding.setMinimumSize(new Dimension(239, 26));
                        chFullAreaForwarding.setMaximumSize(new Dimension(300, 26));
                        contentLeftPanel.add(chFullAreaForwarding);

                        //---- vSpacer13 ----
                        vSpacer13.setPreferredSize(new Dimension(10, 9));
                        vSpacer13.setMaximumSize(new Dimension(32767, 9));
                        vSpacer13.setMinimumSize(new Dimension(12, 9));
                        vSpacer13.setOpaque(false);
                        contentLeftPanel.add(vSpacer13);

                        //---- chDeleteStudyAfterSending ----
                        chDeleteStudyAfterSending.setText("\u0423\u0434\u0430\u043b\u044f\u0442\u044c \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u043f\u043e\u0441\u043b\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");
                        chDeleteStudyAfterSending.setBorder(BorderFactory.createEmptyBorder());
                        chDeleteStudyAfterSending.setIconTextGap(4);
                        chDeleteStudyAfterSending.setPreferredSize(new Dimension(300, 26));
                        chDeleteStudyAfterSending.setMinimumSize(new Dimension(338, 26));
                        chDeleteStudyAfterSending.setMaximumSize(new Dimension(300, 26));
                        contentLeftPanel.add(chDeleteStudyAfterSending);

                        //---- vSpacer5 ----
                        vSpacer5.setMaximumSize(new Dimension(12, 30));
                        vSpacer5.setMinimumSize(new Dimension(12, 30));
                        vSpacer5.setPreferredSize(new Dimension(10, 30));
                        vSpacer5.setOpaque(false);
                        contentLeftPanel.add(vSpacer5);

                        //---- label4 ----
                        label4.setText("\u0414\u0440\u0443\u0433\u0438\u0435 \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
                        contentLeftPanel.add(label4);

                        //---- vSpacer17 ----
                        vSpacer17.setPreferredSize(new Dimension(10, 11));
                        vSpacer17.setMinimumSize(new Dimension(12, 11));
                        vSpacer17.setMaximumSize(new Dimension(454, 11));
                        vSpacer17.setOpaque(false);
                        contentLeftPanel.add(vSpacer17);

                        //---- chRohmine ----
                        chRohmine.setText("<html><body><p>\u0417\u0430\u043c\u0435\u043d\u0438\u0442\u044c \u0442\u0435\u043a\u0443\u0449\u0443\u044e \u0431\u0430\u0437\u0443 \u0431\u0430\u0437\u043e\u0439 \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f \u0420\u041e\u0425\u041c\u0418\u041d\u042d</p></body></html>");
                        // The text is wrapped in HTML so the label renders through Swing's HTML
                        // support. The row is 36 pixels tall instead of 26, and its max width is
                        // 350, wider than the other rows' 300.
                        chRohmine.setBorder(BorderFactory.createEmptyBorder());
                        chRohmine.setPreferredSize(new Dimension(300, 36));
                        chRohmine.setMaximumSize(new Dimension(350, 36));
                        chRohmine.setMinimumSize(new Dimension(180, 36));
                        contentLeftPanel.add(chRohmine);

                        //---- vSpacer6 ----
                        vSpacer6.setOpaque(false);
                        // No sizes are set, so this panel's maximum height is left at the
                        // component default while its preferred height stays small. The vertical
                        // BoxLayout hands it most of the spare height, which keeps the rows above
                        // packed against the top of the 600-pixel column.
                        contentLeftPanel.add(vSpacer6);
                    }
                    panel9.add(contentLeftPanel);

                    //======== contentRightPanel ========
                    {
                        // Only a maximum is set for the right column (450x650). Within panel9 it
                        // can shrink below its preferred width, while the left column's min of 450
                        // holds.
                        contentRightPanel.setMaximumSize(new Dimension(450, 650));
                        contentRightPanel.setLayout(new BoxLayout(contentRightPanel, BoxLayout.Y_AXIS));

                        //======== panel6 ========
                        {
                            panel6.setOpaque(false);
                            // BorderLayout lets label3 fill the row width, while the 17-pixel max
                            // height stops the vertical BoxLayout from stretching the heading row.
                            panel6.setMaximumSize(new Dimension(32767, 17));
                            panel6.setLayout(new BorderLayout());

                            //---- label3 ----
                            label3.setText("\u041f\u0443\u0442\u044c \u043a \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044b\u043c \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430\u043c");
                            label3.setMaximumSize(new Dimension(454, 17));
                            label3.setMinimumSize(new Dimension(454, 17));
                            panel6.add(label3, BorderLayout.CENTER);
                        }
                        contentRightPanel.add(panel6);

                        //---- vSpacer14 ----
                        vSpacer14.setMaximumSize(new Dimension(454, 11));
                        vSpacer14.setMinimumSize(new Dimension(12, 11));
                        vSpacer14.setPreferredSize(new Dimension(10, 11));
                        vSpacer14.setOpaque(false);
                        contentRightPanel.add(vSpacer14);

                        //======== panel7 ========
                        {
                            panel7.setOpaque(false);
                            // Left-aligned FlowLayout with zero gaps pins panel136 to the left
                            // edge of the column. The 63-pixel max height caps how tall BoxLayout
                            // can make this row.
                            panel7.setMaximumSize(new Dimension(32767, 63));
                            panel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                            //======== panel136 ========
                            {
                                // Stacks a caption label on top (NORTH) of the input row (SOUTH);
                                // nothing occupies CENTER, so extra height ends up between them.
                                panel136.setMaximumSize(new Dimension(454, 63));
                                panel136.setMinimumSize(new Dimension(454, 58));
                                panel136.setOpaque(false);
                                panel136.setLayout(new BorderLayout());

                                //---- label28 ----
                                label28.setText("\u041c\u0438\u043e\u043a\u0430\u0440\u0434-\u0425\u043e\u043b\u0442\u0435\u0440");
                                label28.setHorizontalTextPosition(SwingConstants.LEFT);
                                label28.setForeground(new Color(102, 102, 102));
                                panel136.add(label28, BorderLayout.NORTH);

                                //======== pnlArea2 ========
                                {
                                    pnlArea2.setOpaque(false);
                                    pnlArea2.setBorder(BorderFactory.createEmptyBorder());
                                    pnlArea2.setMaximumSize(new Dimension(454, 32767));
                                    pnlArea2.setMinimumSize(new Dimension(454, 36));
                                    // FlowLayout sizes each child by its preferred size only. The
                                    // row measures 290 (field) + 20 (hSpacer39) + 90 (button) =
                                    // 400 pixels wide and 40 tall, and the min and max sizes set
                                    // on those children do not change that.
                                    pnlArea2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                                    //======== pnlAreaTf2 ========
                                    {
                                        pnlAreaTf2.setBackground(Color.white);
                                        pnlAreaTf2.setMinimumSize(new Dimension(300, 36));
                                        pnlAreaTf2.setOpaque(false);
                                        pnlAreaTf2.setLayout(new BoxLayout(pnlAreaTf2, BoxLayout.X_AXIS));

                                        //---- tfHolterPath ----
                                        tfHolterPath.setPreferredSize(new Dimension(290, 40));
                                        // The user cannot type a path. Only code with access to
                                        // getTfHolterPath can set the text, presumably after
                                        // btnHolterPath is pressed, but that wiring is not done
                                        // here.
                                        tfHolterPath.setEditable(false);
                                        tfHolterPath.setMargin(new Insets(3, 20, 3, 8));
                                        tfHolterPath.setBackground(Color.white);
                                        tfHolterPath.setMaximumSize(new Dimension(290, 40));
                                        tfHolterPath.setMinimumSize(new Dimension(290, 40));
                                        pnlAreaTf2.add(tfHolterPath);
                                    }
                                    pnlArea2.add(pnlAreaTf2);

                                    //---- hSpacer39 ----
                                    hSpacer39.setPreferredSize(new Dimension(20, 10));
                                    hSpacer39.setOpaque(false);
                                    hSpacer39.setMinimumSize(new Dimension(20, 12));
                                    hSpacer39.setMaximumSize(new Dimension(20, 32767));
                                    pnlArea2.add(hSpacer39);

                                    //---- btnHolterPath ----
                                    btnHolterPath.setText("\u0412\u044b\u0431\u0440\u0430\u0442\u044c");
                                    // At 90x40 the button matches the field's height. No action is
                                    // attached in this class, so pressing it does nothing until
                                    // outside code adds a listener via getBtnHolterPath.
                                    btnHolterPath.setPreferredSize(new Dimension(90, 40));
                                    btnHolterPath.setBackground(Color.white);
                                    btnHolterPath.setMinimumSize(new Dimension(90, 40));
                                    btnHolterPath.setMaximumSize(new Dimension(98, 40));
                                    pnlArea2.add(btnHolterPath);
                                }
                                panel136.add(pnlArea2, BorderLayout.SOUTH);
                            }
                            panel7.add(panel136);
                        }
                        contentRightPanel.add(panel7);

                        //---- vSpacer67 ----
                        vSpacer67.setMinimumSize(new Dimension(12, 11));
                        vSpacer67.setMaximumSize(new Dimension(32767, 11));
                        vSpacer67.setOpaque(false);
                        vSpacer67.setPreferredSize(new Dimension(10, 11));
                        contentRightPanel.add(vSpacer67);

                        //======== panel8 ========
                        {
                            panel8.setOpaque(false);
                            panel8.setMaximumSize(new Dimension(32767, 63));
                            // Same structure as panel7, repeated for the second program row: a
                            // caption above a read-only field, a 20-pixel spacer and a choose
                            // button.
                            panel8.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                            //======== panel147 ========
                            {
                                panel147.setMaximumSize(new Dimension(454, 63));
                                panel147.setMinimumSize(new Dimension(400, 58));
                                panel147.setPreferredSize(new Dimension(600, 58));
                                panel147.setOpaque(false);
                                panel147.setLayout(new BorderLayout());

                                //---- label29 ----
                                label29.setText("BPlab");
                                label29.setHorizontalTextPosition(SwingConstants.LEFT);
                                label29.setForeground(new Color(102, 102, 102));
                                panel147.add(label29, BorderLayout.NORTH);

                                //======== pnlArea3 ========
                                {
                                    pnlArea3.setOpaque(false);
                                    pnlArea3.setBorder(BorderFactory.createEmptyBorder());
                                    pnlArea3.setMaximumSize(new Dimension(454, 32767));
                                    pnlArea3.setMinimumSize(new Dimension(454, 36));
                                    pnlArea3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                                    //======== pnlAreaTf3 ========
                                    {
                                        pnlAreaTf3.setBackground(Color.white);
                                        pnlAreaTf3.setMinimumSize(new Dimension(300, 36));
                                        pnlAreaTf3.setOpaque(false);
                                        pnlAreaTf3.setLayout(new BoxLayout(pnlAreaTf3, BoxLayout.X_AXIS));

                                        //---- tfBPLabPath ----
                                        tfBPLabPath.setPreferredSize(new Dimension(290, 40));
                                        // Read-only like tfHolterPath, so its value is likewise
                                        // set only through getTfBPLabPath.
                                        tfBPLabPath.setEditable(false);
                                        tfBPLabPath.setMargin(new Insets(3, 20, 3, 8));
                                        tfBPLabPath.setBackground(Color.white);
                                        tfBPLabPath.setMaximumSize(new Dimension(290, 40));
                                        tfBPLabPath.setMinimumSize(new Dimension(290, 40));
                                        pnlAreaTf3.add(tfBPLabPath);
                                    }
                                    pnlArea3.add(pnlAreaTf3);

                                    //---- hSpacer40 ----
                                    hSpacer40.setPreferredSize(new Dimension(20, 10));
                                    hSpacer40.setOpaque(false);
                                    hSpacer40.setMinimumSize(new Dimension(20, 12));
                                    hSpacer40.setMaximumSize(new Dimension(20, 32767));
                                    pnlArea3.add(hSpacer40);

                                    //---- btnBPLabPath ----
                                    btnBPLabPath.setText("\u0412\u044b\u0431\u0440\u0430\u0442\u044c");
                                    btnBPLabPath.setPreferredSize(new Dimension(90, 40));
                                    btnBPLabPath.setBackground(Color.white);
                                    btnBPLabPath.setMinimumSize(new Dimension(90, 40));
                                    btnBPLabPath.setMaximumSize(new Dimension(98, 40));
                                    pnlArea3.add(btnBPLabPath);
                                }
                                panel147.add(pnlArea3, BorderLayout.SOUTH);
                            }
                            panel8.add(panel147);
                        }
                        contentRightPanel.add(panel8);

                        //---- vSpacer15 ----
                        vSpacer15.setOpaque(false);
                        // A 30-pixel gap before the integration section, matching the 30-pixel
                        // section breaks in the left column.
                        vSpacer15.setMaximumSize(new Dimension(32767, 30));
                        vSpacer15.setMinimumSize(new Dimension(12, 30));
                        vSpacer15.setPreferredSize(new Dimension(10, 30));
                        contentRightPanel.add(vSpacer15);

                        //======== panel1 ========
                        {
                            panel1.setMaximumSize(new Dimension(32767, 20));
                            // FlowLayout LEFT with zero gaps keeps label5 at its preferred size
                            // against the left edge. The 20-pixel max height stops BoxLayout from
                            // growing the heading row.
                            panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                            //---- label5 ----
                            label5.setText("\u0418\u043d\u0442\u0435\u0433\u0440\u0430\u0446\u0438\u044f \u0441 \u041c\u0418\u0421");
                            panel1.add(label5);
                        }
                        contentRightPanel.add(panel1);

                        //---- vSpacer18 ----
                        vSpacer18.setOpaque(false);
                        vSpacer18.setMaximumSize(new Dimension(32767, 11));
                        vSpacer18.setMinimumSize(new Dimension(12, 11));
                        vSpacer18.setPreferredSize(new Dimension(10, 11));
                        contentRightPanel.add(vSpacer18);

                        //======== pnlEcpShow ========
                        {
                            // Min, preferred and max are all 450x30, fixing the clickable row's
                            // size in the right column regardless of available space.
                            pnlEcpShow.setMaximumSize(new Dimension(450, 30));
                            pnlEcpShow.setMinimumSize(new Dimension(450, 30));
                            pnlEcpShow.setPreferredSize(new Dimension(450, 30));
                            pnlEcpShow.setBorder(BorderFactory.createEmptyBorder());
                            pnlEcpShow.setLayout(new BorderLayout());

                            //---- chEcpIntegration ----
                            chEcpIntegration.setText("\u0415\u0426\u041f");
                            // In the BorderLayout only WEST is filled. The checkbox keeps its
                            // preferred width at the left, and the rest of the 450-pixel row is
                            // bare ClickedPanel area.
                            pnlEcpShow.add(chEcpIntegration, BorderLayout.WEST);
                        }
                        contentRightPanel.add(pnlEcpShow);

                        //---- vSpacer19 ----
                        vSpacer19.setOpaque(false);
                        vSpacer19.setMaximumSize(new Dimension(32767, 9));
                        vSpacer19.setMinimumSize(new Dimension(12, 9));
                        vSpacer19.setPreferredSize(new Dimension(10, 9));
                        contentRightPanel.add(vSpacer19);

                        //======== panel2 ========
                        {
                            // Sized exactly like pnlEcpShow, 450x30, so the two integration rows
                            // line up, but this one is a plain JPanel without an icon.
                            panel2.setMaximumSize(new Dimension(450, 30));
                            panel2.setMinimumSize(new Dimension(450, 30));
                            panel2.setBorder(BorderFactory.createEmptyBorder());
                            panel2.setPreferredSize(new Dimension(450, 30));
                            panel2.setLayout(new BorderLayout());

                            //---- chGitSmpIntegration ----
                            chGitSmpIntegration.setText("\u0413\u0418\u0422: \u0421\u041c\u041f");
                            panel2.add(chGitSmpIntegration, BorderLayout.WEST);
                        }
                        contentRightPanel.add(panel2);

                        //---- vSpacer20 ----
                        vSpacer20.setOpaque(false);
                        vSpacer20.setMinimumSize(new Dimension(12, 11));
                        vSpacer20.setPreferredSize(new Dimension(10, 11));
                        // No maximum is set, so like vSpacer6 in the left column this spacer can
                        // take the spare height of the right column, keeping the rows above at the
                        // top.
                        contentRightPanel.add(vSpacer20);
                    }
                    // Added after contentLeftPanel, so the horizontal box places the right column
                    // second.
                    panel9.add(contentRightPanel);
                }
                panel10.add(panel9);
            }
            dialogPane.add(panel10, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(BorderFactory.createEmptyBorder());
                // FlowLayout TRAILING with zero gaps pushes the buttons to the trailing edge. In a
                // left-to-right locale that is the right side, so OK ends up leftmost of the
                // three, followed by cancel and apply.
                buttonBar.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));

                //---- btnOk ----
                btnOk.setText("\u041e\u041a");
                // Each bottom button is 140x40. With two 20-pixel spacers the bar's preferred
                // width is 3 × 140 + 2 × 20 = 460 pixels.
                btnOk.setPreferredSize(new Dimension(140, 40));
                btnOk.setForeground(Color.white);
                btnOk.setBackground(new Color(96, 124, 169));
                btnOk.setFont(new Font("Roboto", Font.PLAIN, 14));
                buttonBar.add(btnOk);

                //---- hSpacer1 ----
                hSpacer1.setPreferredSize(new Dimension(20, 10));
                // A null-layout panel with only a preferred size acts as a fixed 20-pixel
                // horizontal gap, because FlowLayout uses preferred sizes.
                buttonBar.add(hSpacer1);

                //---- btnCancel ----
                btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
                btnCancel.setPreferredSize(new Dimension(140, 40));
                btnCancel.setFont(new Font("Roboto", Font.PLAIN, 14));
                buttonBar.add(btnCancel);

                //---- hSpacer2 ----
                hSpacer2.setPreferredSize(new Dimension(20, 10));
                buttonBar.add(hSpacer2);

                //---- btnApply ----
                btnApply.setText("\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c");
                btnApply.setPreferredSize(new Dimension(140, 40));
                btnApply.setFont(new Font("Roboto", Font.PLAIN, 14));
                buttonBar.add(btnApply);
            }
            // In the SOUTH of dialogPane, the bar gets its preferred 40-pixel height and the form
            // above takes the rest.
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Sizes the window from the content pane's preferred size, dialogPane's 900x650 plus frame
        // decorations. Because setMinimumSize(1000, 550) ran first, Window enlarges the result to
        // at least 1000 wide.
        pack();
        // Called after pack() so the final size is known when centering over the owner; with a
        // null owner, Window centers the dialog on the screen.
        setLocationRelativeTo(getOwner());
    }

    /**
     * The getters from here on return the field references themselves, so changes a caller makes,
     * such as adding listeners or toggling states, act on the components shown in this dialog.
     */
    public JPanel getDialogPane() {
        return dialogPane;
    }


    public JPanel getPanel10() {
        return panel10;
    }


    public JPanel getPanel9() {
        return panel9;
    }


    public JPanel getContentLeftPanel() {
        return contentLeftPanel;
    }


    public JLabel getLabel1() {
        return label1;
    }


    public JPanel getVSpacer2() {
        return vSpacer2;
    }


    /**
     * The checkbox starts unchecked because initComponents never calls setSelected. Callers have
     * to load the saved value through this getter before showing the dialog.
     */
    public CustomJCheckBox getChAutoReceive() {
        return chAutoReceive;
    }


    public JPanel getVSpacer7() {
        return vSpacer7;
    }


    public CustomJCheckBox getChDisableSoundNotification() {
        return chDisableSoundNotification;
    }


    public JPanel getVSpacer8() {
        return vSpacer8;
    }


    public CustomJCheckBox getChSingleEcgReceiveSignal() {
        return chSingleEcgReceiveSignal;
    }


    public JPanel getVSpacer9() {
        return vSpacer9;
    }


    public CustomJCheckBox getChUseECP() {
        return chUseECP;
    }


    public JPanel getVSpacer1() {
        return vSpacer1;
    }


    public CustomJCheckBox getChPreviousEcgFullScreen() {
        return chPreviousEcgFullScreen;
    }


    public JPanel getVSpacer10() {
        return vSpacer10;
    }


    public CustomJCheckBox getChPrintQTcExplanation() {
        return chPrintQTcExplanation;
    }


    public JPanel getVSpacer16() {
        return vSpacer16;
    }


    /**
     * The checkbox is hidden at construction. Making it visible without also showing vSpacer16
     * from getVSpacer16 leaves no 9-pixel gap above it.
     */
    public CustomJCheckBox getChShowArea() {
        return chShowArea;
    }


    /**
     * Returns a plain JCheckBox that starts hidden; its 45-pixel minimum height and 15-pixel
     * bottom border only matter once a caller makes it visible.
     */
    public JCheckBox getChSortExpertsByName() {
        return chSortExpertsByName;
    }


    /**
     * Hidden like chSortExpertsByName, with the same font, border and minimum size.
     */
    public JCheckBox getChIncomingCallFiltering() {
        return chIncomingCallFiltering;
    }


    public JPanel getVSpacer4() {
        return vSpacer4;
    }


    public JLabel getLabel2() {
        return label2;
    }


    public JPanel getVSpacer3() {
        return vSpacer3;
    }


    public CustomJCheckBox getChChooseTactics() {
        return chChooseTactics;
    }


    public JPanel getVSpacer11() {
        return vSpacer11;
    }


    public CustomJCheckBox getChChooseAnamCode() {
        return chChooseAnamCode;
    }


    public JPanel getVSpacer12() {
        return vSpacer12;
    }


    public CustomJCheckBox getChFullAreaForwarding() {
        return chFullAreaForwarding;
    }


    public JPanel getVSpacer13() {
        return vSpacer13;
    }


    public CustomJCheckBox getChDeleteStudyAfterSending() {
        return chDeleteStudyAfterSending;
    }


    public JPanel getVSpacer5() {
        return vSpacer5;
    }


    public JLabel getLabel4() {
        return label4;
    }


    public JPanel getVSpacer17() {
        return vSpacer17;
    }


    public CustomJCheckBox getChRohmine() {
        return chRohmine;
    }


    public JPanel getVSpacer6() {
        return vSpacer6;
    }


    public JPanel getContentRightPanel() {
        return contentRightPanel;
    }


    public JPanel getPanel6() {
        return panel6;
    }


    public JLabel getLabel3() {
        return label3;
    }


    public JPanel getVSpacer14() {
        return vSpacer14;
    }


    public JPanel getPanel7() {
        return panel7;
    }


    public JPanel getPanel136() {
        return panel136;
    }


    public JLabel getLabel28() {
        return label28;
    }


    public JPanel getPnlArea2() {
        return pnlArea2;
    }


    public JPanel getPnlAreaTf2() {
        return pnlAreaTf2;
    }


    /**
     * The only way to set the first program row's path, since the field rejects typing.
     */
    public JTextField getTfHolterPath() {
        return tfHolterPath;
    }


    public JPanel getHSpacer39() {
        return hSpacer39;
    }


    /**
     * No action listener is attached in this class; outside code adds one here to react to the
     * choose button.
     */
    public JButton getBtnHolterPath() {
        return btnHolterPath;
    }


    public JPanel getVSpacer67() {
        return vSpacer67;
    }


    public JPanel getPanel8() {
        return panel8;
    }


    public JPanel getPanel147() {
        return panel147;
    }


    public JLabel getLabel29() {
        return label29;
    }


    public JPanel getPnlArea3() {
        return pnlArea3;
    }


    public JPanel getPnlAreaTf3() {
        return pnlAreaTf3;
    }


    /**
     * Same role as getTfHolterPath, for the second program row.
     */
    public JTextField getTfBPLabPath() {
        return tfBPLabPath;
    }


    public JPanel getHSpacer40() {
        return hSpacer40;
    }


    /**
     * Like btnHolterPath, this button has no action until a listener is added through this getter.
     */
    public JButton getBtnBPLabPath() {
        return btnBPLabPath;
    }


    public JPanel getVSpacer15() {
        return vSpacer15;
    }


    public JPanel getPanel1() {
        return panel1;
    }


    public JLabel getLabel5() {
        return label5;
    }


    public JPanel getVSpacer18() {
        return vSpacer18;
    }


    /**
     * The static type is JPanel, but the object is the ClickedPanel built in createUIComponents;
     * cast it to reach ClickedPanel-specific methods such as setIcon.
     */
    public JPanel getPnlEcpShow() {
        return pnlEcpShow;
    }


    /**
     * Its background was set to StyleAndPalette.transparent in customModify; like the other
     * checkboxes, it starts unchecked.
     */
    public CustomJCheckBox getChEcpIntegration() {
        return chEcpIntegration;
    }


    public JPanel getVSpacer19() {
        return vSpacer19;
    }


    public JPanel getPanel2() {
        return panel2;
    }


    public CustomJCheckBox getChGitSmpIntegration() {
        return chGitSmpIntegration;
    }


    public JPanel getVSpacer20() {
        return vSpacer20;
    }


    public JPanel getButtonBar() {
        return buttonBar;
    }


    /**
     * Typed as JBlueButton rather than JButton, so callers get the subclass without a cast; as
     * with the other buttons, clicks do nothing until a listener is attached.
     */
    public JBlueButton getBtnOk() {
        return btnOk;
    }


    public JPanel getHSpacer1() {
        return hSpacer1;
    }


    /**
     * No listener and no dispose call are attached in this class, so closing on cancel depends on
     * what outside code registers here.
     */
    public JButton getBtnCancel() {
        return btnCancel;
    }


    public JPanel getHSpacer2() {
        return hSpacer2;
    }


    /**
     * The apply button has no behaviour of its own; whatever reads the checkboxes and path fields
     * must be attached through this getter.
     */
    public JButton getBtnApply() {
        return btnApply;
    }

}
