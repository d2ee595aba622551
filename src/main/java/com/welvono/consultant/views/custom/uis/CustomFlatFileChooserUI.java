/*
 * Supplies the FlatLaf file chooser UI through the static createUI factory, which passes the
 * component on to FlatFileChooserUI and adds no behaviour of its own.
 */
package com.welvono.consultant.views.custom.uis;

import com.formdev.flatlaf.ui.FlatFileChooserUI;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;

/**
 * @className CustomFlatFileChooserUI
 * @see Customization of the {@link FlatFileChooserUI} class
 */
public class CustomFlatFileChooserUI extends FlatFileChooserUI {
    /**
     * Casts without checking, so installing this UI on a component that is not a JFileChooser
     * throws ClassCastException.
     */
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatFileChooserUI((JFileChooser) c);
    }

    public CustomFlatFileChooserUI(JFileChooser filechooser) {
        super(filechooser);
    }
}
