/*
 * Scroll bar delegate that can take fixed track and thumb colours and paints track and thumb as a
 * filled rounded rectangle with a white outline. Colours given to the constructor replace the
 * FlatLaf defaults only when both are non-null; createUI uses the no-argument form, which keeps
 * the defaults. Hover and press never change the track colour.
 */
package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.formdev.flatlaf.ui.FlatScrollBarUI;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.UIScale;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatScrollBarUI
 * @see Customization of the {@link FlatScrollBarUI} class
 */
public class CustomFlatScrollBarUI extends FlatScrollBarUI {

    /**
     * Kept so installDefaults can apply them after the superclass has loaded its defaults.
     */
    private Color track;
    private Color thumb;


    public CustomFlatScrollBarUI(Color track, Color thumb) {
        this.thumb = thumb;
        this.track = track;
    }

    public CustomFlatScrollBarUI() {
        this.thumb = null;
        this.track = null;
    }

    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatScrollBarUI();
    }

    public void setTrack(Color track) {
        this.track = track;
        // Writes trackColor directly too, so the new colour is used without reinstalling the
        // delegate.
        this.trackColor = track;
    }

    @Override
    protected Color getTrackColor(JComponent c, boolean hover, boolean pressed) {
        // Passing false, false gives the track the same colour whether hovered or pressed.
        return super.getTrackColor(c, false, false);
    }

    @Override
    protected Color getThumbColor(JComponent c, boolean hover, boolean pressed) {
        return super.getThumbColor(c, hover, pressed);
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        if (this.track != null && this.thumb != null) {
            thumbColor = this.thumb;
            // Each channel is raised by 20 and capped at 255; a thumb of (100,240,250) gets a
            // pressed colour of (120,255,255).
            pressedThumbColor = new Color(Math.min(this.thumb.getRed() + 20, 255), Math.min(this.thumb.getGreen() + 20, 255), Math.min(this.thumb.getBlue() + 20, 255));
            trackColor = this.track;
        }


    }

    @Override
    protected void paintTrackOrThumb(Graphics g, JComponent c, Rectangle bounds, Insets insets, int arc) {
        // insets are vertical/horizontal if vertical/horizontal scroll bar
        // but we need top/left/bottom/right
        if (scrollbar.getOrientation() == Adjustable.HORIZONTAL)
            insets = new Insets(insets.right, insets.top, insets.left, insets.bottom);

        // scroll bar area excluding insets
        bounds = FlatUIUtils.subtractInsets(bounds, UIScale.scale(insets));

        if (arc <= 0) {
            // paint w/o rounded rectangle
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        } else {
            // arc must not be larger than width or height
            arc = Math.min(UIScale.scale(arc), Math.min(bounds.width, bounds.height));

            // paint rounded rectangle
            g.fillRoundRect(bounds.x + 1, bounds.y + 1, bounds.width - 1, bounds.height - 1, arc, arc);
            // The fill is inset by one pixel and the white outline is drawn at the full bounds,
            // framing the shape.
            g.setColor(StyleAndPalette.whiteFFFFFF);
            g.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, arc, arc);
        }
    }
}
