/*
 * Holds one lazily created Hibernate session shared by the remote database code, and re-enables
 * the filters deleted, deletedStudy and deletedPat with flag 0 on every set and get.
 */
package com.welvono.model.remotedb.utils;

import org.hibernate.Session;

public class RemoteDbSessionSingleton  {
    private static RemoteDbSessionSingleton instance;
    private Session hibernateSession;

    private RemoteDbSessionSingleton() {

    }
    public static RemoteDbSessionSingleton getInstance() {
        if (instance == null) {
            instance = new RemoteDbSessionSingleton();
        }
        return instance;
    }


    public void setSession(Session session) {
        hibernateSession = session;
        if (hibernateSession != null && hibernateSession.isOpen()) {
            hibernateSession.enableFilter("deleted").setParameter("flag", 0);
            hibernateSession.enableFilter("deletedStudy").setParameter("flag", 0);
            hibernateSession.enableFilter("deletedPat").setParameter("flag", 0);
        }
    }

    public Session getSession() {
        // Re-enabling here means a filter disabled elsewhere on this session is active again for
        // the next caller; a null or closed session is returned unchanged.
        if (hibernateSession != null && hibernateSession.isOpen()) {
            hibernateSession.enableFilter("deleted").setParameter("flag", 0);
            hibernateSession.enableFilter("deletedStudy").setParameter("flag", 0);
            hibernateSession.enableFilter("deletedPat").setParameter("flag", 0);
        }
        return hibernateSession;
    }
}
