/*
 * Builds a fixed-size window that shows either a progress bar with a percentage label or an
 * animated circle, above a cancel button. initComponents first swaps in a JProgressBar subclass
 * whose setValue rewrites label1. It then nests panels in box and flow layouts, packs the window
 * and centers it on its owner. Both the bar section and the circle section start hidden, so code
 * holding this frame must make one of them visible through its getter and drive the bar through
 * getProgressBar.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CircleAnimatedPanel;
import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Форма для прогресс бара.
 */
public class ProgressFrame extends CustomFrame {
    /**
     * All construction happens in initComponents and no listeners are attached in this class, so
     * the cancel button does nothing until a caller adds one through getBtnCancel.
     */
    public ProgressFrame() {
        initComponents();
    }

    /**
     * Заменяет стандартный progressBar на свой чтоб изменять содержимое label при изменении значения progressBar.
     */
    private void createUIComponents() {
        // The override reads getValue back after super.setValue, so the label shows the value the
        // model actually kept, then scales it against getMaximum: value 37 with maximum 200 gives
        // 37 / 200 * 100 = 18.5, rounded to 19 and shown as "19%". With a maximum of 0 the
        // division is 0 / 0, which is NaN, and Math.round turns that into 0, so the label reads
        // "0%". The override dereferences label1, so setValue must not be called before
        // initComponents has created that label.
        progressBar = new JProgressBar() {
            @Override
            public void setValue(int n) {
                super.setValue(n);
                label1.setText(Math.round((float) progressBar.getValue() / (float) progressBar.getMaximum() * 100) + "%");
            }
        };
    }

