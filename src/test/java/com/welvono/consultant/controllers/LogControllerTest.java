package com.welvono.consultant.controllers;

import com.welvono.consultant.MainApp;
import com.welvono.consultant.ProfilesConvertorTest;
import com.welvono.consultant.UiFixture;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ServersView;
import com.welvono.consultant.views.StudyQueueView;
import com.welvono.consultant.views.custom.CustomJCheckBox;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.welvono.consultant.controllers.SwingWindows.*;
import static org.junit.jupiter.api.Assertions.*;

/** users/ in the working folder (the build's workdir). */
@Tag("workdir")
class LogControllerTest {

    @TempDir
    Path folder;
    private UiFixture fx;

    @AfterEach
    void clean() throws Exception {
        if (fx != null)
            fx.close();
        FileUtils.deleteDirectory(new File("users"));
    }

    /** With profiles in users/, the start asks for a login: a wrong password is refused, the right one opens the server picker, which connects the profile's expert to the queue. */
    @Test
    void loginChecksThePasswordAndConnectsTheProfilesServer() throws Exception {
        UiFixture.lookAndFeel();
        fx = new UiFixture(folder).account("Servers/Local/Experts/E1", "Петров Пётр", "1234")
                .account("Profile/Devices/dev1", "Кардиограф", "devpw").study("0_Sidorov").start();
        ProfilesConvertorTest.convert(folder.resolve("Servers/Local"), "Петров Пётр", fx.port);
        MainApp.main(new String[0]);
        LogView log = await(LogView.class);
        // The profile keeps the hash of the name's first three letters, as ProfilesConvertorTest
        // checks, so "Пет1" is refused and "Пет" then logs in.
        enter(log, "Петров Пётр", "Пет1");
        assertEquals("Неверный логин или пароль", answer(0));
        enter(log, "Петров Пётр", "Пет");
        ServersView servers = await(ServersView.class);
        assertFalse(log.isShowing());
        assertEquals("127.0.0.1: Петров Пётр", find(servers.getPnlSelectServer(), CustomJCheckBox.class).getText());
        edt(servers.getBtnConnect()::doClick);
        StudyQueueView queue = UiFixture.await(() -> UiFixture.showing(StudyQueueView.class, null));
        UiFixture.await(() -> queue.getTableModel().getRowCount() == 1);
    }

    /** Types login and password and presses Enter in the password field. */
    private static void enter(LogView log, String login, String password) throws Exception {
        edt(() -> {
            log.getTfLogin().setText(login);
            log.getTfPassword().setText(password);
        });
        // Queued rather than waited for, so the test thread is not held while the Enter handler
        // shows the modal refusal message that answer(0) then reads.
        SwingUtilities.invokeLater(() -> log.getTfPassword().dispatchEvent(
                new KeyEvent(log.getTfPassword(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n')));
    }
}
