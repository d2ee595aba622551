/*
 * Holds one ECG recording: its format parameters, lead codes, device number, attached files and
 * sample arrays. The public constructor requires eight values. It throws MioObjectException naming
 * the first null one, in the order ecgType, inputDateTime, leadsCount, groupLeadsCount,
 * lengthSeconds, frequency, leads, neb. Lombok supplies the getters and setters, but the setters
 * of the required fields are written by hand without checks, so those fields can be set back to
 * null later.
 */
package com.welvono.common.model.objects;

import com.welvono.common.model.exceptions.MioObjectException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Setter
@Getter
public class ECGObject {
    /*
    * ID сервера архива
    * значение хранимое в БД
    * */
    private Integer idServerArchive;

    /**
     * Starts empty in every constructor. The getter returns this list itself, so adding to the
     * returned list changes this object.
     */
    private List<ECGFileObject> ecgFiles = new ArrayList<>();

    @NonNull
    private Integer ecgType;
    /*
    * Номер в архиве МИО
    * */
    private Long id;
    @NonNull
    private Date inputDateTime;
    @NonNull
    private Integer leadsCount;
    /*
    * Количество отведений в 1-й группе
    * */
    @NonNull
    private Integer groupLeadsCount;
    /*
    * Длина в секундах
    * */
    @NonNull
    private Integer lengthSeconds;
    /*
    * Частота дискретизации
    * */
    @NonNull
    private Integer frequency;
    /*
    * Код регистрации отведений(0-9)
    * */
    @NonNull
    private Integer neb;
    private Integer breath;
    @NonNull
    private byte[] leads;

    /**
     * Starts empty, and the getter returns the list itself. Nothing here checks the arrays against
     * leadsCount, lengthSeconds or frequency.
     */
    private List<int[]> ecgData = new ArrayList<>();
    /*
    * Номер устройства, с которого была получена электрокардиограмма
    *
    * */
    private String deviceNumber;

    /**
     * breath, deviceNumber, id and idServerArchive are not parameters and stay null until set.
     * leads is stored as given, not copied, so later changes to the caller's array show up here.
     */
    public ECGObject(Integer ecgType, Date inputDateTime, Integer leadsCount, Integer groupLeadsCount, Integer lengthSeconds, Integer frequency, byte[] leads, Integer neb) throws MioObjectException {

        if (ecgType != null) {
            this.ecgType = ecgType;
        } else {
            throw new MioObjectException("! Attribute ecgType is null !");
        }

        if (inputDateTime != null) {
            this.inputDateTime = inputDateTime;
        } else {
            throw new MioObjectException("! Attribute inputDateTime is null !");
        }

        if (leadsCount != null) {
            this.leadsCount = leadsCount;
        } else {
            throw new MioObjectException("! Attribute leadsCount is null !");
        }

        if (groupLeadsCount != null) {
            this.groupLeadsCount = groupLeadsCount;
        } else {
            throw new MioObjectException("! Attribute groupLeadsCount is null !");
        }

        if (lengthSeconds != null) {
            this.lengthSeconds = lengthSeconds;
        } else {
            throw new MioObjectException("! Attribute lengthSeconds is null !");
        }

        if (frequency != null) {
            this.frequency = frequency;
        } else {
            throw new MioObjectException("! Attribute frequency is null !");
        }

        if (leads != null) {
            this.leads = leads;
        } else {
            throw new MioObjectException("! Attribute leads is null !");
        }

        if (neb != null) {
            this.neb = neb;
        } else {
            throw new MioObjectException("! Attribute neb is null !");
        }
    }

    /**
     * Leaves all eight required fields null, while the two lists are still created empty by their
     * initializers. It is private and uncalled here, so only reflection reaches it.
     */
    @SuppressWarnings("unused")
    private ECGObject() {
    }

    // Setters of the non-null fields are written by hand so that they do no null check
    public void setEcgType(Integer ecgType) {
        this.ecgType = ecgType;
    }

    public void setInputDateTime(Date inputDateTime) {
        this.inputDateTime = inputDateTime;
    }

    public void setLeadsCount(Integer leadsCount) {
        this.leadsCount = leadsCount;
    }

    public void setGroupLeadsCount(Integer groupLeadsCount) {
        this.groupLeadsCount = groupLeadsCount;
    }

    public void setLengthSeconds(Integer lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public void setNeb(Integer neb) {
        this.neb = neb;
    }

    public void setLeads(byte[] leads) {
        this.leads = leads;
    }
}
