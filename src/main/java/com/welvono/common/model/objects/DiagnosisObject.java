/*
 * Represents a diagnosis entry with names, an optional description and code, and a place in a
 * tree. That place is given both as a parent record number and as object links to a parent and
 * children. Names are required: the public constructors throw MioObjectException when either is
 * null, and the name setters throw NullPointerException. Only setId tells the listeners inherited
 * from ObservableObject about a change; the other setters update their fields silently. Parent and
 * child links are not kept in step, so adding a child does not set that child's parent.
 */
package com.welvono.common.model.objects;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.listener.ObjectEvent;
import com.welvono.common.model.objects.listener.ObjectListener;
import com.welvono.common.model.objects.listener.ObservableObject;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class DiagnosisObject extends ObservableObject {

    /*
    * ID сервера архива
    * значение хранимое в БД
    * */
    private Integer idServerArchive;

    /**
     * Starts as an empty list in every constructor, the private one included. It is therefore
     * non-null unless setChildDiagnosis is given null.
     */
    private List<DiagnosisObject> childDiagnosis = new ArrayList<>();

    /*
    * Номер в архиве МИО
    * */
    private Long id;

    /*номер записи диагноза, который является материнским для данного*/
    private Long idParent;

    private DiagnosisObject parentDiagnosis;

    @NonNull
    private String shortName;
    @NonNull
    private String name;
    private String description;
    private String icdCode;

    /**
     * Checks name before shortName, so if both are null the message names name.
     */
    public DiagnosisObject(String shortName, String name) throws MioObjectException {
        if (name != null) {
            this.name = name;
        } else {
            throw new MioObjectException("! Attribute name(String) is null !");
        }

        if (shortName != null) {
            this.shortName = shortName;
        } else {
            throw new MioObjectException("! Attribute shortName(String) is null !");
        }
    }

    /**
     * A non-null childDiagnosis becomes the only element of the child list; null leaves that list
     * empty. description, id, idParent and icdCode are stored without checks, and parentDiagnosis
     * stays null even when idParent is given.
     */
    public DiagnosisObject(DiagnosisObject childDiagnosis, Long idRemote, String shortName, String description, String name, Long id, Long idParent, String icdCode) throws MioObjectException {

        if (childDiagnosis != null) {
            this.childDiagnosis.add(childDiagnosis);
        }

        if (name != null) {
            this.name = name;
        } else {
            throw new MioObjectException("! Attribute name(String) is null !");
        }

        if (shortName != null) {
            this.shortName = shortName;
        } else {
            throw new MioObjectException("! Attribute shortName(String) is null !");
        }


        this.description = description;
        this.id = id;
        this.idParent = idParent;
        this.icdCode = icdCode;
    }

    @SuppressWarnings("unused")
    private DiagnosisObject() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Sets the value first, then notifies each listener from a copy of the list, so listeners
     * added or removed during a callback do not affect this round. Every listener gets its own
     * ObjectEvent named "id" with the new value, null included.
     */
    public void setId(Long id) {
        this.id = id;
//        Вызываем локального слушателя, который сообщает всем остальным слушателям об изменившемся поле
        List<ObjectListener> list = new ArrayList<>(listeners);
        for (ObjectListener listener : list) {
            listener.fieldChanged(new ObjectEvent("id", id));
        }
    }

    public Integer getIdServerArchive() {
        return idServerArchive;
    }

    public List<DiagnosisObject> getChildDiagnosis() {
        return childDiagnosis;
    }

    public Long getIdParent() {
        return idParent;
    }

    public DiagnosisObject getParentDiagnosis() {
        return parentDiagnosis;
    }

    @NonNull
    public String getShortName() {
        return shortName;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcdCode() {
        return icdCode;
    }

    public void setIdServerArchive(Integer idServerArchive) {
        this.idServerArchive = idServerArchive;
    }

    /**
     * Stores the list as given, null included, so getChildDiagnosis may afterwards return null.
     */
    public void setChildDiagnosis(List<DiagnosisObject> childDiagnosis) {
        this.childDiagnosis = childDiagnosis;
    }

    public void setIdParent(Long idParent) {
        this.idParent = idParent;
    }

    public void setParentDiagnosis(DiagnosisObject parentDiagnosis) {
        this.parentDiagnosis = parentDiagnosis;
    }

    public void setShortName(@NonNull String shortName) {
        if (shortName == null) {
            throw new NullPointerException("shortName is marked non-null but is null");
        }
        this.shortName = shortName;
    }

    public void setName(@NonNull String name) {
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcdCode(String icdCode) {
        this.icdCode = icdCode;
    }
}
