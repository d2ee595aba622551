/*
 * Blue button whose fill and border colors are chosen from the button model on every paint. It
 * uses the darkest blue when pressed or armed, a middle blue on hover, and the base blue
 * otherwise. The overridden FlatLaf UI returns these fixed colors regardless of the component's
 * own background.
 */
package com.welvono.consultant.views.custom;

import com.formdev.flatlaf.ui.FlatButtonBorder;
import com.formdev.flatlaf.ui.FlatButtonUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;

import javax.swing.JButton;
import javax.swing.JComponent;

public class JBlueButton extends JButton {
    public JBlueButton(){
        super();
        super.setForeground(StyleAndPalette.whiteFFFFFF);
        super.setBackground(StyleAndPalette.blue637FAD);
        super.setFont(StyleAndPalette.robotoMedium.deriveFont(16f));
        super.setUI(new FlatButtonUI(){
            @Override
            protected Color getBackground(JComponent c) {
                if (JBlueButton.this.getModel().isPressed()||JBlueButton.this.getModel().isArmed())
                    return StyleAndPalette.blue2B4C76;
                else if (JBlueButton.this.getModel().isRollover()) return StyleAndPalette.blue476591;
                else return StyleAndPalette.blue637FAD;
            }
        });
        // The border uses the same colors as the fill, so no separate outline shows.
        super.setBorder(new FlatButtonBorder(){
            @Override
            protected Paint getBorderColor(Component c) {
                if (JBlueButton.this.getModel().isPressed()||JBlueButton.this.getModel().isArmed())
                    return StyleAndPalette.blue2B4C76;
                else if (JBlueButton.this.getModel().isRollover()) return StyleAndPalette.blue476591;
                else return StyleAndPalette.blue637FAD;
            }
        });
    }
}
