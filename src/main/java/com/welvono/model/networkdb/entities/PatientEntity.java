/*
 * Maps a PACIENT row with personal details, medical policy fields and the lazily loaded list of
 * the patient's studies. Four Hibernate filters are declared on the class and attached to that
 * list. Each stays off until it is enabled by name on the session with its parameters, and then
 * narrows which studies load. Filters must be enabled before the list is first read, because a
 * list that is already loaded is not reloaded.
 */
package com.welvono.model.networkdb.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.FilterDefs;
import org.hibernate.annotations.Filters;
import org.hibernate.annotations.ParamDef;

@Entity
@Table(name = "PACIENT")
@FilterDefs({
        // Parameters are typed string here, so the INPUTDATETIME bounds are passed as text and
        // compared by the database; the doctor filter takes one integer, matched with =, while
        // medAddress and z take lists set with setParameterList.
        @FilterDef(name = "date", parameters =
        {@ParamDef(name = "afterDate", type = "string"), @ParamDef(name = "beforeDate", type = "string")}),
        @FilterDef(name = "doctor", parameters = @ParamDef(name = "idFromDoctorList", type = "integer")),
        @FilterDef(name = "medAddress", parameters = @ParamDef(name = "idMedAddressList", type = "integer")),
        @FilterDef(name = "z", parameters = @ParamDef(name = "zList", type = "integer"))
})
public class PatientEntity implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Integer id;

    // Studies load on first access, which needs an open session; every operation cascades, so
    // removing a patient removes its studies as well. The conditions are raw SQL on the study
    // table, so they name columns such as DOCTOR_ID rather than Java fields and must change if
    // those columns are renamed.
    @OneToMany(mappedBy = "PACIENT_ID", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonIgnore
    @Filters({
            // A study passes medAddress when any of CLINIC_ID, AREA_ID or OTDEL_ID is in the list,
            // and passes z when any of Z1 to Z10 is; a list holding 5 keeps a study whose OTDEL_ID
            // is 5 whatever its clinic. An empty list would give an empty IN list, which standard
            // SQL rejects.
            @Filter(name = "date", condition = "INPUTDATETIME >= :afterDate"),
            @Filter(name = "date", condition = "INPUTDATETIME <= :beforeDate"),
            @Filter(name = "doctor", condition = "DOCTOR_ID = :idFromDoctorList"),
            @Filter(name = "medAddress", condition = "(CLINIC_ID in (:idMedAddressList) or AREA_ID in (:idMedAddressList) or OTDEL_ID in (:idMedAddressList))"),
            @Filter(name = "z", condition = "(Z1 in (:zList) or Z2 in (:zList) or Z3 in (:zList) "+
            "or Z4 in (:zList)or Z5 in (:zList) or Z6 in (:zList) or Z7 in (:zList) "+
            "or Z8 in (:zList) or Z9 in (:zList) or Z10 in (:zList))"),
        })
    private List<StudyEntity> study = new ArrayList<StudyEntity>();
    // Column names differ from field names here (FAM, PNAME, MIP_SERIA and others), so JPQL uses
    // the Java names and native SQL the column names.
    @Column(name = "FAM")
    private String lastName;
    @Column(name = "NAME")
    private String firstName;
    @Column(name = "PNAME")
    private String patronymic;
    @Column(name = "MIP_SERIA")
    private String medPolicySeries;
    @Column(name = "MIP_ID_NUM")
    private String medPolicyNum;
    @Column(name = "BIRTH_DATE")
    private Date birthDate;
    @Column(name = "ONLY_BIRTH_YEAR")
    private Short onlyBirthYear;
    @Column(name = "GENDER")
    private Short gender;
    @Column(name = "ADDRESS")
    private String address;
    @Column(name = "WORK_PLACE")
    private String workPlace;
    @Column(name = "INSURANCE_CONTRACT")
    private String insuranceContract;
    @Column(name = "CARD")
    private String card;

    public PatientEntity() {
    }

    public Integer getId() {
        return id;
    }

    // Returns the live list, limited to the studies that passed any filters enabled when it was
    // loaded.
    public List<StudyEntity> getStudy() {
        return study;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPatronymic() {
        return patronymic;
    }

    public String getMedPolicySeries() {
        return medPolicySeries;
    }

    public String getMedPolicyNum() {
        return medPolicyNum;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public Short getOnlyBirthYear() {
        return onlyBirthYear;
    }

    public Short getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public String getInsuranceContract() {
        return insuranceContract;
    }

    public String getCard() {
        return card;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStudy(List<StudyEntity> study) {
        this.study = study;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    public void setMedPolicySeries(String medPolicySeries) {
        this.medPolicySeries = medPolicySeries;
    }

    public void setMedPolicyNum(String medPolicyNum) {
        this.medPolicyNum = medPolicyNum;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setOnlyBirthYear(Short onlyBirthYear) {
        this.onlyBirthYear = onlyBirthYear;
    }

    public void setGender(Short gender) {
        this.gender = gender;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public void setInsuranceContract(String insuranceContract) {
        this.insuranceContract = insuranceContract;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
