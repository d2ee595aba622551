/*
 * Maps one row of the ECG table: numeric settings and byte-array payloads for a study. The row is
 * linked to its StudyEntity through the indexed idStudy column and owns a list of ECGFileEntity
 * rows. Getters and setters are plain, with no checks between related values such as the counts or
 * lengths, so consistency is up to the code that fills the entity.
 */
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnore;

@Entity
@Table(name = "ECG", indexes = {
        @Index(name = "studyId", columnList = "idStudy")
})
public class ECGEntity implements Serializable {

    // Assigned by the database identity column on insert; null until the entity is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    // Unlike DecisionEntity, nothing cascades here, so the study is never saved, refreshed or
    // removed through an ECG and must already be persisted.
    @ManyToOne
    @JoinColumn(name = "idStudy")
    private StudyEntity idStudy;

    // Full cascade: persisting, merging or removing an ECG does the same to its files. Each
    // ECGFileEntity's idECG field owns the link, so a file added to this list is only tied to this
    // ECG once that field is also set. Hidden from JSON output.
    @JsonIgnore
    @OneToMany(mappedBy = "idECG", cascade = {CascadeType.ALL})
    private List<ECGFileEntity> ecgFiles;

    @Column(name = "idRemote")
    private BigInteger idRemote;

    @Column(name = "inputDateTime")
    private Date inputDateTime;

    // Neither count is checked against the other or against the contents of leads.
    @Column(name = "leadsCount")
    private Integer leadsCount;

    @Column(name = "groupLeadsCount")
    private Integer groupLeadsCount;

    // Whole seconds and an integer frequency; the entity derives no sample count from them and
    // does not compare them with the length of ecgData.
    @Column(name = "lengthSeconds")
    private Integer lengthSeconds;

    @Column(name = "frequency")
    private Integer frequency;

    @Column(name = "neb")
    private Integer neb;

    @Column(name = "ecgType")
    private Integer ecgType;

    @Column(name = "breath")
    private Integer breath;

    // Raw byte arrays with no format imposed here; the getters hand back the same arrays, so edits
    // to a returned array change the entity's state.
    @Column(name = "leads")
    private byte[] leads;

    @Column(name = "ecgData")
    private byte[] ecgData;

    @Column(name = "deviceNumber")
    private String deviceNumber;

    // Starts ecgFiles as an empty list so files can be added to a new entity without a null check;
    // setEcgFiles can still replace it with null or with a list shared elsewhere.
    public ECGEntity() {
        this.ecgFiles = new ArrayList<>();
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public void setIdStudy(StudyEntity idStudy) {
        this.idStudy = idStudy;
    }

    public void setEcgFiles(List<ECGFileEntity> ecgFiles) {
        this.ecgFiles = ecgFiles;
    }

    public void setIdRemote(BigInteger idRemote) {
        this.idRemote = idRemote;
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

    public void setEcgType(Integer ecgType) {
        this.ecgType = ecgType;
    }

    public void setBreath(Integer breath) {
        this.breath = breath;
    }

    public void setLeads(byte[] leads) {
        this.leads = leads;
    }

    public void setEcgData(byte[] ecgData) {
        this.ecgData = ecgData;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public BigInteger getId() {
        return id;
    }

    public StudyEntity getIdStudy() {
        return idStudy;
    }

    public List<ECGFileEntity> getEcgFiles() {
        return ecgFiles;
    }

    public BigInteger getIdRemote() {
        return idRemote;
    }

    public Date getInputDateTime() {
        return inputDateTime;
    }

    public Integer getLeadsCount() {
        return leadsCount;
    }

    public Integer getGroupLeadsCount() {
        return groupLeadsCount;
    }

    public Integer getLengthSeconds() {
        return lengthSeconds;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public Integer getNeb() {
        return neb;
    }

    public Integer getEcgType() {
        return ecgType;
    }

    public Integer getBreath() {
        return breath;
    }

    public byte[] getLeads() {
        return leads;
    }

    public byte[] getEcgData() {
        return ecgData;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }
}
