/*
 * Maps the Patient table and defines the Hibernate filters that narrow a patient's studies or hide
 * patients by the deleted column. A filter definition has no effect until a session enables it by
 * name and sets its parameters. Once enabled, deletedPat applies to patient rows, while date,
 * doctor, medAddress, z and deleted apply only when the study list is loaded. The study and
 * ServerPatientIdEntity children are both inverse one-to-many lists with full cascade, so
 * persisting or removing a patient carries over to them.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.FilterDefs;
import org.hibernate.annotations.Filters;
import org.hibernate.annotations.ParamDef;

/**
 * The lastName index serves patient lookups by surname.
 */
@Entity
@Table(name = "Patient", indexes = {
		@Index( name = "patIdIndex", columnList =  "id"),
		@Index( name = "lastNameIndex", columnList = "lastName")
})
@FilterDefs({
	// Both date parameters belong to one filter, so enabling it requires setting afterDate and
	// beforeDate, and Hibernate rejects the query if either is missing. The two date conditions on
	// the study list are then applied together, so afterDate A and beforeDate B keep the studies
	// with A <= inputDateTime <= B, with both ends included.
	@FilterDef(
	    name="date",
	    parameters = {
	            @ParamDef( name = "afterDate", type = "date" ),
	            @ParamDef( name = "beforeDate", type = "date" )
	    }
	),
	@FilterDef(
			name = "doctor",
			parameters = @ParamDef(name = "idFromDoctorList", type = "long")
	),
	@FilterDef(
			name = "medAddress",
			parameters = @ParamDef(name = "idMedAddressList", type = "long")
	),
	@FilterDef(
	        name = "z",
	        parameters = @ParamDef(name = "zList", type = "integer")
	),
	@FilterDef(
	        name = "deleted",
	        parameters = @ParamDef(name = "flag", type = "integer")
	),
	@FilterDef(
			name = "deletedPat",
			parameters = @ParamDef(name = "flag", type = "integer")
	)
})
@Filters(
		@Filter(
				name = "deletedPat",
				condition = "(deleted = :flag or deleted is null)"
		)
)
public class PatientEntity implements Serializable {
	// JPA needs this no-argument constructor to create instances for rows it loads.
	public PatientEntity() {
	}
	@Id
	@GeneratedValue (strategy= GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;
	
	
	// Cascade ALL: persisting or removing a patient does the same to each listed study. This is
	// the inverse side, so the study's own idPatient field is what writes the link.
	@OneToMany(mappedBy = "idPatient", cascade = CascadeType.ALL)
	@Filters({
			// Conditions are raw SQL fragments over the study rows, so they use column names, and
			// all enabled filters are combined with AND. The doctor, medAddress and z parameters
			// are lists, so callers set them with setParameterList. The z filter keeps a study
			// when any of its columns z1 through z10 matches a value in zList, checked by a
			// subquery on Study by id: with zList {5}, a study whose z7 is 5 is kept.
			@Filter(
			        name = "date",
			        condition = "inputDateTime >= :afterDate"
			),
			@Filter(
			        name = "date",
			        condition = "inputDateTime <= :beforeDate"
			),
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
			@Filter(name = "deleted", condition = "(deleted = :flag or deleted is null)"),
	})
	private List<StudyEntity> study = new ArrayList<>(); 

	// Cascade ALL means a patient's server id rows are inserted and deleted along with the
	// patient.
	@OneToMany(mappedBy = "idPatient", cascade = CascadeType.ALL)
	private List<ServerPatientIdEntity> serverPatientIds = new ArrayList<>();

	@Column(name = "idRemote")
	private Integer idRemote;
	
	@Column(name = "insuranceCompanyId")
	private Integer insuranceCompanyId;
	
	@Column(name = "patronymic")
	private String patronymic;
	
	@Column(name = "firstName")
    private String firstName;
	
	@Column(name = "lastName")
    private String lastName;
	
	@Column(name = "snils")
    private String snils;
	
	@Column(name = "insuranceNum")
    private String insuranceNum;
	
	@Column(name = "homeAddress")
    private String homeAddress;

	@Column(name = "phoneMobile")
    private String phoneMobile;
	
	@Column(name = "workPlace")
    private String workPlace;
	
	@Column(name = "cardNum")
    private String cardNum;
	
	@Column(name = "birthDate")
    private Date birthDate;
	
	@Column(name = "onlyBirthYear")
    private Integer onlyBirthYear;
	
	@Column(name = "gender")
    private Integer gender;

	// When deletedPat or deleted is enabled with flag 0, rows whose deleted is 0 or NULL pass and
	// any other value is hidden, so NULL counts as not deleted.
	@Column(name = "deleted")
	private Integer deleted;

	public Integer getId() {
		return id;
	}

	public List<StudyEntity> getStudy() {
		return study;
	}

	public List<ServerPatientIdEntity> getServerPatientIds() {
		return serverPatientIds;
	}

	public Integer getIdRemote() {
		return idRemote;
	}

	public Integer getInsuranceCompanyId() {
		return insuranceCompanyId;
	}

	public String getPatronymic() {
		return patronymic;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getSnils() {
		return snils;
	}

	public String getInsuranceNum() {
		return insuranceNum;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public String getPhoneMobile() {
		return phoneMobile;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public String getCardNum() {
		return cardNum;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public Integer getOnlyBirthYear() {
		return onlyBirthYear;
	}

	public Integer getGender() {
		return gender;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	// Replacing the list does not move any study to this patient; each StudyEntity's idPatient
	// must still be set.
	public void setStudy(List<StudyEntity> study) {
		this.study = study;
	}

	public void setServerPatientIds(List<ServerPatientIdEntity> serverPatientIds) {
		this.serverPatientIds = serverPatientIds;
	}

	public void setIdRemote(Integer idRemote) {
		this.idRemote = idRemote;
	}

	public void setInsuranceCompanyId(Integer insuranceCompanyId) {
		this.insuranceCompanyId = insuranceCompanyId;
	}

	public void setPatronymic(String patronymic) {
		this.patronymic = patronymic;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setSnils(String snils) {
		this.snils = snils;
	}

	public void setInsuranceNum(String insuranceNum) {
		this.insuranceNum = insuranceNum;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public void setPhoneMobile(String phoneMobile) {
		this.phoneMobile = phoneMobile;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public void setOnlyBirthYear(Integer onlyBirthYear) {
		this.onlyBirthYear = onlyBirthYear;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}
}
