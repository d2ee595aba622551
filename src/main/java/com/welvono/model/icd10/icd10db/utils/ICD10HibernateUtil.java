/*
 * Lazily builds one Hibernate SessionFactory from the config/icd10hibernate.cfg.xml resource and
 * returns that same factory to every caller. shutdown closes it and clears the field, after which
 * the next call builds a new one.
 */
package com.welvono.model.icd10.icd10db.utils;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ICD10HibernateUtil {
    private static SessionFactory sessionFactory;
    private static final Logger logger = LoggerFactory.getLogger(ICD10HibernateUtil.class);

    public static SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            try {
                Configuration configuration = new Configuration();
                configuration.configure("config/icd10hibernate.cfg.xml");
                sessionFactory = configuration.buildSessionFactory();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                throw new IllegalStateException("Could not build the ICD10 session factory", e);
            }
        }
        return sessionFactory;
    }

    /**
     * Needs a prior successful getSessionFactory call; before that the field is null.
     */
    public static void shutdown() {
        sessionFactory.close();
        sessionFactory = null;
    }
}
