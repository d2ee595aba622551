/*
 * Maps the Diagnosis table as a tree. Each row may point to a parent row through idParent and
 * lists its own children. Two further lists tie it to StudyParametersEntity rows through their
 * idDiagnosis1 and idDiagnosis2 fields. The parent link and both study-parameter lists are
 * excluded from Jackson JSON output, so serialising a diagnosis walks down through its children
 * only and never loops back up.
 */
package com.welvono.model.m25db.entities;

import com.welvono.common.model.exceptions.MioObjectException;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnore;

@Entity
@Table(name = "Diagnosis")
public class DiagnosisEntity implements Serializable {


    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    /**
     * Inverse side of StudyParametersEntity.idDiagnosis1, with the list below doing the same for
     * idDiagnosis2; only refresh cascades, and the foreign key is written from the
     * StudyParametersEntity side, not from these lists.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "idDiagnosis1", cascade = CascadeType.REFRESH)
    private List<StudyParametersEntity> studyParameter1 = new ArrayList<>();

    @JsonIgnore
    @OneToMany(mappedBy = "idDiagnosis2", cascade = CascadeType.REFRESH)
    private List<StudyParametersEntity> studyParameter2 = new ArrayList<>();

    /**
     * Inverse side of idParent with full cascade, so saving or deleting a diagnosis does the same
     * to its children. A child is only linked once its own idParent is set, because that field
     * owns the column.
     */
    @OneToMany(mappedBy = "idParent", cascade = CascadeType.ALL)
    private List<DiagnosisEntity> childDiagnosis = new ArrayList<>();

    /**
     * Owning side of the tree link, stored in the idParent column; hidden from JSON so a child's
     * output does not repeat its parent.
     */
    @JsonIgnore
    @ManyToOne(cascade = CascadeType.REFRESH)
    @JoinColumn(name = "idParent")
    private DiagnosisEntity idParent;

    @Column(name = "idRemote")
    private BigInteger idRemote;

    @Column(name = "shortName")
    private String shortName;

    @Column(name = "name")
    private String name;

    @Column(name = "description")
    private String description;

    @Column(name = "icdCode")
    private String icdCode;

    public DiagnosisEntity() {
    }

    /**
     * The Long id is unboxed by BigInteger.valueOf, so a null id throws NullPointerException;
     * idRemote, icdCode and idParent stay null.
     */
    public DiagnosisEntity(String shortName, String description, String name, Long id) throws MioObjectException {
        this.name = name;
        this.shortName = shortName;
        this.description = description;
        this.id = BigInteger.valueOf(id);
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public void setStudyParameter1(List<StudyParametersEntity> studyParameter1) {
        this.studyParameter1 = studyParameter1;
    }

    public void setStudyParameter2(List<StudyParametersEntity> studyParameter2) {
        this.studyParameter2 = studyParameter2;
    }

    public void setChildDiagnosis(List<DiagnosisEntity> childDiagnosis) {
        this.childDiagnosis = childDiagnosis;
    }

    public void setIdParent(DiagnosisEntity idParent) {
        this.idParent = idParent;
    }

    public void setIdRemote(BigInteger idRemote) {
        this.idRemote = idRemote;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcdCode(String icdCode) {
        this.icdCode = icdCode;
    }

    public BigInteger getId() {
        return id;
    }

    public List<StudyParametersEntity> getStudyParameter1() {
        return studyParameter1;
    }

    public List<StudyParametersEntity> getStudyParameter2() {
        return studyParameter2;
    }

    public List<DiagnosisEntity> getChildDiagnosis() {
        return childDiagnosis;
    }

    public DiagnosisEntity getIdParent() {
        return idParent;
    }

    public BigInteger getIdRemote() {
        return idRemote;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcdCode() {
        return icdCode;
    }
}
