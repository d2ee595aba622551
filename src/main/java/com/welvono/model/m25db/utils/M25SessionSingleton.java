/*
 * Keeps one Hibernate Session shared through a lazily created single instance, and turns on the
 * filters "deleted", "deletedStudy" and "deletedPat" with flag 0 whenever an open session is
 * stored or fetched. It also turns the disk status from M25HibernateUtil into exceptions for
 * callers that are about to write.
 */
package com.welvono.model.m25db.utils;

import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;

import org.hibernate.Session;

public class M25SessionSingleton {
    private static M25SessionSingleton instance;
    private Session hibernateSession;

    private M25SessionSingleton() {
    }

    public static M25SessionSingleton getInstance() {
        if (instance == null) {
            instance = new M25SessionSingleton();
        }

        return instance;
    }

    public void setSession(Session session) {
        this.hibernateSession = session;
        if (hibernateSession != null && hibernateSession.isOpen()) {
            // The filters are enabled again in getSession, so a filter switched off on this
            // session is back on at the next fetch.
            hibernateSession.enableFilter("deleted").setParameter("flag", 0);
            hibernateSession.enableFilter("deletedStudy").setParameter("flag", 0);
            hibernateSession.enableFilter("deletedPat").setParameter("flag", 0);
        }
    }

    public Session getSession() {
        if (hibernateSession != null && hibernateSession.isOpen()) {
            hibernateSession.enableFilter("deleted").setParameter("flag", 0);
            hibernateSession.enableFilter("deletedStudy").setParameter("flag", 0);
            hibernateSession.enableFilter("deletedPat").setParameter("flag", 0);
        }

        return hibernateSession;
    }

    public void checkFreeSpace() throws NotEnoughFreeSpaceException, CriticalFreeSpaceException {
        // The old status is read first because the not-enough exception is raised only on entering
        // that state: at 300 MB free after status 0 it throws, and a second call at 300 MB finds
        // old status 1 and stays silent.
        int oldStatus = M25HibernateUtil.getFreeSpaceStatus();

        int freeSpaceStatus = M25HibernateUtil.checkFreeSpace();

        if(freeSpaceStatus == M25HibernateUtil.FREE_SPACE_IS_NOT_ENOUGH && oldStatus != freeSpaceStatus)
            throw new NotEnoughFreeSpaceException("! There is not enough free space (less than 500 Mb) !");

        // Critical status throws on every call, including when the database file is missing, since
        // its free space then counts as 0 MB.
        if(freeSpaceStatus == M25HibernateUtil.FREE_SPACE_IS_CRITICAL)
            throw new CriticalFreeSpaceException("! There is critical free space situation (less than 100 Mb) !");
    }
}
