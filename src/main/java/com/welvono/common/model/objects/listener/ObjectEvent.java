package com.welvono.common.model.objects.listener;

/**
 * Change of one field of an observed object: the field's name and its new value.
 */
public class ObjectEvent {

    private final String fieldName;
    private final Object value;

    public ObjectEvent(String fieldName, Object value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getValue() {
        return value;
    }
}
