package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.ui.FlatOptionPaneUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatOptionPaneUI
 * @see Customization of the {@link FlatOptionPaneUI} class
 */
public class CustomFlatOptionPaneUI extends FlatOptionPaneUI {
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatOptionPaneUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Message text in the palette's text colour, as the other views use.
        optionPane.setForeground(StyleAndPalette.black333333);
    }
}
