/*
 * Declares the single callback, fieldChanged, which takes an ObjectEvent.
 */
package com.welvono.common.model.objects.listener;

public interface ObjectListener {
    void fieldChanged(ObjectEvent event);
}
