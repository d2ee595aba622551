/*
 * Builds and keeps one Hibernate SessionFactory for the Firebird network database, from
 * config/nethibernate.cfg.xml plus a JDBC URL and credentials assembled from static fields.
 * setSettings supplies the path and credentials and has to run before a factory is built; the
 * database name comes from a classpath properties file or from getSessionFactoryWithCustomName. A
 * built factory is reused until shutdown closes it together with the shared session, so changed
 * settings take effect only after shutdown.
 */
package com.welvono.model.networkdb.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetDbHibernateUtil {

    /**
     * Built lazily, reused while open, and set to null by shutdown so the next call rebuilds it.
     */
    private static SessionFactory sessionFactory;
    private static Properties properties;
    private static String dbPath;
    private static String dbName;
    private static String login;
    private static String password;
    private static final Logger logger = LoggerFactory.getLogger(NetDbHibernateUtil.class);

    public static SessionFactory getSessionFactory() {
        // Properties are loaded once; on IOException the error is only logged and the set stays
        // empty, so the name read below is null.
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = NetDbHibernateUtil.class.getClassLoader().
                        getResourceAsStream("properties/databases.properties")) {
                properties.load(in);
            } catch (IOException e) {
                // ошибка при загрузке properties
                logger.error(e.getMessage(), e);
            }
        }
        // The name is re-read on every call, overwriting a name set by
        // getSessionFactoryWithCustomName, but it reaches the URL only when a new factory is
        // built.
        dbName = properties.getProperty("db.network.name");

        if (sessionFactory == null || sessionFactory.isClosed() || !sessionFactory.isOpen()) {
            Configuration configuration = new Configuration();
            configuration.configure("config/nethibernate.cfg.xml"); // can pass file as param

            // For example, path "host:/data" and name "net.fdb" give
            // "jdbc:firebirdsql:host:/data/net.fdb?encoding=UTF8".
            configuration.setProperty("hibernate.connection.url", "jdbc:firebirdsql:" + dbPath
                    + "/" + dbName + "?encoding=UTF8");
            configuration.setProperty("hibernate.connection.username", login);
            configuration.setProperty("hibernate.connection.password", password);
            sessionFactory = configuration.buildSessionFactory();
        }

        return sessionFactory;
    }

    public static SessionFactory getSessionFactoryWithCustomName(String name) {
        // The name is used only if no open factory exists; otherwise the existing factory, built
        // with the earlier name, is returned.
        dbName = name;
        if (sessionFactory == null || sessionFactory.isClosed() || !sessionFactory.isOpen()) {
            Configuration configuration = new Configuration();
            configuration.configure("config/nethibernate.cfg.xml"); // can pass file as param

            configuration.setProperty("hibernate.connection.url", "jdbc:firebirdsql:" + dbPath
                    + "/" + dbName + "?encoding=UTF8");
            configuration.setProperty("hibernate.connection.username", login);
            configuration.setProperty("hibernate.connection.password", password);
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    public static boolean isConnected() {
        if (sessionFactory == null) {
            return false;
        } else {
            if (sessionFactory.isOpen() && !sessionFactory.isClosed()) {
                // A short-lived session is opened just to test the connection and is closed in
                // finally on every path.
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
    }

    public static void setSettings(String path, String login, String password) {
        dbPath = path;
        // An empty login or password is replaced by a fixed default value.
        if (login.equals("")) {
            NetDbHibernateUtil.login = "SYSDBA";
        } else {
            NetDbHibernateUtil.login = login;
        }

        if (password.equals("")) {
            NetDbHibernateUtil.password = "masterkey";
        } else {
            NetDbHibernateUtil.password = password;
        }
    }

    /**
     * final-вызов, завершение работы service registry
     */
    public static void shutdown() {
        // Any running query on the shared session is cancelled, then the session is disconnected,
        // closed and cleared from the singleton, so the next caller opens a new one.
        if (NetDbSessionSingleton.getInstance().getSession() != null
                && NetDbSessionSingleton.getInstance().getSession().isOpen()) {
            NetDbSessionSingleton.getInstance().getSession().cancelQuery();
            NetDbSessionSingleton.getInstance().getSession().disconnect();
            NetDbSessionSingleton.getInstance().getSession().close();
            NetDbSessionSingleton.getInstance().setSession(null);
        }

        if (sessionFactory != null) {
            sessionFactory.close();
        }
        sessionFactory = null;
    }
}
