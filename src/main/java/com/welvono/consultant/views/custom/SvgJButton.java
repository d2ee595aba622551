/*
 * Builds a Swing button that paints its own rounded background for each hover and press state and
 * shows an SVG icon loaded from the classpath, recoloured for each button state. Each icon variant
 * is a fresh SVGIcon with its own SVGUniverse. In it, the element whose id equals the file name
 * without extension gets its stroke (if it has one) or else its fill replaced by a hex colour. The
 * icon path must be set before setSelectedIconColor, because only that setter builds the selected,
 * rollover and pressed icons, and it does nothing without a path. The normal and disabled icon
 * colours may be set before or after the path. Foreground swaps during painting go through
 * super.setForeground, so the overridden setForeground records only the caller's base colour.
 */
package com.welvono.consultant.views.custom;

import com.formdev.flatlaf.ui.FlatButtonUI;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.animation.AnimationElement;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComponent;

public class SvgJButton extends JButton {

    /**
     * Classpath resource path of the SVG and the source of the element id: for "icons/user.svg"
     * the id is "user". It is stored even when the resource is not found.
     */
    private String iconPath;

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Arc width and height of the painted background corners; 0 gives square corners.
     */
    protected int radius = 0;

    public int getRadius() {return this.radius;}

    /**
     * Colour for the normal icon; while it is null, setIconPath shows the SVG in its own colours.
     */
    protected Color iconColor = null;

    /**
     * This default takes effect only through setSelectedIconColor, because setIconPath does not
     * build the selected icons.
     */
    protected Color selectedIconColor = Color.red;

    public Color getSelectedIconColor() {
        return this.selectedIconColor;
    }

    /**
     * Non-null by default, so custom background painting is on; setting it to null turns off both
     * the background fill and the foreground swaps in paintComponent.
     */
    protected Color selectedBackground = Color.gray;

    public Color getSelectedBackground() {
        return this.selectedBackground;
    }

    /**
     * When null, the pressed background is derived from selectedBackground by adding 20 to each
     * channel.
     */
    protected Color pressedBackground = null;

    protected Color selectedForeground = StyleAndPalette.black333333;

    public Color getSelectedForeground() {
        return this.selectedForeground;
    }

    public Color getIconColor() {
        return this.iconColor;
    }

    /**
     * When this is set before setIconPath, that method also builds the disabled icon; while it is
     * null, setEnabled(false) builds a faded icon instead.
     */
    protected Color disabledIconColor = null;

    protected Color disabledForeground = null;

    public Color getDisabledIconColor() {
        return this.disabledIconColor;
    }

