/*
 * Holds a medical staff member's first name, last name and patronymic, an id, and references to an
 * address object, an entity class and an archive server id. The public constructor requires all
 * three name parts and throws MioObjectException on the first null it meets, while the setters
 * store whatever they are given. Of all the setters only setId notifies the listeners inherited
 * from ObservableObject, so observers see id changes but no other field changes.
 */
package com.welvono.common.model.objects;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.listener.ObjectEvent;
import com.welvono.common.model.objects.listener.ObjectListener;
import com.welvono.common.model.objects.listener.ObservableObject;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Класс справочника медперсонала.<br/>
 */
public class MedPersonalObject extends ObservableObject {

    private Class entityClass;
    private Integer idServerArchive;
    private MedAddressObject idMedAddress;

    /**
     * Идентификатор объекта в системе.
     */
    private Long id;

    /**
     * Имя.
     */
    @NonNull
    private String firstName;

    /**
     * Фамилия.
     */
    @NonNull
    private String lastName;

    /**
     * Отчество;
     */
    @NonNull
    private String patronymic;

    /**
     * Конструктор.
     *
     * @param firstName  имя.
     * @param patronymic отчество.
     * @param lastName   фамилия.
     * @throws MioObjectException если какой-либо из атрибутов равен null.
     */
    public MedPersonalObject(String firstName, String patronymic, String lastName) throws MioObjectException {
        // Checks run in the order firstName, lastName, patronymic, so with several nulls the
        // message names the first one; fields already assigned are lost because no object is
        // returned.
        if (firstName == null) {
            throw new MioObjectException("! Attribute firstName is null !");
        } else {
            this.firstName = firstName;
        }

        if (lastName == null) {
            throw new MioObjectException("! Attribute lastName is null !");
        } else {
            this.lastName = lastName;
        }

        if (patronymic == null) {
            throw new MioObjectException("! Attribute patronymic is null !");
        } else {
            this.patronymic = patronymic;
        }
    }

    /**
     * Конструктор по умолчанию.
     */
    private MedPersonalObject() {
    }

    public void setId(Long id) {
        this.id = id;

        // Iterates over a copy so that a listener adding or removing listeners during its callback
        // does not change the list being walked.
        List<ObjectListener> list = new ArrayList<>(listeners);
        for (ObjectListener listener : list) {
            // Each listener gets its own event carrying the field name "id" and the new value,
            // which may be null.
            listener.fieldChanged(new ObjectEvent("id", id));
        }
    }

    public Class getEntityClass() {
        return entityClass;
    }

    public Integer getIdServerArchive() {
        return idServerArchive;
    }

    public MedAddressObject getIdMedAddress() {
        return idMedAddress;
    }

    public Long getId() {
        return id;
    }

    @NonNull
    public String getFirstName() {
        return firstName;
    }

    @NonNull
    public String getLastName() {
        return lastName;
    }

    @NonNull
    public String getPatronymic() {
        return patronymic;
    }

    public void setEntityClass(Class entityClass) {
        this.entityClass = entityClass;
    }

    public void setIdServerArchive(Integer idServerArchive) {
        this.idServerArchive = idServerArchive;
    }

    public void setIdMedAddress(MedAddressObject idMedAddress) {
        this.idMedAddress = idMedAddress;
    }

    public void setFirstName(@NonNull String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(@NonNull String lastName) {
        this.lastName = lastName;
    }

    public void setPatronymic(@NonNull String patronymic) {
        this.patronymic = patronymic;
    }
}
