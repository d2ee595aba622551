/*
 * Panel that acts as a clickable tile. A mouse listener records the pressed and rollover states
 * and requests repaints. Painting turns those flags into one of three background colors and then
 * draws an optional icon near the right edge.
 */
package com.welvono.consultant.views.custom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;

public class ClickedPanel extends JPanel {
    private boolean isRollover=false;
    private boolean isPressed=false;
    /**
     * The hover and press colors below are computed once per instance from the palette's pressed
     * button background. For a base of (200,200,200), hover becomes (203,203,203) and press
     * becomes (190,190,190), with each channel clamped to 0..255.
     */
    private Color usualBackground=StyleAndPalette.settingsPalette.get("background");
    /** Slightly lighter than the palette's pressed button background. */
    private Color rolloverBackground=new Color(Math.min(StyleAndPalette.componentsPalette.get("Button.pressedBackground").getRed()+3,255),
            Math.min(StyleAndPalette.componentsPalette.get("Button.pressedBackground").getGreen()+3,255),
            Math.min(StyleAndPalette.componentsPalette.get("Button.pressedBackground").getBlue()+3,255));
    /** Darker than the palette's pressed button background. */
    private Color pressedBackground=new Color(Math.max(StyleAndPalette.componentsPalette.get("Button.pressedBackground").getRed()-10,0),
            Math.max(StyleAndPalette.componentsPalette.get("Button.pressedBackground").getGreen()-10,0),
            Math.max(StyleAndPalette.componentsPalette.get("Button.pressedBackground").getBlue()-10,0));
    private Icon icon;
    public ClickedPanel(){
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                isPressed=true;
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Release clears the press even if the pointer left the panel in between; the
                // rollover flag then decides the color.
                isPressed=false;
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                isRollover=true;
                // While the panel is pressed the press color wins, so a hover change would not
                // alter the look and the repaint is skipped.
                if (!isPressed) repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                isRollover=false;
                if (!isPressed) repaint();
            }
        });
    }
    @Override
    protected void paintComponent(Graphics g) {
        // Press takes priority over hover, and hover over the normal color. The background is
        // chosen here, not in the listeners, so values changed through the setters show up on the
        // next paint.
        if (isPressed) super.setBackground(pressedBackground);
        else if (isRollover) super.setBackground(rolloverBackground);
        else super.setBackground(usualBackground);
        super.paintComponent(g);
        // The icon's left edge sits 30 pixels in from the right edge and 7 pixels down, whatever
        // the icon's size.
        if (icon!=null) icon.paintIcon(this,g,getSize().width-30,7);
    }

    public boolean isRollover() {
        return isRollover;
    }

    public boolean isPressed() {
        return isPressed;
    }

    public Color getUsualBackground() {
        return usualBackground;
    }

    public Color getRolloverBackground() {
        return rolloverBackground;
    }

    public Color getPressedBackground() {
        return pressedBackground;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * These setters only store the value and request no repaint.
     */
    public void setRollover(boolean isRollover) {
        this.isRollover = isRollover;
    }

    public void setPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    public void setUsualBackground(Color usualBackground) {
        this.usualBackground = usualBackground;
    }

    public void setRolloverBackground(Color rolloverBackground) {
        this.rolloverBackground = rolloverBackground;
    }

    public void setPressedBackground(Color pressedBackground) {
        this.pressedBackground = pressedBackground;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
