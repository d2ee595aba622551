/*
 * Represents a medical address entry with a required name, optional contact fields and a place in
 * a tree. That place is kept both as a parent record number and as parent and child object links.
 * Lombok supplies the plain getters and setters. setId also notifies the listeners inherited from
 * ObservableObject, and setChildAddress never stores null.
 */
package com.welvono.common.model.objects;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.listener.ObjectEvent;
import com.welvono.common.model.objects.listener.ObjectListener;
import com.welvono.common.model.objects.listener.ObservableObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Setter
@Getter
public class MedAddressObject extends ObservableObject {

    private Class entityClass;

    /*
    * ID сервера архива
    * значение хранимое в БД
    * */
    private Integer idServerArchive;

    private List<MedAddressObject> childAddress = new ArrayList<>();

    private Long id;

    /*
     * номер записи адреса, который является материнским для данного
     * */
    private Long idParent;

    private MedAddressObject parentAddress;

    @NonNull
    private String name;

    private String address;
    private String phoneNum;
    private String description;

    public MedAddressObject(String name) throws MioObjectException {
        if (name != null) {
            this.name = name;
        } else {
            throw new MioObjectException("! Attribute name is null !");
        }
    }

    /**
     * Only name is checked. A non-null childAddress becomes the single child, and parentAddress
     * stays null even when idParent is set.
     */
    public MedAddressObject(MedAddressObject childAddress, String name, String address, String phoneNum, String description, Long idRemote, Long id, Long idParent) throws MioObjectException {
        if (name != null) {
            this.name = name;
        } else {
            throw new MioObjectException("! Attribute name is null !");
        }

        if (childAddress != null) {
            this.childAddress.add(childAddress);
        }

        this.address = address;
        this.phoneNum = phoneNum;
        this.description = description;
        this.id = id;
        this.idParent = idParent;
    }

    @SuppressWarnings("unused")
    private MedAddressObject() {
    }

    /**
     * Assigns first, then sends each listener, taken from a copy of the list, its own ObjectEvent
     * named "id" carrying the new value.
     */
    public void setId(Long id) {
        this.id = id;
//        Вызываем локального слушателя, который сообщает всем остальным слушателям об изменившемся поле
        List<ObjectListener> list = new ArrayList<>(listeners);
        for (ObjectListener listener : list) {
            listener.fieldChanged(new ObjectEvent("id", id));
        }
    }

    /**
     * Replaces null with a new empty list, so getChildAddress keeps returning a list; a non-null
     * argument is stored as that same list, not copied.
     */
    public void setChildAddress(List<MedAddressObject> childAddress) {
        if (childAddress != null) {
            this.childAddress = childAddress;
        } else {
            this.childAddress = new ArrayList<>();
        }
    }
}
