/*
 * Checkbox that replaces the look-and-feel glyphs with 24-pixel images painted in code for each
 * state: normal, hover/pressed, selected, hover-selected, disabled and disabled-selected. Border
 * and hover colors come from the constructor or setIcons arguments, falling back to the palette.
 * The backdrop comes from the last setBackground call, falling back to the palette background.
 * Because paintComponent rebuilds every image before painting, color changes appear on the next
 * repaint.
 */
package com.welvono.consultant.views.custom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class CustomJCheckBox extends JCheckBox {
    private Color boxBorderColor=null;
    private Color boxFocusedBorderColor =null;
    /**
     * Last color passed to setBackground. It fills the square around the box so the rounded
     * corners blend into the component.
     */
    private Color back=null;
    public CustomJCheckBox(){
        setIcons();
    }
    @Override
    public void setBackground(final Color bg) {
        super.setBackground(bg);
        back=bg;
    }
    /**
     * Unlike the other constructors, this one builds no icons up front; they appear when the first
     * paint calls setIcons.
     */
    public CustomJCheckBox(String text){
        super(text);
    }
    public CustomJCheckBox(final String text, final Color border, final Color focusedBorder){
        super(text);
        this.boxBorderColor=border;
        this.boxFocusedBorderColor=focusedBorder;
        setIcons();
    }
    public void setIcons(final Color border,final Color focusedBorder){
        this.boxBorderColor=border;
        this.boxFocusedBorderColor=focusedBorder;
        this.setIcons();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Rebuilding here keeps the images in step with background or palette changes, at the cost
        // of six image allocations per paint.
        setIcons();
        super.paintComponent(g);
    }

    public void setIcons(){
        Color box;
        if (boxBorderColor!=null) box=boxBorderColor;
        else box=StyleAndPalette.componentsPalette.get("CheckBox.border");
        Color focusedBox;
        if (this.boxFocusedBorderColor!=null) focusedBox=this.boxFocusedBorderColor;
        else focusedBox=StyleAndPalette.componentsPalette.get("CheckBox.rolloverBorder");
        Color back;
        if (this.back!=null) back=this.back;
        else back=StyleAndPalette.settingsPalette.get("background");
        // Normal state: a white 18-pixel rounded square at (2,2) under a 2-pixel border ring of
        // size 20 at (1,1), both with 6-pixel corner arcs, over a full backdrop fill.
        BufferedImage defaultCB=new BufferedImage(24,24,BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2D=defaultCB.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setStroke(new BasicStroke(2f));
        graphics2D.setPaint(back);
        graphics2D.fillRect(0,0,24,24);
        graphics2D.setPaint(StyleAndPalette.whiteFFFFFF);
        graphics2D.fillRoundRect(2,2,18,18,6,6);
        graphics2D.setPaint(box);
        graphics2D.drawRoundRect(1,1,20,20,6,6);
        super.setIcon(new ImageIcon(defaultCB));
        BufferedImage rolloverCB=new BufferedImage(24,24,BufferedImage.TYPE_INT_ARGB);
        graphics2D=rolloverCB.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setStroke(new BasicStroke(2f));
        graphics2D.drawImage(defaultCB,0,0,null);
        // Hover copies the normal image and thickens the border: first an inner ring in the focus
        // color at alpha 150 of 255, then a fully opaque outer ring. The same image also serves as
        // the pressed icon.
        graphics2D.setPaint(new Color(focusedBox.getRed(),focusedBox.getGreen(),focusedBox.getBlue(),150));
        graphics2D.drawRoundRect(2,2,18,18,6,6);
        graphics2D.setPaint(focusedBox);
        graphics2D.drawRoundRect(1,1,20,20,6,6);
        Icon rolloverIcon=new ImageIcon(rolloverCB);
        super.setRolloverIcon(rolloverIcon);
        super.setPressedIcon(rolloverIcon);
        BufferedImage selectedCB=new BufferedImage(24,24,BufferedImage.TYPE_INT_ARGB);
        graphics2D=selectedCB.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.drawImage(defaultCB,0,0,null);
        graphics2D.setPaint(StyleAndPalette.blue637FAD);
        graphics2D.setStroke(new BasicStroke(2f));
        // The checkmark runs from (6,11) down to (10,16) and up to (17,6), inside the 18-pixel
        // box.
        graphics2D.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);
        super.setSelectedIcon(new ImageIcon(selectedCB));
        BufferedImage rolloverSelectedCB=new BufferedImage(24,24,BufferedImage.TYPE_INT_ARGB);
        graphics2D=rolloverSelectedCB.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        // Built on the hover image, so a hovered selected box keeps the thicker border under the
        // tick.
        graphics2D.drawImage(rolloverCB,0,0,null);
        graphics2D.setPaint(StyleAndPalette.blue637FAD);
        graphics2D.setStroke(new BasicStroke(2f));
        graphics2D.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);
        super.setRolloverSelectedIcon(new ImageIcon(rolloverSelectedCB));
        BufferedImage disabledCB=new BufferedImage(24,24,BufferedImage.TYPE_INT_ARGB);
        graphics2D=disabledCB.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        // The disabled images ignore the custom border colors and use fixed greys, and the fill
        // covers the whole 20-pixel box.
        graphics2D.setPaint(back);
        graphics2D.fillRect(0,0,24,24);
        graphics2D.setPaint(StyleAndPalette.whiteEFEFEF);
        graphics2D.fillRoundRect(1,1,20,20,6,6);
        graphics2D.setStroke(new BasicStroke(2f));
        graphics2D.setPaint(StyleAndPalette.whiteC3C3C3);
        graphics2D.drawRoundRect(1,1,20,20,6,6);
        super.setDisabledIcon(new ImageIcon(disabledCB));
        BufferedImage disabledSelectedCB=new BufferedImage(24,24,BufferedImage.TYPE_INT_ARGB);
        graphics2D=disabledSelectedCB.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.drawImage(disabledCB,0,0,null);
        graphics2D.setPaint(StyleAndPalette.white9A9A9A);
        graphics2D.setStroke(new BasicStroke(2f));
        graphics2D.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);
        super.setDisabledSelectedIcon(new ImageIcon(disabledSelectedCB));
    }
}
