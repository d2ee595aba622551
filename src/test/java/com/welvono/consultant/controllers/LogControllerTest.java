package com.welvono.consultant.controllers;

import com.welvono.consultant.MainApp;
import com.welvono.consultant.ProfilesConvertorTest;
import com.welvono.consultant.UiFixture;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ServersView;
import com.welvono.consultant.views.custom.CustomJCheckBox;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import static com.welvono.consultant.controllers.SwingWindows.*;
import static org.junit.jupiter.api.Assertions.*;

/** users/ in the working folder (the build's workdir). */
@Tag("workdir")
class LogControllerTest {

    @AfterEach
    void clean() throws Exception {
        FileUtils.deleteDirectory(new File("users"));
    }

    /** With profiles in users/, the start asks for a login: a wrong password is refused, the right one opens the server picker. */
    @Test
    void loginChecksThePasswordAndOpensTheProfilesServers() throws Exception {
        UiFixture.lookAndFeel();
        ProfilesConvertorTest.convert("Петров Пётр");
        MainApp.main(new String[0]);
        LogView log = await(LogView.class);
        enter(log, "Петров Пётр", "Пет1");
        assertEquals("Неверный логин или пароль", answer(0));
        enter(log, "Петров Пётр", "Пет");
        ServersView servers = await(ServersView.class);
        assertFalse(log.isShowing());
        assertEquals("127.0.0.1: врач не выбран", find(servers.getPnlSelectServer(), CustomJCheckBox.class).getText());
        edt(servers::dispose);
    }

    /** Types login and password and presses Enter in the password field. */
    private static void enter(LogView log, String login, String password) throws Exception {
        edt(() -> {
            log.getTfLogin().setText(login);
            log.getTfPassword().setText(password);
        });
        SwingUtilities.invokeLater(() -> log.getTfPassword().dispatchEvent(
                new KeyEvent(log.getTfPassword(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n')));
    }
}
