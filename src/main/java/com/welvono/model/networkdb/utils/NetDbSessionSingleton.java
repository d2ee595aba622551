package com.welvono.model.networkdb.utils;

import org.hibernate.Session;

public class NetDbSessionSingleton {

   /**
    * The instance.
    */
   private static NetDbSessionSingleton instance;

   /**
    * The Hibernate Session.
    */
   private Session hibernateSession;

   /**
    * Private constructor for singleton class.
    */
   private NetDbSessionSingleton() {
   }

   /**
    * Return the instance of the class.
    *
    * @return The instance.
    */
   public static NetDbSessionSingleton getInstance() {
      if (instance == null) {
          instance = new NetDbSessionSingleton();
      }
      return instance;
   }

   /**
    * @param session the Hibernate session to keep
    */
   public void setSession(Session session) {
      this.hibernateSession = session;
   }

   /**
    * @return the kept Hibernate session
    */
   public Session getSession() {
      return this.hibernateSession;
   }
}
