package com.welvono.model.m25db.entities;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.FilterDefs;
import org.hibernate.annotations.Filters;
import org.hibernate.annotations.ParamDef;

/**
 * One patient row, indexed by id and by lastName for lookups. The filter definitions do nothing
 * until enabled by name on a Hibernate session, and every parameter of an enabled filter must be
 * set. Only deletedPat applies to patient queries themselves; the rest narrow the loaded study
 * list. In deletedPat a null deleted value passes for any flag, so rows never marked count as
 * matching.
 */
@Entity
@Table(name = "Patient",
indexes = {@Index(name = "patIdIndex", columnList = "id"),
           @Index(name = "lastNameIndex", columnList = "lastName")})
@FilterDefs(value = {
                        @FilterDef(name = "date",
                                parameters = {@ParamDef(name = "afterDate", type = "date"),
                                              @ParamDef(name = "beforeDate", type = "date")}),
                        @FilterDef(name = "doctor", parameters = @ParamDef(name = "idFromDoctorList", type = "long")),
                        @FilterDef(name = "medAddress", parameters = @ParamDef(name = "idMedAddressList", type = "long")),
                        @FilterDef(name = "z", parameters = @ParamDef(name = "zList", type = "integer")),
                        @FilterDef(name = "deleted", parameters = @ParamDef(name = "flag", type = "integer")),
                        @FilterDef(name = "deletedPat", parameters = @ParamDef(name = "flag", type = "integer"))
})
@Filters(@Filter(name = "deletedPat",
        condition = "(deleted == :flag or deleted is null)"))
public class PatientEntity implements Serializable {
    /**
     * идентификатор пациента
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    /**
     * исследования
     */
    @OneToMany(mappedBy = "idPatient", cascade = CascadeType.ALL)
    @Filters(value = {
            @Filter(name = "date", condition = "inputDateTime >= :afterDate"),
                @Filter(name = "date", condition = "inputDateTime <= :beforeDate"),
                @Filter(name = "doctor", condition = "idFromDoctor in (:idFromDoctorList)"),
                @Filter(name = "medAddress", condition = "idMedAddress in (:idMedAddressList)"),
                @Filter(name = "z", condition = "id in (select s.id from Study s where z1 in (:zList) " +
                        "or z2 in (:zList) " +
                        "or z3 in (:zList) " +
                        "or z4 in (:zList)" +
                        "or z5 in (:zList) " +
                        "or z6 in (:zList) " +
                        "or z7 in (:zList) " +
                        "or z8 in (:zList) " +
                        "or z9 in (:zList) " +
                        "or z10 in (:zList))"),
                        @Filter(name = "deleted", condition = "(deleted == :flag or deleted is null)")
    }
    )
    private List<StudyEntity> study = new ArrayList<StudyEntity>();

    /**
     * идентификаторы пациента на серверах
     */
    @OneToMany(mappedBy = "idPatient", cascade = CascadeType.ALL)
    private List<ServerPatientIdEntity> serverPatientIds = new ArrayList<ServerPatientIdEntity>();

    //остальные поля таблицы
    /**
     * идентификатор удаленного пациента на местном сервере
     */
    @Column(name = "idRemote")
    private BigInteger idRemote;

    /**
     * страховая компания
     */
    @Column(name = "insuranceCompanyId")
    private BigInteger insuranceCompanyId;

    /**
     * отчество
     */
    @Column(name = "patronymic")
    private String patronymic;

    /**
     * имя
     */
    @Column(name = "firstName")
    private String firstName;

    /**
     * фамилия
     */
    @Column(name = "lastName")
    private String lastName;

    /**
     * снилс
     */
    @Column(name = "snils")
    private String snils;

    /**
     * номер полиса
     */
    @Column(name = "insuranceNum")
    private String insuranceNum;

    /**
     * домашний адрес
     */
    @Column(name = "homeAddress")
    private String homeAddress;

    /**
     * телефон мобильный
     */
    @Column(name = "phoneMobile")
    private String phoneMobile;

    /**
     * место работы
     */
    @Column(name = "workPlace")
    private String workPlace;

    /**
     * номер карты
     */
    @Column(name = "cardNum")
    private String cardNum;

    /**
     * дата рождения
     */
    @Column(name = "birthDate")
    private Date birthDate;

    /**
     * только год рождения
     */
    @Column(name = "onlyBirthYear")
    private Integer onlyBirthYear;

    /**
     * пол
     */
    @Column(name = "gender")
    private Integer gender;

    /**
     * признак удаления
     */
    @Column(name = "deleted")
    private Integer deleted;

    /**
     * Вернуть идентификатор пациента
     *
     * @return
     */
    public BigInteger getId() {
        return id;
    }

    /**
     * Вернуть исследования
     *
     * @return
     */
    public List<StudyEntity> getStudy() {
        // The list reflects the filters enabled on the session when it was loaded, and enabled
        // filters combine with AND. The date filter adds two conditions, so both afterDate and
        // beforeDate are required and both bounds are inclusive. doctor and medAddress take lists
        // and keep studies whose column is in the list. z keeps a study when any of z1 to z10
        // holds any value from zList; for example, zList {3} matches a study with z7 = 3. The
        // conditions are SQL on Study columns, so renaming those columns means editing these
        // strings.
        return study;
    }


