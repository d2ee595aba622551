/*
 * Spinner delegate that, before each update, sets the arrow-button background to white and gives
 * the text field of the editor from createEditor a 5-pixel left padding and left-aligned text.
 */
package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.ui.FlatSpinnerUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatSpinnerUI
 * @see Customization of the {@link FlatSpinnerUI} class
 */
public class CustomFlatSpinnerUI extends FlatSpinnerUI {
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatSpinnerUI();
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // The casts require createEditor to return a JSpinner.DefaultEditor; any other editor type
        // throws ClassCastException.
        if (createEditor() != null) {
            ((JSpinner.DefaultEditor) createEditor()).getTextField().setBorder(new EmptyBorder(0, 5, 0, 0));
            ((JSpinner.DefaultEditor) createEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
        }
        buttonBackground = StyleAndPalette.whiteFFFFFF;
        super.update(g, c);
    }
}
