/*
 * Static bridge that runs each native ECG processor call on one shared daemon thread. Every method
 * builds a fresh TECGProcessorClient with the current class loader, makes one call, destroys the
 * client and returns the result through a Future. The executor has a single thread, so calls from
 * any caller thread run one at a time in submission order. String inputs and outputs cross the
 * boundary as UTF-8 bytes. calcECG, calcListECG and setUsPath rethrow an ExecutionException to the
 * caller, while an interruption is logged and becomes an empty string.
 */
package com.welvono.common.jnalib;

import com.welvono.processor.ecg.TECGProcessorClient;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESNProcessJNALinker {

    private static final Logger logger = LoggerFactory.getLogger(ESNProcessJNALinker.class);

    /**
     * A daemon thread, so a pending library call does not keep the JVM from exiting.
     */
    private static final ExecutorService decisionService = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setName("ESN library Thread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Each task reads this field when it runs, so setLibClassLoader also affects tasks that are
     * queued but not yet started.
     */
    private static ClassLoader classLoader = ClassLoader.getSystemClassLoader();
    public static void setLibClassLoader(ClassLoader cl) {classLoader = cl;}
    /**
     * Blocks the caller until the library thread returns; a failure inside the task reaches the
     * caller wrapped in ExecutionException.
     */
    public static String calcECG(final String ecgData) throws UnsatisfiedLinkError, Exception {
        Callable<byte[]> callable = () -> {
            TECGProcessorClient processorClient = new TECGProcessorClient(classLoader);
            byte[] result = processorClient.processShortEcg(ecgData.getBytes(StandardCharsets.UTF_8));
            processorClient.Destroy();
            processorClient = null;
            return result;
        };
        try {
            return new String(decisionService.submit(callable).get(), StandardCharsets.UTF_8);
        } catch (ExecutionException e) {
            throw e;
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
        }
        return "";
    }

    /**
     * Same flow as calcECG, but calls processListEcg.
     */
    public static String calcListECG(final String ecgData) throws Exception {
        Callable<byte[]> callable = () -> {
            TECGProcessorClient processorClient = new TECGProcessorClient(classLoader);
            byte[] result = processorClient.processListEcg(ecgData.getBytes(StandardCharsets.UTF_8));
            processorClient.Destroy();
            processorClient = null;
            return result;
        };
        try {
            return new String(decisionService.submit(callable).get(), StandardCharsets.UTF_8);
        } catch (ExecutionException e) {
            throw e;
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
        }
        return "";
    }

    /**
     * Returns 0 when the call fails or is interrupted; unlike the other methods, it logs both
     * cases instead of rethrowing.
     */
    public static int getVersion() throws UnsatisfiedLinkError {
        Callable<Integer> callable = () -> {
            TECGProcessorClient processorClient = new TECGProcessorClient(classLoader);
            int result = processorClient.getVersion();
            processorClient.Destroy();
            processorClient = null;
            return result;
        };
        try {
            return decisionService.submit(callable).get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Passes the folder path to the library as UTF-8 bytes through a short-lived client.
     */
    public static String setUsPath(final String usFolderPath) throws Exception {
        Callable<byte[]> callable = () -> {
            TECGProcessorClient processorClient = new TECGProcessorClient(classLoader);
            byte[] result = processorClient.setUsPath(usFolderPath.getBytes(StandardCharsets.UTF_8));
            processorClient.Destroy();
            processorClient = null;
            return result;
        };
        try {
            byte[] result = decisionService.submit(callable).get();
            // The only method here that maps a null result to an empty string before decoding it.
            if (null == result) return "";
            else return new String(result, StandardCharsets.UTF_8);
        } catch (ExecutionException e) {
            throw e;
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
        }
        return "";
    }
}
