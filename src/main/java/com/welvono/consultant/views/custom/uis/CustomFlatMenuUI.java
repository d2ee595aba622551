/*
 * Menu delegate that draws the selection highlight of menus in the palette's menu selection
 * colour, set at install and refreshed before every paint.
 */
package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.ui.FlatMenuUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatMenuUI
 * @see Customization of the {@link FlatMenuUI} class
 */
public class CustomFlatMenuUI extends FlatMenuUI {
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatMenuUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        selectionBackground = StyleAndPalette.componentsPalette.get("Menu.selectedBackground");
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Refreshing here means a palette change reaches menus that are already showing.
        selectionBackground = StyleAndPalette.componentsPalette.get("Menu.selectedBackground");
        super.paint(g, c);
    }
}