    private void initComponents() {
        // Must stay first: progressBar is only assigned here, and the bar is sized and added
        // further down, which would fail on a null field if this call moved after that point.
        createUIComponents();
        dialogPane = new JPanel();
        hSpacer1 = new JPanel(null);
        contentPanel = new JPanel();
        pnlProgressBar = new JPanel();
        vSpacer1 = new JPanel(null);
        vSpacer2 = new JPanel(null);
        panel1 = new JPanel();
        label1 = new JLabel();
        vSpacer3 = new JPanel(null);
        pnlCircle = new JPanel();
        vSpacer5 = new JPanel(null);
        pnlAnimatedCircle = new CircleAnimatedPanel();
        vSpacer6 = new JPanel(null);
        panel2 = new JPanel();
        btnCancel = new JBlueButton();
        vSpacer4 = new JPanel(null);
        hSpacer2 = new JPanel(null);

        //======== this ========
        Container contentPane = getContentPane();
        // Content pane and dialogPane both lay out left to right, so two 50-pixel spacers flank
        // the 300-pixel content column, for a preferred width of 50 + 300 + 50 = 400.
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));

        //======== dialogPane ========
        {
            dialogPane.setBorder(BorderFactory.createEmptyBorder());
            dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.X_AXIS));

            //---- hSpacer1 ----
            hSpacer1.setOpaque(false);
            // Width is pinned at 50 in minimum, preferred and maximum, so resizing never widens
            // this margin; only its height may grow, up to 32767.
            hSpacer1.setMaximumSize(new Dimension(50, 32767));
            hSpacer1.setPreferredSize(new Dimension(50, 10));
            hSpacer1.setMinimumSize(new Dimension(50, 12));
            dialogPane.add(hSpacer1);

            //======== contentPanel ========
            {
                // Minimum, preferred and maximum are all 300x190, so the column keeps this size
                // however the window is resized; the sections below stack top to bottom inside it.
                contentPanel.setPreferredSize(new Dimension(300, 190));
                contentPanel.setMinimumSize(new Dimension(300, 190));
                contentPanel.setMaximumSize(new Dimension(300, 190));
                contentPanel.setBorder(BorderFactory.createEmptyBorder());
                contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

                //======== pnlProgressBar ========
                {
                    pnlProgressBar.setOpaque(false);
                    // Hidden until a caller shows it. BoxLayout gives invisible children zero
                    // size, so while this and pnlCircle are both hidden only the button row and
                    // the bottom spacer take room. Shown, its children add up to 50 + 6 + 18 + 22
                    // + 25 = 121 pixels of preferred height.
                    pnlProgressBar.setVisible(false);
                    pnlProgressBar.setLayout(new BoxLayout(pnlProgressBar, BoxLayout.Y_AXIS));

                    //---- vSpacer1 ----
                    vSpacer1.setMinimumSize(new Dimension(12, 50));
                    vSpacer1.setPreferredSize(new Dimension(10, 50));
                    pnlProgressBar.add(vSpacer1);

                    //---- progressBar ----
                    progressBar.setPreferredSize(new Dimension(300, 6));
                    progressBar.setMinimumSize(new Dimension(300, 6));
                    progressBar.setMaximumSize(new Dimension(300, 6));
                    pnlProgressBar.add(progressBar);

                    //---- vSpacer2 ----
                    vSpacer2.setPreferredSize(new Dimension(10, 18));
                    vSpacer2.setMinimumSize(new Dimension(12, 18));
                    vSpacer2.setMaximumSize(new Dimension(32767, 18));
                    pnlProgressBar.add(vSpacer2);

                    //======== panel1 ========
                    {
                        panel1.setPreferredSize(new Dimension(300, 22));
                        panel1.setMinimumSize(new Dimension(300, 22));
                        panel1.setMaximumSize(new Dimension(300, 22));
                        // FlowLayout centers the label horizontally within the fixed 300-pixel
                        // row, so the percentage text stays centered under the bar as its width
                        // changes.
                        panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                        //---- label1 ----
                        label1.setText("0%");
                        // The font is requested by family name; if that family is not installed,
                        // AWT substitutes a default font and the label still renders.
                        label1.setFont(new Font("Roboto", Font.PLAIN, 18));
                        label1.setForeground(new Color(0x333333));
                        panel1.add(label1);
                    }
                    pnlProgressBar.add(panel1);

                    //---- vSpacer3 ----
                    vSpacer3.setMinimumSize(new Dimension(12, 25));
                    vSpacer3.setPreferredSize(new Dimension(10, 25));
                    vSpacer3.setMaximumSize(new Dimension(32767, 25));
                    pnlProgressBar.add(vSpacer3);
                }
                contentPanel.add(pnlProgressBar);

                //======== pnlCircle ========
                {
                    pnlCircle.setOpaque(false);
                    // Starts hidden like pnlProgressBar; its children add up to 20 + 52 + 33 = 105
                    // pixels of preferred height, with the 52x52 animated circle pinned so the
                    // layout cannot stretch it.
                    pnlCircle.setVisible(false);
                    pnlCircle.setLayout(new BoxLayout(pnlCircle, BoxLayout.Y_AXIS));

                    //---- vSpacer5 ----
                    vSpacer5.setOpaque(false);
                    vSpacer5.setMinimumSize(new Dimension(12, 20));
                    vSpacer5.setPreferredSize(new Dimension(10, 20));
                    pnlCircle.add(vSpacer5);

                    //---- pnlAnimatedCircle ----
                    pnlAnimatedCircle.setPreferredSize(new Dimension(52, 52));
                    pnlAnimatedCircle.setMinimumSize(new Dimension(52, 52));
                    pnlAnimatedCircle.setMaximumSize(new Dimension(52, 52));
                    pnlCircle.add(pnlAnimatedCircle);

                    //---- vSpacer6 ----
                    vSpacer6.setOpaque(false);
                    vSpacer6.setMaximumSize(new Dimension(32767, 33));
                    vSpacer6.setPreferredSize(new Dimension(10, 33));
                    vSpacer6.setMinimumSize(new Dimension(12, 33));
                    pnlCircle.add(vSpacer6);
                }
                contentPanel.add(pnlCircle);

                //======== panel2 ========
                {
                    panel2.setPreferredSize(new Dimension(300, 40));
                    panel2.setMinimumSize(new Dimension(300, 40));
                    panel2.setMaximumSize(new Dimension(300, 40));
                    // With zero gaps, FlowLayout centers the 220-pixel button inside the 300-pixel
                    // row, leaving 40 pixels on each side.
                    panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                    //---- btnCancel ----
                    btnCancel.setText("Отмена");
                    btnCancel.setPreferredSize(new Dimension(220, 40));
                    btnCancel.setMinimumSize(new Dimension(220, 40));
                    btnCancel.setMaximumSize(new Dimension(220, 40));
                    panel2.add(btnCancel);
                }
                contentPanel.add(panel2);

                //---- vSpacer4 ----
                vSpacer4.setOpaque(false);
                vSpacer4.setPreferredSize(new Dimension(10, 30));
                vSpacer4.setMaximumSize(new Dimension(32767, 30));
                vSpacer4.setMinimumSize(new Dimension(12, 30));
                contentPanel.add(vSpacer4);
            }
            dialogPane.add(contentPanel);

            //---- hSpacer2 ----
            hSpacer2.setOpaque(false);
            hSpacer2.setMaximumSize(new Dimension(50, 32767));
            hSpacer2.setPreferredSize(new Dimension(50, 10));
            hSpacer2.setMinimumSize(new Dimension(50, 12));
            dialogPane.add(hSpacer2);
        }
        contentPane.add(dialogPane);
        // pack sizes the window from the preferred sizes set above and must come before
        // setLocationRelativeTo so centering uses the final size; with no owner, the window is
        // centered on the screen.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Accessors return the live components held in the fields, so outside code shows sections,
     * sets progress and wires the cancel button through them.
     */
    public JPanel getDialogPane() {
        return dialogPane;
    }

    public JPanel getHSpacer1() {
        return hSpacer1;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public JPanel getPnlProgressBar() {
        return pnlProgressBar;
    }

    public JPanel getVSpacer1() {
        return vSpacer1;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JPanel getVSpacer2() {
        return vSpacer2;
    }

    public JPanel getPanel1() {
        return panel1;
    }

    public JLabel getLabel1() {
        return label1;
    }

    public JPanel getVSpacer3() {
        return vSpacer3;
    }

    public JPanel getPnlCircle() {
        return pnlCircle;
    }

    public JPanel getVSpacer5() {
        return vSpacer5;
    }

    public CircleAnimatedPanel getPnlAnimatedCircle() {
        return pnlAnimatedCircle;
    }

    public JPanel getVSpacer6() {
        return vSpacer6;
    }

    public JPanel getPanel2() {
        return panel2;
    }

    public JBlueButton getBtnCancel() {
        return btnCancel;
    }

    public JPanel getVSpacer4() {
        return vSpacer4;
    }

    public JPanel getHSpacer2() {
        return hSpacer2;
    }

    /**
     * Each field is assigned once in initComponents, except progressBar, which createUIComponents
     * assigns before the rest.
     */
    private JPanel dialogPane;
    private JPanel hSpacer1;
    private JPanel contentPanel;
    private JPanel pnlProgressBar;
    private JPanel vSpacer1;
    private JProgressBar progressBar;
    private JPanel vSpacer2;
    private JPanel panel1;
    private JLabel label1;
    private JPanel vSpacer3;
    private JPanel pnlCircle;
    private JPanel vSpacer5;
    private CircleAnimatedPanel pnlAnimatedCircle;
    private JPanel vSpacer6;
    private JPanel panel2;
    private JBlueButton btnCancel;
    private JPanel vSpacer4;
    private JPanel hSpacer2;
}
