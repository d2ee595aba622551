/*
 * Contract for a window controller: its JFrame, disposing the view, and update.
 */
package com.welvono.consultant.controllers;

import javax.swing.JFrame;

public interface Controller {
    JFrame getView();

    void destroyView();

    void update();
}
