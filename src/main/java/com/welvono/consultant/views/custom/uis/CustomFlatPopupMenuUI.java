/*
 * Popup menu delegate that makes the popup non-opaque and paints its own white body with a small
 * shaded corner before the default painting. When the popup's first child is a scroll pane, that
 * pane's vertical bar gets a palette-coloured custom scroll bar 10 pixels wide.
 */
package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.ui.FlatPopupMenuUI;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatPopupMenuUI
 * @see Customization of the {@link FlatPopupMenuUI} class
 */
public class CustomFlatPopupMenuUI extends FlatPopupMenuUI {
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatPopupMenuUI();
    }

    @Override
    public void installDefaults() {
        super.installDefaults();
        popupMenu.setOpaque(false);
        if (popupMenu.getComponents().length > 0 && popupMenu.getComponents()[0] instanceof JScrollPane) {
            ((JScrollPane) (popupMenu.getComponents()[0])).getVerticalScrollBar().setUI(
                    new CustomFlatScrollBarUI(StyleAndPalette.studyViewPalette.get("Decision.background"), StyleAndPalette.blue637FAD) {

                        @Override
                        protected void installDefaults() {
                            super.installDefaults();
                            // Set after super.installDefaults so the default width loaded there
                            // does not replace it.
                            scrollBarWidth = 10;
                        }
                    }
            );
        }

    }

    @Override
    public void paint(Graphics g, JComponent c) {
        g.setColor(StyleAndPalette.whiteFFFFFF);
        // Leaves a 2-pixel margin on each side; a 200x100 popup gets a white 196x96 rectangle
        // starting at (2,2).
        g.fillRect(2, 2, c.getSize().width - 4, c.getSize().height - 4);

        g.setColor(new Color(0, 0, 0, 35));
        // Adds a 2x2 translucent black square, alpha 35 of 255, in the bottom-right corner.
        g.fillRect(c.getSize().width - 2, c.getSize().height - 2, 2, 2);
        super.paint(g, c);
    }
}
