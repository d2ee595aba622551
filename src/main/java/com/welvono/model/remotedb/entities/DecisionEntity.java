/*
 * Maps one row of the StudyDecision table to a JPA entity, linked many-to-one to a StudyEntity
 * through the idStudy column. The fields are nullable wrappers, a binary payload, strings and a
 * date. Each has a setter and a getter that pass the value through with no checks or conversion,
 * so whatever a caller sets is what the provider writes on the next flush. The database generates
 * the id, and the index on idStudy serves lookups of the decisions for one study.
 */
package com.welvono.model.remotedb.entities;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The index covers only idStudy, so queries that filter decisions by study can use it, while
 * filters on other columns such as decisionDate cannot.
 */
@Entity
@Table(name = "StudyDecision", indexes = {
		@Index(name = "studyIdDecisions", columnList = "idStudy")
})
public class DecisionEntity implements Serializable{

	// With IDENTITY generation the database assigns the value on insert, so a new instance reports
	// a null id until that insert has run.
	@Id
	@GeneratedValue (strategy= GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

    // Only MERGE cascades: merging a decision also merges the attached study. Persisting a
    // decision does not persist a new StudyEntity, so the study must already be managed when the
    // decision is flushed, and removing a decision leaves its study in place.
    @ManyToOne(cascade = {CascadeType.MERGE})
    @JoinColumn (name = "idStudy")
	private StudyEntity idStudy;

	// Raw bytes with no declared length or format; the array is stored and returned by reference,
	// so changing it after setDecision or getDecision changes the entity's state.
	@Column(name = "decision")
	private byte[] decision;

	@Column(name = "isNetwork")
	private Integer isNetwork;
	
	@Column(name = "tactics")
	private Integer tactics; 
	
	@Column(name = "version")
	private Integer version;
	
	@Column(name = "cito")
	private Integer cito;
	
	@Column(name = "decisionDate")
	private java.util.Date decisionDate;
	
	@Column(name = "deliveryRec")
	private Integer deliveryRec;
	
	@Column(name = "dynamicRec")
	private Integer dynamicRec;
	
	@Column(name = "expert")
	private String expert;
	
	@Column(name = "expertId")
	private String expertId;

	@Column(name = "source")
	private String source;

	// From here down the database column names are upper-case, such as PQ and QRS, while the Java
	// fields are lower-case; native SQL must use the column names and JPQL the field names.
	@Column(name = "P")
	private Double p;

	@Column(name = "PQ")
	private Double pq;

	@Column(name = "QRS")
	private Double qrs;

	@Column(name = "QT")
	private Double qt;

	@Column(name = "QTD")
	private Double qtd;

	@Column(name = "QTS")
	private Double qts;

	@Column(name = "QTSF")
	private Double qtsf;

	@Column(name = "maxHr")
	private Integer maxHr;

	@Column(name = "minHr")
	private Integer minHr;

	@Column(name = "elAxisValue")
	private Integer elAxisValue;

	@Column(name = "elAxisDirection")
	private Integer elAxisDirection;

	@Column(name = "sokolovIndex")
	private Double sokolovIndex;

	@Column(name = "SP")
	private Double sp;

	
	// A non-null id makes merge treat the instance as an existing row, so merge loads and updates
	// the row with that id instead of inserting a new one.
	public void setId(Integer id) {
		this.id = id;
	}


	// This field owns the study link, so setting it is what writes the idStudy foreign key;
	// passing null clears the link.
	public void setIdStudy(StudyEntity studyEntity) {
		this.idStudy = studyEntity;
	}


	public void setDecision(byte[] decision) {
		this.decision = decision;
	}


	public void setIsNetwork(Integer isNetwork) {
		this.isNetwork = isNetwork;
	}


	public void setTactics(Integer tactics) {
		this.tactics = tactics;
	}


	public void setVersion(Integer version) {
		this.version = version;
	}


	public void setCito(Integer cito) {
		this.cito = cito;
	}


	public void setDecisionDate(java.util.Date decisionDate) {
		this.decisionDate = decisionDate;
	}


	public void setDeliveryRec(Integer deliveryRec) {
		this.deliveryRec = deliveryRec;
	}


	public void setDynamicRec(Integer dynamicRec) {
		this.dynamicRec = dynamicRec;
	}


	public void setExpert(String expert) {
		this.expert = expert;
	}


	public void setExpertId(String expertId) {
		this.expertId = expertId;
	}


	public void setSource(String source) {
		this.source = source;
	}


	public void setP(Double p) {
		this.p = p;
	}


	public void setPq(Double pq) {
		this.pq = pq;
	}


	public void setQrs(Double qrs) {
		this.qrs = qrs;
	}


	public void setQt(Double qt) {
		this.qt = qt;
	}


	public void setQtd(Double qtd) {
		this.qtd = qtd;
	}


	public void setQts(Double qts) {
		this.qts = qts;
	}


	public void setQtsf(Double qtsf) {
		this.qtsf = qtsf;
	}


	public void setMaxHr(Integer maxHr) {
		this.maxHr = maxHr;
	}


	public void setMinHr(Integer minHr) {
		this.minHr = minHr;
	}


	public void setElAxisValue(Integer elAxisValue) {
		this.elAxisValue = elAxisValue;
	}


	public void setElAxisDirection(Integer elAxisDirection) {
		this.elAxisDirection = elAxisDirection;
	}


	public void setSokolovIndex(Double sokolovIndex) {
		this.sokolovIndex = sokolovIndex;
	}


	public void setSp(Double sp) {
		this.sp = sp;
	}


	public Integer getId() {
		return id;
	}


	public StudyEntity getIdStudy() {
		return idStudy;
	}


	public byte[] getDecision() {
		return decision;
	}


	public Integer getIsNetwork() {
		return isNetwork;
	}


	public Integer getTactics() {
		return tactics;
	}


	public Integer getVersion() {
		return version;
	}


	public Integer getCito() {
		return cito;
	}


	public java.util.Date getDecisionDate() {
		return decisionDate;
	}


	public Integer getDeliveryRec() {
		return deliveryRec;
	}


	public Integer getDynamicRec() {
		return dynamicRec;
	}


	public String getExpert() {
		return expert;
	}


	public String getExpertId() {
		return expertId;
	}


	public String getSource() {
		return source;
	}


	public Double getP() {
		return p;
	}


	public Double getPq() {
		return pq;
	}


	public Double getQrs() {
		return qrs;
	}


	public Double getQt() {
		return qt;
	}


	public Double getQtd() {
		return qtd;
	}


	public Double getQts() {
		return qts;
	}


	public Double getQtsf() {
		return qtsf;
	}


	public Integer getMaxHr() {
		return maxHr;
	}


	public Integer getMinHr() {
		return minHr;
	}


	public Integer getElAxisValue() {
		return elAxisValue;
	}


	public Integer getElAxisDirection() {
		return elAxisDirection;
	}


	public Double getSokolovIndex() {
		return sokolovIndex;
	}


	public Double getSp() {
		return sp;
	}
	
	
}