    /**
     * Вернуть идентификаторы пациента на серверах
     *
     * @return
     */
    public List<ServerPatientIdEntity> getServerPatientIds() {
        return serverPatientIds;
    }

    //остальные поля таблицы


    /**
     * Вернуть идентификатор удаленного пациента на местном сервере
     *
     * @return
     */
    public BigInteger getIdRemote() {
        return idRemote;
    }

    /**
     * Вернуть страховая компания
     *
     * @return
     */
    public BigInteger getInsuranceCompanyId() {
        return insuranceCompanyId;
    }

    /**
     * Вернуть отчество
     *
     * @return
     */
    public String getPatronymic() {
        return patronymic;
    }

    /**
     * Вернуть имя
     *
     * @return
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Вернуть фамилия
     *
     * @return
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Вернуть снилс
     *
     * @return
     */
    public String getSnils() {
        return snils;
    }

    /**
     * Вернуть номер полиса
     *
     * @return
     */
    public String getInsuranceNum() {
        return insuranceNum;
    }

    /**
     * Вернуть домашний адрес
     *
     * @return
     */
    public String getHomeAddress() {
        return homeAddress;
    }

    /**
     * Вернуть телефон мобильный
     *
     * @return
     */
    public String getPhoneMobile() {
        return phoneMobile;
    }

    /**
     * Вернуть место работы
     *
     * @return
     */
    public String getWorkPlace() {
        return workPlace;
    }

    /**
     * Вернуть номер карты
     *
     * @return
     */
    public String getCardNum() {
        return cardNum;
    }

    /**
     * Вернуть дата рождения
     *
     * @return
     */
    public Date getBirthDate() {
        return birthDate;
    }

    /**
     * Вернуть только год рождения
     *
     * @return
     */
    public Integer getOnlyBirthYear() {
        return onlyBirthYear;
    }

    /**
     * Вернуть пол
     *
     * @return
     */
    public Integer getGender() {
        return gender;
    }

    /**
     * Вернуть признак удаления
     *
     * @return
     */
    public Integer getDeleted() {
        return deleted;
    }

    /**
     * Установить идентификатор пациента
     *
     * @param id
     */
    public void setId(BigInteger id) {
        this.id = id;
    }

    /**
     * Установить исследования
     *
     * @param study
     */
    public void setStudy(List<StudyEntity> study) {
        // Cascade ALL means saving, merging or removing the patient does the same to every study
        // in this list, so deleting a patient deletes its studies. The link itself is stored only
        // in each study's idPatient.
        this.study = study;
    }

    /**
     * Установить идентификаторы пациента на серверах
     *
     * @param serverPatientIds
     */
    public void setServerPatientIds(List<ServerPatientIdEntity> serverPatientIds) {
        // Cascade ALL without orphan removal means an entry dropped from this list keeps its row.
        // Each entry must carry this patient in idPatient, since that column is part of its key
        // and is what links them.
        this.serverPatientIds = serverPatientIds;
    }

    //остальные поля таблицы
    /**
     * Установить идентификатор удаленного пациента на местном сервере
     *
     * @param idRemote
     */
    public void setIdRemote(BigInteger idRemote) {
        this.idRemote = idRemote;
    }

    /**
     * Установить страховая компания
     *
     * @param insuranceCompanyId
     */
    public void setInsuranceCompanyId(BigInteger insuranceCompanyId) {
        this.insuranceCompanyId = insuranceCompanyId;
    }

    /**
     * Установить отчество
     *
     * @param patronymic
     */
    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    /**
     * Установить имя
     *
     * @param firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Установить фамилия
     *
     * @param lastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Установить снилс
     *
     * @param snils
     */
    public void setSnils(String snils) {
        this.snils = snils;
    }

    /**
     * Установить номер полиса
     *
     * @param insuranceNum
     */
    public void setInsuranceNum(String insuranceNum) {
        this.insuranceNum = insuranceNum;
    }

    /**
     * Установить домашний адрес
     *
     * @param homeAddress
     */
    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    /**
     * Установить телефон мобильный
     *
     * @param phoneMobile
     */
    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    /**
     * Установить место работы
     *
     * @param workPlace
     */
    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    /**
     * Установить номер карты
     *
     * @param cardNum
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    /**
     * Установить дата рождения
     *
     * @param birthDate
     */
    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Установить только год рождения
     *
     * @param onlyBirthYear
     */
    public void setOnlyBirthYear(Integer onlyBirthYear) {
        this.onlyBirthYear = onlyBirthYear;
    }

    /**
     * Установить пол
     *
     * @param gender
     */
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * Установить признак удаления
     *
     * @param deleted
     */
    public void setDeleted(Integer deleted) {
        // Read by the deletedPat filter on patients. Null passes that filter for any flag value.
        this.deleted = deleted;
    }
}
