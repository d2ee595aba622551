/*
 * Combo box delegate that opens the drop-down two pixels higher and renders list cells at a fixed
 * 31-pixel height with palette-coloured selection. Cells get white side margins while the combo is
 * enabled, and a tooltip with the full text when it does not fit.
 */
package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.ui.FlatComboBoxUI;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * @className CustomFlatComboBoxUI
 * @see Customization of the {@link FlatComboBoxUI} class
 */
public class CustomFlatComboBoxUI extends FlatComboBoxUI {
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatComboBoxUI();
    }

    @Override
    protected ComboPopup createPopup() {
        return new FlatComboPopup(comboBox) {
            @Override
            public void show(Component invoker, int x, int y) {
                // Moving y up by 2 makes the popup overlap the combo's lower edge; a popup
                // requested at y=30 opens at 28.
                super.show(invoker, x, (y - 2));
            }

            @Override
            public void show() {
                super.show();
            }
        };
    }


    @Override
    protected ListCellRenderer createRenderer() {

        // Local copy so the anonymous renderer can check the enabled state of the combo this
        // delegate belongs to.
        JComboBox comboBox = this.comboBox;

        return new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                                                          final boolean isSelected, final boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (cellHasFocus || isSelected)
                    setBackground(StyleAndPalette.componentsPalette.get("Menu.selectedBackground"));

                // Clearing the fixed size first makes super.getPreferredSize compute the natural
                // width for the current value, so only the height is forced to 31.
                setPreferredSize(null);
                setPreferredSize(new Dimension(super.getPreferredSize().width, 31));
                if (comboBox.isEnabled())
                    setBorder(new MatteBorder(0, 3, 0, 3, StyleAndPalette.whiteFFFFFF));
                else
                    setBorder(new EmptyBorder(0, 0, 0, 0));
                // A tooltip is set only for a non-null value whose text is wider in pixels than
                // both the preferred width and the current width. Otherwise it is cleared, so a
                // reused renderer does not keep an earlier value's tooltip.
                if (value != null && getFontMetrics(getFont()).stringWidth(value.toString()) > super.getPreferredSize().width && getFontMetrics(getFont()).stringWidth(value.toString()) > getSize().width) {
                    setToolTipText(value.toString());
                } else {
                    setToolTipText(null);
                }

                return this;
            }

        };
    }
}
