/*
 * Instance methods that pass monitoring data to a native TMONITORINGClient on one shared static
 * daemon thread, creating and destroying a client for each call, so calls from all instances run
 * one after another. Both methods return the UTF-8 decoded result, or an empty string if the call
 * is interrupted or fails. Failures are logged; interruptions are not.
 */
package com.welvono.common.jnalib;

import com.welvono.processor.monitoring.TMONITORINGClient;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESNProcessMonitoringJNALinker {

    private static final Logger logger = LoggerFactory.getLogger(ESNProcessMonitoringJNALinker.class);

    /**
     * Static, so every instance of this class shares the same queue and the same thread.
     */
    private static final ExecutorService service = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setName("ESN monitoring library Thread");
        thread.setDaemon(true);
        return thread;
    });
    private static ClassLoader classLoader = ClassLoader.getSystemClassLoader();
    public static void setLibClassLoader(ClassLoader cl) {classLoader = cl;}
    /**
     * Blocks until the library thread returns; a failure in creating the client or in the call
     * arrives as ExecutionException and ends in an empty string.
     */
    public String monitoringInit(byte[] dataPath, byte[] data) throws UnsatisfiedLinkError {
        Callable<byte[]> callable = () -> {
            TMONITORINGClient channel = new TMONITORINGClient(classLoader);
            byte[] result = channel.monitoringInit(dataPath, data);
            channel.Destroy();
            channel = null;
            return result;
        };
        try {
            return new String(service.submit(callable).get(), StandardCharsets.UTF_8);
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            logger.error(e.getMessage(), e);
        }
        return "";
    }
    /**
     * Same flow as monitoringInit with its own fresh client, so no client object is reused between
     * monitoringInit and addPortion.
     */
    public String addPortion(byte[] data, byte[] json) throws UnsatisfiedLinkError {
        Callable<byte[]> callable = () -> {
            TMONITORINGClient channel = new TMONITORINGClient(classLoader);
            byte[] result = channel.addPortion(data, json);
            channel.Destroy();
            channel = null;
            return result;
        };
        try {
            return new String(service.submit(callable).get(), StandardCharsets.UTF_8);
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            logger.error(e.getMessage(), e);
        }
        return "";
    }
}
