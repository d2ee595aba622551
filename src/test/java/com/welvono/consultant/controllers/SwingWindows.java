package com.welvono.consultant.controllers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Finds the windows the controllers open (modal ones run their own event loop) and answers message boxes. */
final class SwingWindows {
    private SwingWindows() {
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The showing window of the type, or the component of the type in a showing window, waited for up to 10 s. */
    static <T extends Component> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                T t = !w.isShowing() ? null : type.isInstance(w) ? type.cast(w) : find(w, type);
                if (t != null)
                    return t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits for a message box, picks option {@code index} (0 for a plain message) and returns its text. */
    static String answer(int index) throws Exception {
        JOptionPane pane = await(JOptionPane.class);
        edt(() -> pane.setValue(pane.getOptions() != null ? pane.getOptions()[index] : index));
        return String.valueOf(pane.getMessage());
    }

    /** Waits up to 10 s for the condition (set from the event thread or a worker). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T t = child instanceof Container ? find((Container) child, type) : null;
            if (t != null)
                return t;
        }
        return null;
    }
}
