/*
 * Exercises the Holter JNA linker in call order and checks the reported state at each step. The
 * order is library init, record init with a study folder, start of recording, marks, processing,
 * export and finalisation. A second test swaps the library class loader for one whose native
 * libraries cannot be found, and expects the state query to throw.
 */
package com.welvono.common.jnalib;

import com.welvono.common.utils.TestEcg;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Through the holterprocessor stand-in (stubs/native) on java.library.path. */
class EsnProcessHolterJNALinkerTest {
    private final EsnProcessHolterJNALinker linker = new EsnProcessHolterJNALinker();

    @Test
    void recorderSequence() throws Exception {
        linker.initializeLib();
        // The path is passed as UTF-8 bytes and must come back from getState unchanged, Cyrillic
        // letters and the space included.
        linker.initializeRecord("/tmp/Холтер Петров".getBytes(StandardCharsets.UTF_8));
        EsnProcessHolterJNALinker.State state = linker.getState();
        assertTrue(state.isInitialized());
        assertFalse(state.isStarted());
        assertEquals("/tmp/Холтер Петров", state.getStudyDirPath());

        linker.startRecording();
        linker.mark(1.5, 2);
        linker.mark(3.25, 1);
        assertTrue(linker.getState().isStarted());
        // Two marks were set before processing, so MarksCount is 2.
        assertEquals(2, new JSONObject(new String(linker.process(new byte[100]))).getInt("MarksCount"));
        JSONObject export = new JSONObject(new String(linker.export(new byte[0])));
        assertEquals(3.25, export.getJSONArray("Marks").getJSONObject(1).getDouble("Time"));
        // Received matches the 100-byte block given to process, not the empty export argument.
        assertEquals(100, export.getInt("Received"));

        linker.finalizeLib();
        // After finalizeLib, the state query throws and the library reports itself uninitialised.
        assertThrows(Exception.class, linker::getState);
        assertFalse(linker.libIsInitialized());
    }

    @Test
    void missingLibraryFailsTheStateQuery() {
        EsnProcessHolterJNALinker.setLibClassLoader(TestEcg.withoutLibraries());
        try {
            linker.initializeLib();
            linker.initializeRecord(new byte[]{'/'});
            assertThrows(Exception.class, linker::getState);
        } finally {
            // The system class loader is restored in finally, even when an assertion fails.
            EsnProcessHolterJNALinker.setLibClassLoader(ClassLoader.getSystemClassLoader());
        }
    }
}
