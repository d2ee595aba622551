/*
 * Base for modal, fixed-size dialogs that drop native window decorations and let the look and feel
 * paint a frame-style title bar instead.
 */
package com.welvono.consultant.views.custom;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JRootPane;

public class CustomDialog extends JDialog {
    protected CustomDialog(){
        this(null);
    }
    protected CustomDialog(Window owner){
        super(owner);
        setModal(true);
        setUndecorated(true);
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        this.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
    }
}
