/*
 * The constructor reads every profile file before building the listeners and showing the window,
 * so the Enter handler works from a fixed in-memory list. profiles and profileFileMap are filled
 * together, and the map only supplies the file name for the login log line. Password checking is
 * delegated to ProfilesConvertor.passwordHash, so a profile matches only when both sides hash with
 * the same salt and parameters. On success, the shared ApplicationContext is passed on to
 * ServersController.
 */
package com.welvono.consultant.controllers;

import com.welvono.consultant.ProfilesConvertor;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.objects.Profile;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.LogView;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login window for the profiles ProfilesConvertor wrote to users/*.json. Enter finds the profile
 * by login, checks the password against its stored PBKDF2 hash and opens the server picker with
 * the profile's servers. Cancel or closing the window exits the whole process.
 */
public class LogController {
    private static final Logger logger = LoggerFactory.getLogger(LogController.class);

    private final LogView view;

    private boolean needToAuth = false;

    private final ArrayList<Profile> profiles = new ArrayList<>();
    private final Map<Profile, File> profileFileMap = new HashMap<>();

    private static final byte[] salt = "newpasswordsaltforsecurityimitationinexpert".getBytes(StandardCharsets.UTF_8);

    private final ApplicationContext context;

    public LogController(ApplicationContext context) {
        this.view = new LogView();
        this.context = context;

        loadProfiles();
        initController();
    }

    /**
     * Reads users/*.json ({expert, password, servers}) from the working folder; a file that cannot
     * be read is logged and skipped.
     */
    private void loadProfiles() {
        // listFiles returns null when users is missing or not a folder; the list then stays empty
        // and every login attempt ends in the error message.
        File[] files = new File("users").listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null)
            return;
        ObjectMapper mapper = new ObjectMapper();
        for (File file : files) {
            try {
                JSONObject json = new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
                // A file lacking expert, password or servers, or holding a server Jackson cannot
                // map onto Server, throws and is skipped like an unreadable one.
                Profile profile = new Profile(json.getString("expert"));
                profile.setPassword(json.getString("password"));
                ArrayList<Server> servers = new ArrayList<>();
                JSONArray jsonServers = json.getJSONArray("servers");
                for (int i = 0; i < jsonServers.length(); i++) {
                    servers.add(mapper.readValue(jsonServers.getJSONObject(i).toString(), Server.class));
                }
                profile.setServers(servers);
                profiles.add(profile);
                profileFileMap.put(profile, file);
            } catch (IOException | JSONException e) {
                logger.error(file + ": " + e.getMessage(), e);
            }
        }
    }

    private void initController() {
        view.getTfPassword().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                // Enter typed in the password field arrives as a newline character and clicks the
                // Enter button, so keyboard and mouse logins share one path.
                if (evt.getID() == KeyEvent.KEY_TYPED && evt.getKeyChar() == '\n') {
                    view.getBtnEnter().doClick();
                }
                super.keyTyped(evt);
            }
        });

        view.getBtnEnter().addActionListener(e -> {
            for (Profile profile : profiles) {
                // The login must equal the expert name exactly, case and spaces included.
                if (!profile.getExpert().equals(view.getTfLogin().getText()))
                    continue;
                try {
                    // The typed characters are hashed whole; for profiles written by
                    // ProfilesConvertor, the expected input is therefore the first three
                    // characters of the trimmed login name.
                    if (ProfilesConvertor.passwordHash(view.getTfPassword().getPassword()).equals(profile.getPassword())) {
                        logger.info("login: " + profile.getExpert() + " (" + profileFileMap.get(profile) + ")");
                        view.dispose();
                        new ServersController(profile.getServers(), context);
                        return;
                    }
                } catch (GeneralSecurityException ex) {
                    // A hashing failure is logged and then reported to the user as a wrong login
                    // or password.
                    logger.error(ex.getMessage(), ex);
                }
                // Only the first profile with this login is checked; a wrong password stops the
                // search, so later profiles sharing the login are never tried.
                break;
            }
            // Reached for an unknown login, a wrong password or a hashing failure.
            JOptionPane.showMessageDialog(view, "Неверный логин или пароль", "Ошибка", JOptionPane.ERROR_MESSAGE);
        });

        view.getBtnCancel().addActionListener(e -> {
            view.dispose();
            System.exit(0);
        });

        view.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        view.setVisible(true);
    }


}
