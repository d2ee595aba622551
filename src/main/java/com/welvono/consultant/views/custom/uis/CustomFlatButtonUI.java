/*
 * Button delegate that takes its hover, pressed and selected backgrounds from the shared
 * components palette instead of the FlatLaf defaults. The colours are set after the default
 * install and set again before every update, so a palette entry changed at runtime shows on the
 * next repaint.
 */
package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.ui.FlatButtonUI;
import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatButtonUI
 * @see Customization of the {@link FlatButtonUI} class
 */
public class CustomFlatButtonUI extends FlatButtonUI {
    public static ComponentUI createUI(JComponent c) {
        // Returns one instance shared by every button, so the colour fields set below are common
        // to all buttons using this delegate.
        return FlatUIUtils.createSharedUI(CustomFlatButtonUI.class, CustomFlatButtonUI::new);
    }

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        hoverBackground = StyleAndPalette.componentsPalette.get("Button.hoverBackground");
        pressedBackground = StyleAndPalette.componentsPalette.get("Button.pressedBackground");
        selectedBackground = StyleAndPalette.componentsPalette.get("Button.pressedBackground");
    }

    @Override
    public void update(Graphics g, JComponent c) {
        hoverBackground = StyleAndPalette.componentsPalette.get("Button.hoverBackground");
        pressedBackground = StyleAndPalette.componentsPalette.get("Button.pressedBackground");
        selectedBackground = StyleAndPalette.componentsPalette.get("Button.pressedBackground");
        super.update(g, c);
    }
}
