/*
 * Menu item delegate whose selection highlight comes from the palette's menu selection colour,
 * read at install and again before each paint.
 */
package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.ui.FlatMenuItemUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatMenuItemUI
 * @see Customization of the {@link FlatMenuItemUI} class
 */
public class CustomFlatMenuItemUI extends FlatMenuItemUI {
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatMenuItemUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        selectionBackground = StyleAndPalette.componentsPalette.get("Menu.selectedBackground");
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Reading the palette here keeps already installed items in step when the palette entry
        // changes.
        selectionBackground = StyleAndPalette.componentsPalette.get("Menu.selectedBackground");
        super.paint(g, c);
    }

}
