/*
 * Describes a patient: name parts, birth date, contact and insurance details, a gender code, a
 * deleted mark, the patient's studies and per-server identifiers. The public constructor requires
 * first name, last name, patronymic and birth date, throwing MioObjectException on the first null,
 * and derives onlyBirthYear from the birth date. clone rebuilds a patient through that constructor
 * and then copies most remaining fields with setters. Getters hand out the stored lists
 * themselves, so changes made through them affect this object.
 */
package com.welvono.common.model.objects;

import com.welvono.common.model.exceptions.MioObjectException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс, описывающий пациента. Под последним понимаем информацию об исследуемом
 * человеке.<br/>
 */
public class PatientObject {

    /**
     * Codes meant for the gender field; nothing in this class checks gender against them.
     */
    public static final int FEMALE = 0;
    public static final int MALE = 1;
    /**
     * Used only by clone to log a failed rebuild.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private Integer idServerArchive;
    /**
     * Набор исследований пациента.
     */
    private List<StudyObject> study = new ArrayList<>();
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
     * Отчество.
     */
    @NonNull
    private String patronymic;

    /**
     * СНИЛС.
     */
    private String snils;

    /**
     * Домашний адрес.
     */
    private String homeAddress;

    /**
     * Телефон мобильный.
     */
    private String phoneMobile;

    /**
     * Место работы.
     */
    private String workPlace;

    /**
     * Номер мед. карты.
     */
    private String cardNum;

    /**
     * Страховой номер.
     */
    private String insuranceNum;

    /**
     * Дата рождения.
     */
    @NonNull
    private Date birthDate;

    /**
     * Указание на точность даты рождения: 1 - только год рождения
     * (день и месяц равны 1-му января), 0 - полная дата.
     */
    private Integer onlyBirthYear;

    /**
     * Признак пола.
     */
    private Integer gender;

    /**
     * Удален или нет.
     */
    private Integer deleted;

    /**
     * Список идентификаторов для серверов.
     */
    private List<ServerIdObject> serverIdObjects = new ArrayList<>();

    /**
     * Конструктор.
     *
     * @param firstName  имя пациента.
     * @param lastName   фамилия пациента.
     * @param patronymic отчество пациента.
     * @param birthDate  дата рождения.
     * @throws MioObjectException если какой-либо из атрибутов равен null.
     */
    public PatientObject(String firstName, String lastName, String patronymic, Date birthDate) throws
            MioObjectException {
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

        // Birth date is checked last, so its null is reported only when all three name parts are
        // present.
        if (birthDate == null) {
            throw new MioObjectException("! Attribute birthDate is null !");
        } else {
            this.birthDate = birthDate;

            // onlyBirthYear comes from the formatted day and month: 1 January 1980 gives "01" and
            // "01", so 1 (year only); 15 March 1980 gives "15" and "03", so 0. A real birth on 1
            // January is marked as year only too. Formatting uses the default time zone.
            SimpleDateFormat sdfD = new SimpleDateFormat("dd");
            SimpleDateFormat sdfM = new SimpleDateFormat("MM");
            if (sdfD.format(birthDate).equals("01") && sdfM.format(birthDate).equals("01")) {
                onlyBirthYear = 1;
            } else {
                onlyBirthYear = 0;
            }
        }
    }

    @Override
    public PatientObject clone() {
        try {
            // Going through the public constructor means the copy fails if a name part or the
            // birth date was set to null by a setter after construction.
            PatientObject newPatient = new PatientObject(firstName
                    , lastName
                    , patronymic
                    , birthDate);
            newPatient.setIdServerArchive(idServerArchive);
            // The study list is copied into a new list, but the StudyObject entries are shared; a
            // null list leaves the copy with its own empty list.
            if (study != null) {
                newPatient.setStudy(new ArrayList<>(study));
            }
            newPatient.setId(id);
            newPatient.setSnils(snils);
            newPatient.setHomeAddress(homeAddress);
            newPatient.setPhoneMobile(phoneMobile);
            newPatient.setWorkPlace(workPlace);
            newPatient.setCardNum(cardNum);
            newPatient.setInsuranceNum(insuranceNum);
            // Overwrites the value the constructor just derived, so the copy keeps the source flag
            // even if it differs from what the birth date implies.
            newPatient.setOnlyBirthYear(onlyBirthYear);
            newPatient.setGender(gender);
            // deleted and serverIdObjects are not copied: the copy has deleted null and its own
            // empty server id list.
            return newPatient;
        } catch (MioObjectException e) {
            // On failure the error is logged and clone returns null instead of throwing.
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Конструктор по умолчанию.
     */
    private PatientObject() {
    }

    public Integer getIdServerArchive() {
        return idServerArchive;
    }

    public void setIdServerArchive(Integer idServerArchive) {
        this.idServerArchive = idServerArchive;
    }

    /**
     * Returns the stored list, so callers can change this patient's studies through it.
     */
    public List<StudyObject> getStudy() {
        return study;
    }

    public void setStudy(List<StudyObject> study) {
        this.study = study;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPatronymic() {
        return patronymic;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    public String getSnils() {
        return snils;
    }

    public void setSnils(String snils) {
        this.snils = snils;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getInsuranceNum() {
        return insuranceNum;
    }

    public void setInsuranceNum(String insuranceNum) {
        this.insuranceNum = insuranceNum;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    /**
     * Does not recompute onlyBirthYear; callers changing the date must update that flag
     * themselves.
     */
    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Integer getOnlyBirthYear() {
        return onlyBirthYear;
    }

    public void setOnlyBirthYear(Integer onlyBirthYear) {
        this.onlyBirthYear = onlyBirthYear;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    /**
     * Returns the stored list itself, so adding to it adds server ids to this patient.
     */
    public List<ServerIdObject> getServerIds() {
        return serverIdObjects;
    }

    public void setServerIds(List<ServerIdObject> serverIdObjects) {
        this.serverIdObjects = serverIdObjects;
    }
}
