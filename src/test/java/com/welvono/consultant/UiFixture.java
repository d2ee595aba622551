package com.welvono.consultant;

import com.formdev.flatlaf.FlatLightLaf;
import com.lanvetro.esnprinter.EdfSamples;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.network.cgm.Profile;
import com.welvono.network.cgm.items.DeviceItem;
import com.welvono.network.cgm.server.ServerApi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import stubs.study.StudyServer;

/**
 * Test fixture of the consultant's windows: a working folder for the study server stand-in (experts, a device,
 * ECG studies), the look and feel MainApp sets, and waiting for windows and components on the EDT.
 */
public final class UiFixture implements AutoCloseable {
    public static final Charset CP1251 = Charset.forName("windows-1251");
    public static final String A = "Иванов Иван Иванович", A_PW = "пароль1";

    public final Path folder;
    public StudyServer server;
    public int port;

    public UiFixture(Path folder) {
        this.folder = folder;
    }

    /** MainApp's look and feel; the windows need an X display (.ci/run starts Xvfb), else the test is skipped. */
    public static void lookAndFeel() {
        org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no X display (DISPLAY)");
        FlatLightLaf.setup(new FlatLightLaf() {
            @Override
            public boolean getSupportsWindowDecorations() {
                return true;
            }
        });
        StyleAndPalette.setUiManagerDefaults();
    }

    /** An expert (or, under Profile/Devices, a device) account folder with DATA.xml. */
    public UiFixture account(String dir, String name, String password) throws IOException {
        Files.createDirectories(folder.resolve(dir));
        Files.writeString(folder.resolve(dir + "/DATA.xml"), "<DATA><Name>" + name + "</Name><Password>" + password
                + "</Password><Zone>Москва</Zone><TextDescription>ФД</TextDescription><PhoneNumber>1</PhoneNumber><Role>1</Role></DATA>");
        return this;
    }

    /** A 12-lead 4 s ECG the stand-in offers at start; the name's first digit is its priority. */
    public UiFixture study(String name) throws IOException {
        Files.createDirectories(folder.resolve("studies"));
        Files.write(folder.resolve("studies/" + name + ".edf"), edf(4));
        return this;
    }

    /** A 12-lead EDF whose patient field holds an EDF+ birth date, as M25Edf needs. */
    public static byte[] edf(int seconds) {
        byte[] edf = EdfSamples.edf(250, 60, seconds, 0);
        System.arraycopy(String.format("%-80s", "X M 01-FEB-1950 Sidorov Sidor").getBytes(CP1251), 0, edf, 8, 80);
        return edf;
    }

    public UiFixture start() throws IOException {
        while (server == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            try {
                server = new StudyServer(port, folder.toFile());
            } catch (IOException busy) { // the items port P+1 was taken
            }
        }
        return this;
    }

    /** The device side (Profile/Devices/dev1, password "devpw"), to read back what the expert sent. */
    public ServerApi device() {
        DeviceItem item = new DeviceItem();
        item.setId("dev1");
        item.setName("Кардиограф");
        item.setPassword("devpw");
        return new ServerApi(10000, 1, 0, new Profile("127.0.0.1", item, port, "local"));
    }

    /** The stand-in as the server picker hands it to ClientWorker, with the expert chosen. */
    public Server server(String expertId, String login, String password) {
        Expert expert = new Expert();
        expert.setId(expertId);
        expert.setLogin(login);
        expert.setPassword(password);
        Server s = new Server();
        s.setName("Local");
        s.setIp("127.0.0.1");
        s.setPort(String.valueOf(port));
        s.setServerId("local");
        s.setSelectedExpert(expert);
        return s;
    }

    /** Servers/<name>/CGMServerExpert.ini pointing at the stand-in, as the README's sample folder has it. */
    public static void serverIni(Path dir, int port, int type) throws IOException {
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("CGMServerExpert.ini"), "[START]\nServerIP=127.0.0.1\nServerPort=" + port
                + "\nServerType=" + type + "\nServerId=local\nServerActive=1\n");
    }

    @Override
    public void close() throws IOException {
        for (Window w : Window.getWindows())
            onEdt(() -> { // closed as by the user (the queue window logs out), but without ending the run
                if (w instanceof javax.swing.JFrame)
                    ((javax.swing.JFrame) w).setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
                w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
                w.dispose();
                return null;
            });
        server.close();
    }

    public static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> r = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    r.set(c.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return r.get();
    }

    /** The first non-null/true answer within 30 s, asked on the EDT. */
    public static <T> T await(Supplier<T> s) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            T t = onEdt(s::get);
            if (t != null && !Boolean.FALSE.equals(t))
                return t;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("timed out");
    }

    /** A showing window of that class (and title start), or null. */
    public static <W extends Window> W showing(Class<W> type, String title) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing() && (title == null || titleOf(w).startsWith(title)))
                return type.cast(w);
        return null;
    }

    public static String titleOf(Window w) {
        return w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
                : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : "";
    }

    /** The first component of that class under c matching the test, or null. */
    public static <C extends Component> C find(Container c, Class<C> type, Predicate<C> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                C found = find((Container) child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
