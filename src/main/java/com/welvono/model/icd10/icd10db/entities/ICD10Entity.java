/*
 * Maps one row of the ICD10 table to a Hibernate entity with plain getters and setters and no
 * logic of its own. ICD10Manager fills it from an ICDObject on write and copies it back into a new
 * ICDObject on read, field for field. A column added here must therefore also be added to
 * ICDObject, to its constructor and to both conversion methods in ICD10Manager, or it will be
 * silently dropped on one of the two paths.
 */
package com.welvono.model.icd10.icd10db.entities;

import java.io.Serializable;
import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ICD10")
public class ICD10Entity implements Serializable {

    /**
     * Filled by the database identity column on insert; an entity built fresh in
     * ICD10Manager.toEntity keeps it null until saveOrUpdate inserts the row.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    @Column(name = "icdClass")
    private String icdClass;

    @Column(name = "subClass")
    private String subClass;

    /**
     * ICD10Manager.write stores this upper-cased, so filters on name passed to its read method
     * have to match the upper-case stored text.
     */
    @Column(name = "name")
    private String name;

    @Column(name = "icdGroup")
    private String icdGroup;

    @Column(name = "code")
    private Integer code;

    @Column(name = "diseaseCode")
    private String diseaseCode;

    @Column(name = "diseaseSubCode")
    private String diseaseSubCode;

    /**
     * A plain integer column, not a mapped association, so Hibernate neither checks nor loads any
     * row it refers to.
     */
    @Column(name = "parent")
    private Integer parent;

    @Column(name = "sex")
    private Integer sex;

    @Column(name = "urgency")
    private Integer urgency;

    public BigInteger getId() {
        return id;
    }

    public String getIcdClass() {
        return icdClass;
    }

    public String getSubClass() {
        return subClass;
    }

    public String getName() {
        return name;
    }

    public String getIcdGroup() {
        return icdGroup;
    }

    public Integer getCode() {
        return code;
    }

    public String getDiseaseCode() {
        return diseaseCode;
    }

    public String getDiseaseSubCode() {
        return diseaseSubCode;
    }

    public Integer getParent() {
        return parent;
    }

    public Integer getSex() {
        return sex;
    }

    public Integer getUrgency() {
        return urgency;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public void setIcdClass(String icdClass) {
        this.icdClass = icdClass;
    }

    public void setSubClass(String subClass) {
        this.subClass = subClass;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcdGroup(String icdGroup) {
        this.icdGroup = icdGroup;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setDiseaseCode(String diseaseCode) {
        this.diseaseCode = diseaseCode;
    }

    public void setDiseaseSubCode(String diseaseSubCode) {
        this.diseaseSubCode = diseaseSubCode;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setUrgency(Integer urgency) {
        this.urgency = urgency;
    }
}
