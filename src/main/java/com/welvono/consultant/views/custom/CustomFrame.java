/*
 * Base for non-resizable windows whose title bar is painted by the look and feel rather than the
 * native system. The window icon is rendered from an SVG resource. getCloseButton exposes the
 * painted close button when the root pane uses CustomFlatRootPaneUI.
 */
package com.welvono.consultant.views.custom;

import com.welvono.consultant.views.custom.uis.CustomFlatRootPaneUI;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class CustomFrame extends JFrame {
    protected CustomFrame(){
        setResizable(false);
        setUndecorated(true);
        getContentPane().setLayout(new BorderLayout());
        this.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        // Close requests are ignored, so each subclass has to wire up its own close handling.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The icon step runs only when the SVG resource is present on the classpath; otherwise the
        // window keeps its default icon.
        if (this.getClass().getClassLoader().getResource("icons/esn.svg")!=null) {
            URI iconUri=null;
            try {
                iconUri=Objects.requireNonNull(this.getClass().getClassLoader().getResource("icons/esn.svg")).toURI();
            }catch (URISyntaxException exception){
            }
            SVGIcon icon = new SVGIcon();
            icon.setSvgURI(iconUri);
            icon.setAntiAlias(true);
            // The SVG is rasterised once, at its own intrinsic size, into a transparent image. The
            // blank JPanel only fills the component argument that paintIcon requires.
            BufferedImage iconImage=new BufferedImage(icon.getIconWidth(),icon.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics2D=iconImage.createGraphics();
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            icon.paintIcon(new JPanel(),graphics2D,0,0);
            setIconImage(iconImage);
        }
    }

    public JButton getCloseButton() {
        // Returns null whenever any other root pane UI is installed.
        if (this.getRootPane().getUI() instanceof CustomFlatRootPaneUI )
            return ((CustomFlatRootPaneUI)this.getRootPane().getUI()).getCloseButton();
        else return null;
    }
}
