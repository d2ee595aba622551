/*
 * Builds and tears down the Hibernate session factory for a remote Firebird database, and runs
 * queries under a time limit. setSettings must supply the path and credentials before the first
 * getSessionFactory or getSessionFactoryWithCustomName call, because both read those static fields
 * when they build the JDBC URL. The factory is cached in a static field and rebuilt only when it
 * is null or closed. shutdown closes it, clears the session held by RemoteDbSessionSingleton and
 * nulls the field, so the next getter builds a fresh one. The two read methods call shutdown from
 * a timer when a query runs past 20 seconds.
 */
package com.welvono.model.remotedb.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.persistence.Query;
import javax.swing.Timer;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDbHibernateUtil {
    /**
     * Shared by every caller; null until the first build and again after shutdown.
     */
    private static SessionFactory sessionFactory;
    /**
     * Loaded once from the classpath and kept even if loading fails, so a failed read is not
     * retried and later lookups return null.
     */
    private static Properties properties;
    private static String dbPath;
    private static String dbName;
    private static String login;
    private static String password;

    private final static Logger logger = LoggerFactory.getLogger(RemoteDbHibernateUtil.class);

    /**
     * Runs the query on the calling thread with a 20000 ms (20 s) watchdog. If the query has not
     * returned when the timer fires, the caller is interrupted and this (remote) database's query is
     * cancelled and its session and factory are torn down.
     */
    public static <T> List<T> readWithTimeout(Class<T> tClass, Query query) {
        // Captured here because the timer callback runs on the Swing event dispatch thread, not on
        // the calling thread.
        final Thread dbThread = Thread.currentThread();
        // A one-element array lets the lambda see the flag that is set after the query returns.
        final boolean[] success = new boolean[1];
        Timer timer = new Timer(20000, e -> {
            if (!success[0]) {
                dbThread.interrupt();
                shutdown();
            }
        });
        timer.setRepeats(false);// Only execute once
        timer.start();
        try {
            List<T> entities = query.getResultList();// Perform action
            success[0] = true;// Short-circuit timer
            return entities;
        } finally {
            timer.stop();// Prevent interruption
        }

    }

    /**
     * Same watchdog as readWithTimeout, but for a single result. Any exception from
     * getSingleResult, such as no result or several results, still reaches the caller, and the
     * timer is stopped in finally.
     */
    public static Object readSingleWithTimeout(Query query) {
        final Thread dbThread = Thread.currentThread();
        final boolean[] success = new boolean[1];
        Timer timer = new Timer(20000, e -> {
            if (!success[0]) {
                dbThread.interrupt();
                shutdown();
            }
        });
        timer.setRepeats(false);// Only execute once
        timer.start();
        try {
            Object obj = query.getSingleResult();// Perform action
            success[0] = true;// Short-circuit timer
            return obj;
        } finally {
            timer.stop();// Prevent interruption
        }
    }

    public static SessionFactory getSessionFactory() {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = RemoteDbHibernateUtil.class.getClassLoader().getResourceAsStream("properties/databases.properties")) {
                properties.load(in);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        // Re-read on every call, so a name set by getSessionFactoryWithCustomName is replaced
        // here.
        dbName = properties.getProperty("db.remote.name");
        if (sessionFactory == null || sessionFactory.isClosed() || !sessionFactory.isOpen()) {
            Configuration configuration = new Configuration();
            configuration.configure("config/remotehibernate.cfg.xml");
            // Example: dbPath server:/data and dbName main.fdb give
            // jdbc:firebirdsql:server:/data/main.fdb?encoding=UTF8; an unset path or name appears
            // as the text null.
            configuration.setProperty("hibernate.connection.url", "jdbc:firebirdsql:" + dbPath + "/" + dbName + "?encoding=UTF8");
            configuration.setProperty("hibernate.connection.username", login);
            configuration.setProperty("hibernate.connection.password", password);
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    public static SessionFactory getSessionFactoryWithCustomName(String name) {
        // The name is stored even when a factory is already open, but it only reaches a URL when a
        // new factory is built, that is, before the first build or after shutdown.
        dbName = name;
        if (sessionFactory == null || sessionFactory.isClosed() || !sessionFactory.isOpen()) {
            Configuration configuration = new Configuration();
            configuration.configure("config/remotehibernate.cfg.xml");
            configuration.setProperty("hibernate.connection.url", "jdbc:firebirdsql:" + dbPath + "/" + dbName + "?encoding=UTF8");
            configuration.setProperty("hibernate.connection.username", login);
            configuration.setProperty("hibernate.connection.password", password);
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    public static boolean isConnected() {
        if (sessionFactory == null) {
            return false;
        } else if (sessionFactory.isOpen() && !sessionFactory.isClosed()) {
            // A throwaway session is opened just for this check and closed in finally whatever the
            // result.
            Session session = sessionFactory.openSession();
            try {
                return session.isConnected();
            } finally {
                session.close();
            }
        } else {
            return false;
        }
    }

    public static void setSettings(String path, String login, String password) {
        dbPath = path;
        // An empty login or password is replaced by a fixed default; a null one throws
        // NullPointerException from equals.
        if (login.equals(""))
            RemoteDbHibernateUtil.login = "SYSDBA";
        else
            RemoteDbHibernateUtil.login = login;
        if (password.equals(""))
            RemoteDbHibernateUtil.password = "masterkey";
        else
            RemoteDbHibernateUtil.password = password;
    }

    public static void shutdown() {
        if (RemoteDbSessionSingleton.getInstance().getSession() != null && RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            // Each step has its own try, so a failure in cancel or disconnect does not stop the
            // session from being closed and cleared.
            try {
                RemoteDbSessionSingleton.getInstance().getSession().cancelQuery();
            } catch (Exception ignore) {
            }
            try {
                RemoteDbSessionSingleton.getInstance().getSession().disconnect();
            } catch (Exception ignore) {
            }
            try {
                RemoteDbSessionSingleton.getInstance().getSession().close();
            } catch (Exception ignore) {
            }
            RemoteDbSessionSingleton.getInstance().setSession(null);
        }
        if (sessionFactory != null) {
            sessionFactory.close();
        }
        // Nulled so that the getters rebuild the factory on their next call.
        sessionFactory = null;
    }
}
