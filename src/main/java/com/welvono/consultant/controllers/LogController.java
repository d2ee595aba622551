package com.welvono.consultant.controllers;

import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.objects.Profile;
import com.welvono.consultant.views.LogView;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login window. Cancel or closing the window exits the whole process.
 */
public class LogController {
    private static final Logger logger = LoggerFactory.getLogger(LogController.class);

    private final LogView view;

    private boolean needToAuth = false;

    private final ArrayList<Profile> profiles = new ArrayList<>();
    private final Map<Profile, File> profileFileMap = new HashMap<>();

    /**
     * Same literal as the salt in ProfilesConvertor; stored hashes only compare equal while both
     * stay identical.
     */
    private static final byte[] salt = "newpasswordsaltforsecurityimitationinexpert".getBytes(StandardCharsets.UTF_8);

    private final ApplicationContext context;

    public LogController(ApplicationContext context) {
        this.view = new LogView();
        this.context = context;

        initController();
    }

    private void initController() {
        view.getTfPassword().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                // Enter in the password field arrives as '\n' in keyTyped and presses the Enter
                // button.
                if (evt.getID() == KeyEvent.KEY_TYPED && evt.getKeyChar() == '\n') {
                    view.getBtnEnter().doClick();
                }
                super.keyTyped(evt);
            }
        });

        view.getBtnCancel().addActionListener(e -> {
            view.dispose();
            // Ends the JVM, not just this window.
            System.exit(0);
        });

        // Set before showing, so closing the window also ends the application.
        view.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        view.setVisible(true);
    }


}
