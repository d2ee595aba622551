/*
 * Maps one ECG table row: recording settings stored as numbers, an input timestamp, two raw byte
 * arrays, the owning study and the attached files. The study reference writes STUDY_ID, and the
 * file list is read back through each file's ID_ECG key. Every persistence operation on an ECG
 * also reaches its files.
 */
package com.welvono.model.networkdb.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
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
@Table(name = "ECG")
public class EcgEntity implements Serializable {
    /**
     * Null until the ECG is persisted and the generated key is read back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Integer id;
    /**
     * An entity reference despite its name; it writes the STUDY_ID column. Nothing cascades, so
     * the study must already be persistent when the ECG is flushed.
     */
    @ManyToOne
    @JoinColumn(name = "STUDY_ID")
    private StudyEntity STUDY_ID;
    /**
     * mappedBy must match EcgFileEntity's field name ID_ECG exactly. That field writes the foreign
     * key, so a file is linked by calling setID_ECG, not by adding it here. Saving, persisting and
     * removing the ECG cascade to its files.
     */
    @OneToMany(mappedBy = "ID_ECG", cascade = CascadeType.ALL)
    @JsonIgnore
    private List<EcgFileEntity> files = new ArrayList<EcgFileEntity>();
    @Column(name = "NEB")
    private Short neb;
    @Column(name = "LEADS_COUNT")
    private Short leadsCount;
    /**
     * Field and column names differ here and for lengthSeconds (STROK, LENGHTSEC): JPQL uses the
     * Java names, native SQL the columns.
     */
    @Column(name = "STROK")
    private Short groupLeadsCount;
    @Column(name = "LENGHTSEC")
    private Short lengthSeconds;
    @Column(name = "FREQUENCY")
    private Short frequency;
    @Column(name = "INPUTDATETIME")
    private Date inputDateTime;
    @Column(name = "ECGTYPE")
    private Short ecgType;
    @Column(name = "BREATH")
    private Integer breath;
    /**
     * No lazy fetch is declared, so both arrays load with every ECG row; getters and setters pass
     * the same array object, so editing a returned array edits the entity.
     */
    @Column(name = "LEADS")
    private byte[] leads;
    @Column(name = "ECGDATA")
    private byte[] ecgData;

    public EcgEntity() {
    }

    public Integer getId() {
        return id;
    }

    public StudyEntity getSTUDY_ID() {
        return STUDY_ID;
    }

    /**
     * Returns the live list; removing a file from it neither deletes the row nor clears its
     * ID_ECG, as orphanRemoval is not set.
     */
    public List<EcgFileEntity> getFiles() {
        return files;
    }

    public Short getNeb() {
        return neb;
    }

    public Short getLeadsCount() {
        return leadsCount;
    }

    public Short getGroupLeadsCount() {
        return groupLeadsCount;
    }

    public Short getLengthSeconds() {
        return lengthSeconds;
    }

    public Short getFrequency() {
        return frequency;
    }

    public Date getInputDateTime() {
        return inputDateTime;
    }

    public Short getEcgType() {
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

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSTUDY_ID(StudyEntity STUDY_ID) {
        this.STUDY_ID = STUDY_ID;
    }

    public void setFiles(List<EcgFileEntity> files) {
        this.files = files;
    }

    public void setNeb(Short neb) {
        this.neb = neb;
    }

    public void setLeadsCount(Short leadsCount) {
        this.leadsCount = leadsCount;
    }

    public void setGroupLeadsCount(Short groupLeadsCount) {
        this.groupLeadsCount = groupLeadsCount;
    }

    public void setLengthSeconds(Short lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }

    public void setFrequency(Short frequency) {
        this.frequency = frequency;
    }

    public void setInputDateTime(Date inputDateTime) {
        this.inputDateTime = inputDateTime;
    }

    public void setEcgType(Short ecgType) {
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
}
