package com.welvono.consultant.views.custom.uis;

import com.formdev.flatlaf.ui.FlatRootPaneUI;
import com.formdev.flatlaf.ui.FlatTitlePane;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatRootPaneUI
 * @see Customization of the {@link FlatRootPaneUI} class
 */
public class CustomFlatRootPaneUI extends FlatRootPaneUI {
    public static ComponentUI createUI(JComponent c) {
        // One instance per root pane, since each holds its own title pane.
        return new CustomFlatRootPaneUI();
    }

    @Override
    protected FlatTitlePane createTitlePane() {
        return new CustomFlatTitlePane(rootPane);
    }

    /**
     * The close button of the title bar; null while the window has no FlatLaf title bar.
     */
    public JButton getCloseButton() {
        return titlePane instanceof CustomFlatTitlePane ? ((CustomFlatTitlePane) titlePane).getCloseButton() : null;
    }

    private static class CustomFlatTitlePane extends FlatTitlePane {
        CustomFlatTitlePane(JRootPane rootPane) {
            super(rootPane);
        }

        JButton getCloseButton() {
            return closeButton;
        }
    }
}
