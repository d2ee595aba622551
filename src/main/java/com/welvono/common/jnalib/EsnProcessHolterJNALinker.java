/*
 * Drives one long-lived native THolterProcessorClient. The client is held in a static volatile
 * field and used only on one static daemon thread, so every instance shares it and all calls run
 * in submission order. initializeLib must be queued before any other call, because the rest fail
 * while the client is null; finalizeLib finalizes, destroys and clears it. initializeLib,
 * initializeRecord, startRecording, mark and finalizeLib are queued with execute and return at
 * once, so their failures never reach the caller. getState, process and export wait for the result
 * and rethrow failures. Because tasks run in queue order, a getState queued after initializeLib
 * sees the new client.
 */
package com.welvono.common.jnalib;

import com.welvono.processor.holter.THolterProcessorClient;

import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsnProcessHolterJNALinker {

    /**
     * Immutable snapshot decoded by getState; as a non-static inner class, it can only be created
     * with an enclosing EsnProcessHolterJNALinker instance.
     */
    public class State {
        private final boolean initialized;
        private final boolean started;
        private final String studyDirPath;

        public State(boolean initialized, boolean started, String studyDirPath) {
            this.initialized = initialized;
            this.started = started;
            this.studyDirPath = studyDirPath;
        }

        public boolean isInitialized() {
            return initialized;
        }

        public boolean isStarted() {
            return started;
        }

        public String getStudyDirPath() {
            return studyDirPath;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(EsnProcessHolterJNALinker.class);

    private static final ExecutorService service = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setName("ESN holter library Thread");
        thread.setDaemon(true);
        return thread;
    });
    private static ClassLoader classLoader = ClassLoader.getSystemClassLoader();
    public static void setLibClassLoader(ClassLoader cl) {classLoader = cl;}
    /**
     * volatile, so libIsInitialized, called from any thread, sees writes made on the library
     * thread.
     */
    private static volatile THolterProcessorClient client = null;
    /**
     * Reads the field directly, so it can return false just after initializeLib while the creation
     * task is still queued.
     */
    public boolean libIsInitialized() { return client != null; }
    public void initializeLib() {
        service.execute(() -> {
            // Re-initializing destroys any existing client first, so at most one native client is
            // held here at a time.
            if (null != client) { client.Destroy(); client = null; }
            try {
                client = new THolterProcessorClient(classLoader);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                // Thrown on the library thread; with execute the caller never sees it, and client
                // stays null.
                throw new RuntimeException(e);
            }
        });
    }
    /**
     * The record bytes go to the client's own initializeLib; this needs a client created by an
     * earlier initializeLib task.
     */
    public void initializeRecord(byte[] data) {
        service.execute(() -> {
            if (null != client) {
                try {
                    client.initializeLib(data);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
            else throw new RuntimeException("THolterProcessorClient is NULL!");
        });
    }

    /**
     * Unlike the execute-based methods, this waits for the result and surfaces library-thread
     * failures as an Exception.
     */
    public State getState() throws Exception {
        Callable<byte[]> callable = () -> {
            if (null != client) {
                try {
                    return client.getState();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
            else throw new RuntimeException("THolterProcessorClient is NULL!");
        };
        try {
            byte[] data = service.submit(callable).get();
            // The native reply is Base64 text whose decoded bytes are read as windows-1251 JSON.
            JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(data), "windows-1251"));
            boolean initialized = false;
            boolean started = false;
            String path = "";
            // Keys match case-insensitively, and unknown keys are ignored; absent keys leave the
            // defaults false, false and an empty path.
            for (String key : json.keySet()) {
                switch (key.toLowerCase(Locale.ROOT)) {
                    // A value counts as true only if it is the string true in any case: "TRUE"
                    // gives true, "1" gives false.
                    case "initialized" -> initialized = json.getString(key).equalsIgnoreCase("true");
                    case "startrecording" -> started = json.getString(key).equalsIgnoreCase("true");
                    case "datapath" -> path = json.getString(key);
                }
            }
            return new State(initialized, started, path);
        } catch (InterruptedException | ExecutionException e) {
            logger.error(e.getMessage(), e);
            throw new Exception(e);
        }
    }

    /**
     * Does nothing when no client exists, so a second call has no effect.
     */
    public void finalizeLib() {
        service.execute(() -> {
            if (null != client) {
                try {
                    client.finalizeLib();
                    // Destroy runs only after finalizeLib succeeds; if finalizeLib throws, Destroy
                    // is skipped and client keeps its reference.
                    client.Destroy();
                    client = null;
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
        });
    }
    public void startRecording() {
        service.execute(() -> {
            if (null != client) {
                try {
                    client.startRecording();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
            else throw new RuntimeException("THolterProcessorClient is NULL!");
        });
    }
    /**
     * timestamp and markType go straight to the native mark call without any checks.
     */
    public void mark(double timestamp, int markType) {
        service.execute(() -> {
            if (null != client) {
                try {
                    client.mark(timestamp, markType);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
            else throw new RuntimeException("THolterProcessorClient is NULL!");
        });
    }
    /**
     * Blocks until the library thread has run every task queued before it, then returns the
     * client's raw bytes.
     */
    public byte[] process(final byte[] data) throws Exception {
        Callable<byte[]> callable = () -> {
            if (null != client) {
                try {
                    return client.process(data);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
            else throw new RuntimeException("THolterProcessorClient is NULL!");
        };
        try {
            return service.submit(callable).get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error(e.getMessage(), e);
            // Logs first, then wraps both interruption and task failure in a plain Exception.
            throw new Exception(e);
        }
    }
    /**
     * Same pattern as process, but calls the client's export1.
     */
    public byte[] export(final byte[] data) throws Exception {
        Callable<byte[]> callable = () -> {
            if (null != client) {
                try {
                    return client.export1(data);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
            else throw new RuntimeException("THolterProcessorClient is NULL!");
        };
        try {
            return service.submit(callable).get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error(e.getMessage(), e);
            throw new Exception(e);
        }
    }
}
