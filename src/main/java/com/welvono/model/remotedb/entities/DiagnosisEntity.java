/*
 * Maps the Diagnosis table as a self-referencing tree: each row may point to a parent through
 * idParent, and the parent reaches its children through childDiagnosis. Two separate inverse lists
 * collect the StudyParametersEntity rows that reference a diagnosis in either of two columns. The
 * lists start empty and the back-pointing ones are left out of JSON, so serialising a diagnosis
 * walks only down to its children.
 */
package com.welvono.model.remotedb.entities;

import java.io.Serializable;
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
public class DiagnosisEntity implements Serializable{
    
	@Id
	@GeneratedValue (strategy= GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;
	
	/**
	 * Inverse side mapped by idDiagnosis1 on StudyParametersEntity, so adding to this list writes
	 * nothing; the foreign key changes only when that parameter's own field is set.
	 */
	@OneToMany(mappedBy = "idDiagnosis1", cascade = CascadeType.REFRESH)
	@JsonIgnore
	private List<StudyParametersEntity> studyParameter1 = new ArrayList<>();
	
	@OneToMany(mappedBy = "idDiagnosis2", cascade = CascadeType.REFRESH)
	@JsonIgnore
	private List<StudyParametersEntity> studyParameter2 = new ArrayList<>();
	
	/**
	 * Cascade ALL applies persist, merge and remove to every child in this list, so removing a
	 * root diagnosis removes its whole subtree.
	 */
	@OneToMany(mappedBy = "idParent", cascade =  CascadeType.ALL)
	private List<DiagnosisEntity> childDiagnosis = new ArrayList<>();
	
	/**
	 * Owning side of the tree link, and the one that writes idParent; a root has null here.
	 * JsonIgnore stops serialisation from looping from child to parent and back.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH)
    @JoinColumn(name = "idParent")
	@JsonIgnore
	private DiagnosisEntity idParent;

	@Column (name = "idRemote")
	private Integer idRemote;
	
	@Column (name = "shortName")
    private String shortName;
	
	@Column(name = "name")
    private String name;
	
	@Column(name = "description")
    private String description;
	
	@Column(name = "icdCode")
    private String icdCode;

	
	public void setId(Integer id) {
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
	public void setIdRemote(Integer idRemote) {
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
	
	public Integer getId() {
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
	public Integer getIdRemote() {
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
