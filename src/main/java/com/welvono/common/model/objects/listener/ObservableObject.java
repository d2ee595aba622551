/*
 * Keeps an ordered list of ObjectListener registrations that subclasses can reach directly. The
 * methods shown manage the list but never notify the listeners.
 */
package com.welvono.common.model.objects.listener;

import java.util.ArrayList;
import java.util.List;

public class ObservableObject {
    protected List<ObjectListener> listeners = new ArrayList<ObjectListener>();

    public void addObjectListener(ObjectListener objectListener) {
        listeners.add(objectListener);
    }

    /**
     * Returns the live list itself, so changes made through it alter the registrations.
     */
    public List<ObjectListener> getListeners() {
        return listeners;
    }

    public void removeObjectListener(ObjectListener objectListener) {
        listeners.remove(objectListener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
