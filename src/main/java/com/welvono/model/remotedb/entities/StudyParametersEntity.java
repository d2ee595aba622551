/*
 * Maps one StudyParameters row: numeric and coded columns, two diagnosis references, and the
 * inverse side of the study's one-to-one link. A study reaches this row through its
 * idStudyParameters foreign key with cascade ALL. Persisting the row in turn inserts any new
 * DiagnosisEntity set on either diagnosis field, so one persist of a new study can insert the
 * study, its parameters and their diagnoses together.
 */
package com.welvono.model.remotedb.entities;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.Session;

@Entity
@Table(name = "StudyParameters")
public class StudyParametersEntity implements Serializable {

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStudy(StudyEntity study) {
        this.study = study;
    }

    public void setIdDiagnosis1(DiagnosisEntity idDiagnosis1) {
        this.idDiagnosis1 = idDiagnosis1;
    }

    public void setIdDiagnosis2(DiagnosisEntity idDiagnosis2) {
        this.idDiagnosis2 = idDiagnosis2;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public void setConstitution(Integer constitution) {
        this.constitution = constitution;
    }

    public void setAdSystolic(Integer adSystolic) {
        this.adSystolic = adSystolic;
    }

    public void setAdDiastolic(Integer adDiastolic) {
        this.adDiastolic = adDiastolic;
    }

    public void setApmType(Integer apmType) {
        this.apmType = apmType;
    }

    public void setAnam1(Integer anam1) {
        this.anam1 = anam1;
    }

    public void setAnam2(Integer anam2) {
        this.anam2 = anam2;
    }

    public void setMedicine(Integer medicine) {
        this.medicine = medicine;
    }


    public Integer getId() {
        return id;
    }

    public StudyEntity getStudy() {
        return study;
    }

    public DiagnosisEntity getIdDiagnosis1() {
        return idDiagnosis1;
    }

    public DiagnosisEntity getIdDiagnosis2() {
        return idDiagnosis2;
    }

    public Double getWeight() {
        return weight;
    }

    public Double getHeight() {
        return height;
    }

    public Integer getConstitution() {
        return constitution;
    }

    public Integer getAdSystolic() {
        return adSystolic;
    }

    public Integer getAdDiastolic() {
        return adDiastolic;
    }

    public Integer getApmType() {
        return apmType;
    }

    public Integer getAnam1() {
        return anam1;
    }

    public Integer getAnam2() {
        return anam2;
    }

    public Integer getMedicine() {
        return medicine;
    }

    /**
     * IDENTITY generation: id is null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    /**
     * Inverse side: the foreign key lives in Study.idStudyParameters, so setStudy alone writes
     * nothing to the database and the study's setIdStudyParameters must also be called. No fetch
     * type is given, so the JPA default EAGER applies.
     */
    @OneToOne(mappedBy = "idStudyParameters")
    private StudyEntity study;

    /**
     * PERSIST cascade with the default EAGER fetch: a new diagnosis is inserted along with these
     * parameters and is loaded with them, and removing the parameters leaves the diagnosis row.
     */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "idDiagnosis1")
    private DiagnosisEntity idDiagnosis1;

    /**
     * A second, independent reference into the same diagnosis table through its own idDiagnosis2
     * column.
     */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "idDiagnosis2")
    private DiagnosisEntity idDiagnosis2;

    /**
     * Every column uses a wrapper type, so a missing value is stored as SQL NULL rather than zero.
     */
    @Column(name = "weight")
    private Double weight;

    @Column(name = "height")
    private Double height;

    @Column(name = "constitution")
    private Integer constitution;

    @Column(name = "adSystolic")
    private Integer adSystolic;

    @Column(name = "adDiastolic")
    private Integer adDiastolic;

    @Column(name = "apmType")
    private Integer apmType;

    @Column(name = "anam1")
    private Integer anam1;

    @Column(name = "anam2")
    private Integer anam2;

    @Column(name = "medicine")
    private Integer medicine;

    private static Session sessionObj;

}
