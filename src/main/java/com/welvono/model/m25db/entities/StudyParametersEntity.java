/*
 * JPA entity for one row of the StudyParameters table, holding a study's measurements and coded
 * values plus links to up to two diagnoses. Hibernate fills it through the fields and writes it
 * back through the column mappings, while callers use the plain setters and getters. The study
 * link is the inverse end of a one-to-one, so the foreign key for that pair lives in the study
 * row, not here.
 */
package com.welvono.model.m25db.entities;

import java.io.Serializable;
import java.math.BigInteger;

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
public class StudyParametersEntity implements Serializable{

    /**
     * Null until the entity is persisted; with IDENTITY the database generates the value on
     * insert, so Hibernate runs the insert as soon as persist is called.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;
    public void setId(BigInteger id){
        this.id=id;
    }

    /**
     * Inverse side owned by StudyEntity.idStudyParameters: setting only this field stores no link,
     * so the study's field must also be set.
     */
    @OneToOne(mappedBy = "idStudyParameters")
    private StudyEntity study;
    public void setStudy(StudyEntity study){
        this.study=study;
    }

    /**
     * Persisting this entity also persists an unsaved diagnosis assigned here; merge and remove do
     * not cascade, and null leaves the idDiagnosis1 column NULL.
     */
    @ManyToOne (cascade= CascadeType.PERSIST)
    @JoinColumn(name = "idDiagnosis1")
    private DiagnosisEntity idDiagnosis1;
    public void setIdDiagnosis1(DiagnosisEntity diag){
        this.idDiagnosis1=diag;
    }

    /**
     * Same mapping as the first diagnosis; being many-to-one, both columns may point at the same
     * diagnosis row.
     */
    @ManyToOne (cascade= CascadeType.PERSIST)
    @JoinColumn(name = "idDiagnosis2")
    private DiagnosisEntity idDiagnosis2;
    public void setIdDiagnosis2(DiagnosisEntity diag){
        this.idDiagnosis2=diag;
    }

    /**
     * Wrapper types throughout, so an unset value maps to SQL NULL rather than 0.
     */
    @Column(name = "weight")
    private Double weight;
    public void setWeight(Double weight){
        this.weight=weight;
    }

    @Column(name = "height")
    private Double height;
    public void setHeight(Double height){
        this.height=height;
    }

    @Column(name = "constitution")
    private Integer constitution;
    public void setConstitution(Integer constitution){
        this.constitution=constitution;
    }

    @Column(name = "adSystolic")
    private Integer adSystolic;
    public void setAdSystolic(Integer adSystolic){
        this.adSystolic=adSystolic;
    }
    @Column(name = "adDiastolic")
    private Integer adDiastolic;
    public void setAdDiastolic(Integer adDiastolic){
        this.adDiastolic=adDiastolic;
    }
    @Column(name = "apmType")
    private Integer apmType;
    public void setApmType(Integer apmType){
        this.apmType=apmType;
    }
    @Column(name = "anam1")
    private Integer anam1;
    public void setAnam1(Integer anam1){
        this.anam1=anam1;
    }
    @Column(name = "anam2")
    private Integer anam2;
    public void setAnam2(Integer anam2){
        this.anam2=anam2;
    }
    @Column(name = "medicine")
    private Integer medicine;
    public void setMedicine(Integer medicine){
        this.medicine =medicine;
    }


    public BigInteger getId() {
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

    private static Session sessionObj;
}
