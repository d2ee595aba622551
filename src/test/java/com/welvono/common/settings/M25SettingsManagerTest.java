/*
 * Round-trips program settings through res/configuration.xml. Reflection treats each declared
 * field of ProgramSettings as a section, read through its getter. Each non-static field of a
 * section is an option, reached through is, get and set accessors whose names cap builds. Every
 * option is moved off its current value using a running counter, then saved and reloaded with a
 * fresh manager.
 */
package com.welvono.common.settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** res/configuration.xml in the working folder (the build's workdir). */
@Tag("workdir")
class M25SettingsManagerTest {
    private static final Path CONF = Path.of("res/configuration.xml");

    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        // Creates res/ first so that the delete and the later save have the folder. Deleting the
        // file before and after each test keeps tests apart.
        Files.createDirectories(CONF.getParent());
        Files.deleteIfExists(CONF);
    }

    /** Every option of every section (string, int, float, long, boolean) set off its default survives save and load. */
    @Test
    void everyOptionOfEverySectionRoundTrips() throws Exception {
        ProgramSettings settings = new ProgramSettings();
        int n = 0;
        for (Object section : sections(settings)) {
            for (Field f : options(section)) {
                // n rises across all sections. An int option at 5 with n = 3 becomes 8, and a
                // float at 1.0 with n = 3 becomes 4.5.
                Object v = value(f.getType(), get(section, f), ++n);
                // The setter is looked up with the field's exact type, so an option without a
                // matching public setter throws here.
                section.getClass().getMethod("set" + cap(f.getName()), f.getType()).invoke(section, v);
            }
        }
        new M25SettingsManager().saveSettings(settings);

        ProgramSettings loaded = new M25SettingsManager().getProgramSettings();
        // Both arrays come from the same declared field list, so saved[i] and read[i] are the same
        // section.
        Object[] saved = sections(settings), read = sections(loaded);
        for (int i = 0; i < saved.length; i++) {
            for (Field f : options(saved[i])) {
                assertEquals(get(saved[i], f), get(read[i], f), saved[i].getClass().getSimpleName() + "." + f.getName());
            }
        }
    }

    /** Edits after a save (in the settings window before Cancel) don't reach the last-saved settings. */
    @Test
    void lastSavedIsWhatWasSaved() throws Exception {
        M25SettingsManager manager = new M25SettingsManager();
        ProgramSettings settings = manager.getProgramSettings();
        boolean auto = settings.getConsultantSection().isAutoReceive();
        // Flipping the flag makes the saved value differ from the starting one, whichever it was.
        settings.getConsultantSection().setAutoReceive(!auto);
        manager.saveSettings(settings);
        settings.getConsultantSection().setAutoReceive(auto);
        // The test expects the last-saved settings to keep the saved value after the live object
        // was changed back.
        assertEquals(!auto, manager.getLastSavedProgramSettings().getConsultantSection().isAutoReceive());
    }

    private static Object[] sections(ProgramSettings s) throws Exception {
        Field[] fields = ProgramSettings.class.getDeclaredFields();
        Object[] sections = new Object[fields.length];
        for (int i = 0; i < fields.length; i++)
            sections[i] = ProgramSettings.class.getMethod("get" + cap(fields[i].getName())).invoke(s);
        return sections;
    }

    private static Field[] options(Object section) {
        return java.util.Arrays.stream(section.getClass().getDeclaredFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);
    }

    private static Object get(Object section, Field f) throws Exception {
        // Boolean options use is-prefixed getters; every other type uses a get prefix.
        Method m = section.getClass().getMethod((f.getType() == boolean.class ? "is" : "get") + cap(f.getName()));
        return m.invoke(section);
    }

    private static Object value(Class<?> type, Object old, int n) {
        if (type == boolean.class) return !(Boolean) old;
        if (type == int.class) return (Integer) old + n;
        if (type == float.class) return (Float) old + n + 0.5f;
        if (type == long.class) return (Long) old + n;
        // Any type other than boolean, int, float or long is treated as a String and gets a
        // numbered text.
        return "значение " + n;
    }

    private static String cap(String s) {
        // Upper-cases the first letter, so autoReceive becomes AutoReceive.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
}
