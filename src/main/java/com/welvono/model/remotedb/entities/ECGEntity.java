/*
 * Maps one recording row of the ECG table, tied many-to-one to a StudyEntity through the indexed
 * idStudy column. Through cascade it also owns the ECGFileEntity rows that point back to it. The
 * recording content sits in two binary columns, leads and ecgData, next to integer descriptors of
 * the recording. Accessors pass values through unchanged, so callers must keep counts, duration
 * and the byte payloads consistent, because nothing here checks them.
 */
package com.welvono.model.remotedb.entities;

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
public class ECGEntity implements Serializable{
	
	@Id
	@GeneratedValue (strategy= GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;
	
	// No cascade is set, so the referenced study must already be managed when this recording is
	// flushed, and removing the recording leaves the study untouched.
	@ManyToOne
	@JoinColumn (name = "idStudy")
	private StudyEntity idStudy;
	

	// Cascade ALL applies persist, merge and remove to every file in this list, so deleting a
	// recording deletes its files. The list is only the inverse side: each file's idECG field
	// decides which recording it belongs to. JsonIgnore keeps the files out of JSON output.
	@OneToMany(mappedBy = "idECG", cascade = CascadeType.ALL)
	@JsonIgnore
	private List<ECGFileEntity> ecgFiles = new ArrayList<ECGFileEntity>();
	
	@Column(name = "idRemote")
	private Integer idRemote;
	
	@Column(name = "inputDateTime")
	private Date inputDateTime;
	
	@Column(name = "leadsCount")
	private Integer leadsCount;
	
	@Column(name = "groupLeadsCount")
	private Integer groupLeadsCount;
	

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
	
	
	// Both byte arrays are stored and returned by reference without copying, so mutating a
	// returned array changes what is written at the next flush.
	@Column(name = "leads")
	private byte[] leads;
	
	
	@Column(name = "ecgData")
	private byte[] ecgData;
	
	@Column(name = "deviceNumber")
	private String deviceNumber;


	public void setId(Integer id) {
		this.id = id;
	}


	public void setIdStudy(StudyEntity idStudyEntity) {
		this.idStudy = idStudyEntity;
	}


	// Swapping in a new list does not link its files in the database; each ECGFileEntity still
	// needs its own idECG set.
	public void setEcgFiles(List<ECGFileEntity> ecgFilesEntity) {
		this.ecgFiles = ecgFilesEntity;
	}


	public void setIdRemote(Integer idRemote) {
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


	public Integer getId() {
		return id;
	}


	public StudyEntity getIdStudy() {
		return idStudy;
	}


	public List<ECGFileEntity> getEcgFiles() {
		return ecgFiles;
	}


	public Integer getIdRemote() {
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