    public Color getDisabledForeground() {
        return this.disabledForeground;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Rebuilds the normal icon only if a path is already stored; otherwise the colour is just kept
     * for setIconPath to use. An SVGException is swallowed and the icon is still installed without
     * the new colour, while a URISyntaxException leaves the previous icon in place.
     */
    public void setIconColor(Color iconColor) {

        this.iconColor = iconColor;

        if (iconPath != null) {
            try {

                // Takes the last path segment and cuts it at its first dot, so "img/menu.home.svg"
                // gives "menu". The SVG must contain an element with this id.
                String id = iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0];

                URI iconUri = Objects.requireNonNull(getClass().getClassLoader().getResource(iconPath)).toURI();

                SVGIcon svgIcon = new SVGIcon(); //Create object
                svgIcon.setSvgURI(iconUri); //Set URI
                svgIcon.setAntiAlias(true); //Enabling anti alias (quality)

                try {
                    // A universe holds one loaded diagram per URI, and recolouring edits that
                    // diagram, so a shared universe would let each variant built from the same
                    // file overwrite the others' colour.
                    svgIcon.setSvgUniverse(new SVGUniverse()); //Separate universe per icon

                    // An element with a stroke presentation attribute is treated as an outline and
                    // gets only its stroke recoloured; otherwise its fill is replaced. The colour
                    // is written as lowercase hex without alpha, e.g. Color(51, 51, 51) becomes
                    // "#333333".
                    if (svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).getPresAbsolute("stroke") != null) {
                        svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("stroke", AnimationElement.AT_XML, String.format("#%02x%02x%02x", iconColor.getRed(), iconColor.getGreen(), iconColor.getBlue()));
                    } else {
                        svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("fill", AnimationElement.AT_XML, String.format("#%02x%02x%02x", iconColor.getRed(), iconColor.getGreen(), iconColor.getBlue()));
                    }
                } catch (SVGException ignored) {
                }

                setIcon(svgIcon);

            } catch (URISyntaxException ignored) {
            }
        }
    }

    /**
     * Builds two recoloured copies: the exact colour serves both the selected and rollover icons,
     * and a copy lightened by 20 per channel serves the pressed icon. Nothing is built when no
     * path is stored or its resource is missing.
     */
    public void setSelectedIconColor(Color selectedIconColor) {

        this.selectedIconColor = selectedIconColor;
        URI iconUri = null;

        String id = null;

        if (iconPath != null && getClass().getClassLoader().getResource(iconPath) != null) {

            try {
                iconUri = Objects.requireNonNull(getClass().getClassLoader().getResource(iconPath)).toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            id = iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0];
        }

        // iconUri stays null if the URI conversion failed, and then no icon is changed.
        if (iconUri != null && id != null) {

            SVGIcon svgIcon = new SVGIcon(); //Create object
            svgIcon.setSvgURI(iconUri); //Set URI
            svgIcon.setAntiAlias(true); //Enabling anti alias (quality)

            try {
                svgIcon.setSvgUniverse(new SVGUniverse()); //Separate universe per icon

                if (svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).getPresAbsolute("stroke") != null) {
                    svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("stroke", AnimationElement.AT_XML, String.format("#%02x%02x%02x", selectedIconColor.getRed(), selectedIconColor.getGreen(), selectedIconColor.getBlue()));
                } else {
                    svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("fill", AnimationElement.AT_XML, String.format("#%02x%02x%02x", selectedIconColor.getRed(), selectedIconColor.getGreen(), selectedIconColor.getBlue()));
                }

            } catch (SVGException e) {
                e.printStackTrace();
            }

            // One SVGIcon instance serves both states, so selected and rollover always look the
            // same.
            setSelectedIcon(svgIcon);
            setRolloverIcon(svgIcon);

            // A fresh icon and universe are needed because the first diagram now holds the
            // unlightened colour.
            svgIcon = new SVGIcon(); //Create object
            svgIcon.setSvgURI(iconUri); //Set URI
            svgIcon.setAntiAlias(true); //Enabling anti alias (quality)

            try {
                svgIcon.setSvgUniverse(new SVGUniverse()); //Separate universe per icon

                if (svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).getPresAbsolute("stroke") != null) {
                    // Each channel is raised by 20 and capped at 255: red (255, 0, 0) gives (255,
                    // 20, 20), written "#ff1414".
                    svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("stroke", AnimationElement.AT_XML, String.format("#%02x%02x%02x", Math.min(selectedIconColor.getRed() + 20, 255), Math.min(selectedIconColor.getGreen() + 20, 255), Math.min(selectedIconColor.getBlue() + 20, 255)));
                } else {
                    svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("fill", AnimationElement.AT_XML, String.format("#%02x%02x%02x", Math.min(selectedIconColor.getRed() + 20, 255), Math.min(selectedIconColor.getGreen() + 20, 255), Math.min(selectedIconColor.getBlue() + 20, 255)));
                }

            } catch (SVGException e) {
                e.printStackTrace();
            }

            setPressedIcon(svgIcon);
        }
    }

    public void setSelectedBackground(Color selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setPressedBackground(Color pressedBackground) {
        this.pressedBackground = pressedBackground;
    }

    /**
     * Records the current foreground as the base the first time a selected colour is given, so
     * paintComponent can restore it after hover; a base already set through setForeground is kept.
     */
    public void setSelectedForeground(Color selectedForeground) {
        if(baseForeground == null){
            baseForeground = getForeground();
        }
        this.selectedForeground = selectedForeground;
    }

    protected Color baseForeground;

    /**
     * Each caller-set foreground becomes the base restored after hover or press; paintComponent
     * bypasses this override so its temporary colours are not recorded.
     */
    @Override
    public void setForeground(Color fg) {

        super.setForeground(fg);
        baseForeground = fg;
    }

    /**
     * When the resource is not found, this only stores the path. Otherwise it builds the disabled
     * icon if disabledIconColor is set, and the normal icon in iconColor or in the SVG's own
     * colours; selected, rollover and pressed icons are left untouched.
     */
    public void setIconPath(String iconPath) {

        this.iconPath = iconPath;

        if (getClass().getClassLoader().getResource(iconPath) != null) {

            URI iconUri = null;

            try {
                iconUri = Objects.requireNonNull(getClass().getClassLoader().getResource(iconPath)).toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            try {

                String id = iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0];

                SVGIcon svgIcon;

                // Both builds share one try block, so an SVGException while recolouring the
                // disabled icon also skips building the normal icon.
                if (disabledIconColor != null) {

                    svgIcon = new SVGIcon(); //Create object
                    svgIcon.setSvgURI(iconUri); //Set URI
                    svgIcon.setAntiAlias(true); //Enabling anti alias (quality)
                    svgIcon.setSvgUniverse(new SVGUniverse()); //Separate universe per icon

                    if (svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).getPresAbsolute("stroke") != null) {
                        svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("stroke", AnimationElement.AT_XML, String.format("#%02x%02x%02x", disabledIconColor.getRed(), disabledIconColor.getGreen(), disabledIconColor.getBlue()));
                    } else {
                        svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("fill", AnimationElement.AT_XML, String.format("#%02x%02x%02x", disabledIconColor.getRed(), disabledIconColor.getGreen(), disabledIconColor.getBlue()));
                    }

                    setDisabledIcon(svgIcon);
                }

                if (iconColor != null) {

                    svgIcon = new SVGIcon(); //Create object
                    svgIcon.setSvgURI(iconUri); //Set URI
                    svgIcon.setAntiAlias(true); //Enabling anti alias (quality)
                    svgIcon.setSvgUniverse(new SVGUniverse()); //Separate universe per icon

                    if (svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).getPresAbsolute("stroke") != null) {
                        svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("stroke", AnimationElement.AT_XML, String.format("#%02x%02x%02x", iconColor.getRed(), iconColor.getGreen(), iconColor.getBlue()));
                    } else {
                        svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(id).setAttribute("fill", AnimationElement.AT_XML, String.format("#%02x%02x%02x", iconColor.getRed(), iconColor.getGreen(), iconColor.getBlue()));
                    }

                    setIcon(svgIcon);

                } else {

                    // No separate universe or attribute edit is needed, since the SVG is shown as
                    // drawn.
                    svgIcon = new SVGIcon(); //Create object
                    svgIcon.setSvgURI(iconUri); //Set URI
                    svgIcon.setAntiAlias(true); //Enabling anti alias (quality)

                    setIcon(svgIcon);
                }

            } catch (SVGException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the disabled icon at once if a path is stored; an SVGException is swallowed and the
     * icon is still installed, possibly without the new colour. Once this icon exists, setEnabled
     * no longer builds a faded one.
     */
    public void setDisabledIconColor(Color disabledIconColor) {

        this.disabledIconColor = disabledIconColor;

        if (iconPath != null) {

            URI iconUri = null;

            try {
                iconUri = Objects.requireNonNull(getClass().getClassLoader().getResource(iconPath)).toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            SVGIcon svgIcon = new SVGIcon(); //Create object
            svgIcon.setSvgURI(iconUri); //Set URI
            svgIcon.setAntiAlias(true); //Enabling anti alias (quality)

            try {
                svgIcon.setSvgUniverse(new SVGUniverse()); //Separate universe per icon

                if (svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).getPresAbsolute("stroke") != null) {
                    svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).setAttribute("stroke", AnimationElement.AT_XML, String.format("#%02x%02x%02x", disabledIconColor.getRed(), disabledIconColor.getGreen(), disabledIconColor.getBlue()));
                } else {
                    svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).setAttribute("fill", AnimationElement.AT_XML, String.format("#%02x%02x%02x", disabledIconColor.getRed(), disabledIconColor.getGreen(), disabledIconColor.getBlue()));
                }

            } catch (SVGException ignored) {
            }

            setDisabledIcon(svgIcon);
        }
    }

    /**
     * Installs a FlatLaf button UI whose foreground lookup first writes the given colour into the
     * UI's disabledText field, so disabled text is drawn in it. The anonymous UI keeps the
     * parameter passed here, so each new colour needs a new call, which replaces any UI installed
     * before.
     */
    public void setDisabledForeground(Color disabledForeground) {

        this.disabledForeground = disabledForeground;

        setUI(new FlatButtonUI() {

            @Override
            protected Color getForeground(JComponent c) {

                // This is written on every lookup, before delegating, so the value is in place
                // whichever colour the superclass picks.
                this.disabledText = disabledForeground;

                return super.getForeground(c);
            }
        });
    }

    /**
     * Only when disabling, and only if no disabled icon exists yet, builds one from the path with
     * 30% stroke or fill opacity. The icon is then kept, so later disable calls reuse it, and a
     * later setDisabledIconColor replaces it.
     */
    @Override
    public void setEnabled(boolean b) {

        if (
                !b &&
                        getDisabledIcon() == null &&
                        iconPath != null
        ) {

            URI iconUri = null;

            try {
                iconUri = Objects.requireNonNull(getClass().getClassLoader().getResource(iconPath)).toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            SVGIcon svgIcon = new SVGIcon(); //Create object
            svgIcon.setSvgURI(iconUri); //Set URI
            svgIcon.setAntiAlias(true); //Enabling anti alias (quality)

            try {
                svgIcon.setSvgUniverse(new SVGUniverse()); //Separate universe per icon

                if (svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).getPresAbsolute("stroke") != null) {
                    // Adds an opacity attribute to the element; "0.3" draws the outline at 30%
                    // opacity.
                    svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).addAttribute("stroke-opacity", AnimationElement.AT_XML, "0.3");
                } else {
                    svgIcon.getSvgUniverse().getDiagram(iconUri).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).addAttribute("fill-opacity", AnimationElement.AT_XML, "0.3");
                }
            } catch (SVGException e) {
                e.printStackTrace();
            }

            setDisabledIcon(svgIcon);
        }

        // The icon is prepared before the state change, so it is already in place when the button
        // is disabled.
        super.setEnabled(b);
    }

    /**
     * Fills the background itself according to the button model (hover without press, press, or
     * neither), then lets the superclass draw the text and icon on top.
     */
    @Override
    protected void paintComponent(Graphics g) {

        Graphics2D graphics2D = (Graphics2D) g;

        if (selectedBackground != null) {

            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // A hover that is not a press shows selectedBackground and switches the text to
            // selectedForeground.
            if (this.getModel().isRollover() && !this.getModel().isPressed()) {

                graphics2D.setColor(selectedBackground);

                if (selectedForeground != null && !selectedForeground.equals(super.getForeground())) {
                    // super.setForeground leaves baseForeground unchanged; the equality check
                    // skips the call when the colour is already applied.
                    super.setForeground(selectedForeground);
                }
            } else if (this.getModel().isPressed()) {

                // With no pressedBackground, selectedBackground is lightened by 20 per channel,
                // capped at 255: the default gray (128, 128, 128) gives (148, 148, 148).
                if (pressedBackground == null) {
                    graphics2D.setColor(new Color(Math.min(selectedBackground.getRed() + 20, 255), Math.min(selectedBackground.getGreen() + 20, 255), Math.min(selectedBackground.getBlue() + 20, 255)));
                } else {
                    graphics2D.setColor(pressedBackground);
                }

                // The text is lightened the same way while pressed, each channel capped at 255.
                if (selectedForeground != null && !selectedForeground.equals(super.getForeground())) {
                    super.setForeground(new Color(Math.min(selectedForeground.getRed() + 20, 255), Math.min(selectedForeground.getGreen() + 20, 255), Math.min(selectedForeground.getBlue() + 20, 255)));
                }
            } else {

                // At rest, the normal background is painted and the recorded base foreground is
                // restored, if one has been recorded.
                graphics2D.setColor(getBackground());

                if (baseForeground != null && !baseForeground.equals(super.getForeground())) {
                    super.setForeground(baseForeground);
                }
            }

            // radius is passed as both arc width and arc height; with the default 0, the fill is a
            // plain rectangle covering the whole component.
            graphics2D.fillRoundRect(0, 0, getSize().width, getSize().height, radius, radius);
        }

        super.paintComponent(graphics2D);
    }
}
