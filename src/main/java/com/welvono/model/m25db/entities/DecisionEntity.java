/*
 * Maps one row of the StudyDecision table, tied to a StudyEntity through the idStudy foreign key,
 * with an index on that column for lookups by study. It holds byte-array payloads, integer codes
 * and flags, text fields about who produced the record and a set of numeric values. All of these
 * have plain getters and setters with no validation, so any range or consistency rule must be kept
 * by the code that fills the entity.
 */
package com.welvono.model.m25db.entities;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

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

@Entity
@Table(name = "StudyDecision", indexes = {
        @Index(name = "studyIdDecisions", columnList = "idStudy")
})
public class DecisionEntity implements Serializable {

    // Assigned by the database identity column on insert; stays null on an instance that has not
    // been saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    // Only DETACH cascades, so saving a decision never saves its study; the StudyEntity must
    // already be persisted, since Hibernate rejects a reference to a transient one.
    @ManyToOne(cascade = CascadeType.DETACH)
    @JoinColumn(name = "idStudy")
    private StudyEntity idStudy;

    @Column(name = "author")
    private String author;

    // Stored as raw bytes with no encoding imposed here; the getters return the same array
    // instances, so changing a returned array changes the entity.
    @Column(name = "decision")
    private byte[] decision;

    @Column(name = "eds")
    private byte[] eds;

    @Column(name = "edsCert")
    private byte[] edsCert;

    // Integer rather than Boolean, so the column can hold null or any number; this class attaches
    // no meaning to the values.
    @Column(name = "isNetwork")
    private Integer isNetwork;

    @Column(name = "tactics")
    private Integer tactics;

    // An ordinary column, not a JPA @Version field, so Hibernate does no optimistic locking with
    // it.
    @Column(name = "version")
    private Integer version;

    @Column(name = "cito")
    private Integer cito;

    @Column(name = "isAuto")
    private Integer isAuto;

    // java.util.Date carries date and time together; nothing in this class fills it automatically,
    // so callers must set it.
    @Column(name = "decisionDate")
    private Date decisionDate;

    @Column(name = "deliveryRec")
    private Integer deliveryRec;

    @Column(name = "dynamicRec")
    private Integer dynamicRec;

    @Column(name = "expert")
    private String expert;

    // Stored as separate text next to expert; the entity does not check that the two agree.
    @Column(name = "expertId")
    private String expertId;

    @Column(name = "source")
    private String source;

    // The Java fields are lower case while these columns are upper case (P, PQ, QRS, QT, QTD, QTS,
    // QTSF, SP). The @Column names fix the mapping, so renaming a field leaves its column
    // unchanged.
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

    // Integer columns, unlike the Double values above; no relation between hr, maxHr and minHr is
    // checked here.
    @Column(name = "hr")
    private Integer hr;

    @Column(name = "maxHr")
    private Integer maxHr;

    @Column(name = "minHr")
    private Integer minHr;

    // Two independent nullable columns, so the value and the direction are set and read
    // separately.
    @Column(name = "elAxisValue")
    private Integer elAxisValue;

    @Column(name = "elAxisDirection")
    private Integer elAxisDirection;

    // Nullable like every field here, since boxed types are used throughout.
    @Column(name = "sokolovIndex")
    private Double sokolovIndex;

    @Column(name = "SP")
    private Double sp;

    // No-argument constructor that JPA needs in order to instantiate rows when loading.
    public DecisionEntity() {
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public void setIdStudy(StudyEntity idStudy) {
        this.idStudy = idStudy;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDecision(byte[] decision) {
        this.decision = decision;
    }

    public void setEds(byte[] eds) {
        this.eds = eds;
    }

    public void setEdsCert(byte[] edsCert) {
        this.edsCert = edsCert;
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

    public void setIsAuto(Integer isAuto) {
        this.isAuto = isAuto;
    }

    public void setDecisionDate(Date decisionDate) {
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

    public void setHr(Integer hr) {
        this.hr = hr;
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

    public BigInteger getId() {
        return id;
    }

    public StudyEntity getIdStudy() {
        return idStudy;
    }

    public String getAuthor() {
        return author;
    }

    public byte[] getDecision() {
        return decision;
    }

    public byte[] getEds() {
        return eds;
    }

    public byte[] getEdsCert() {
        return edsCert;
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

    public Integer getIsAuto() {
        return isAuto;
    }

    public Date getDecisionDate() {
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

    public Integer getHr() {
        return hr;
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
