/*
 * Maps one row of the STUDY table to a JPA entity that Hibernate loads and saves. It holds links
 * to the patient, clinic, area, doctor, department and consultant rows, a list of ECG rows, and a
 * flat set of scalar columns. Every column uses a boxed type or an array, so a SQL NULL reads back
 * as null rather than as a primitive default. The DECISION blob is parsed and built by
 * NetDbDecisionManager, whose delete clears it through setDecision. Each getter only returns its
 * field and each setter only replaces it.
 */
package com.welvono.model.networkdb.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnore;

@Entity
@Table(name = "STUDY")
public class StudyEntity implements Serializable {
    /**
     * Under IDENTITY the database assigns the key at insert time, so a newly built study has a
     * null id until it is saved.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Only refresh cascades to the patient: refreshing a study reloads its patient too, but
     * persisting or removing a study does not act on the patient. LAZY fetch means the link may
     * hold an uninitialized proxy.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.LAZY)
    @JoinColumn(name = "PACIENT_ID")
    private PatientEntity PACIENT_ID;

    /**
     * For the clinic and the three links below it, only PERSIST cascades: persisting a new study
     * also persists any unsaved entity set here, but merge, remove and refresh do not follow the
     * link.
     */
    @ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
    @JoinColumn(name = "CLINIC_ID")
    private ClinicEntity CLINIC_ID;

    @ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
    @JoinColumn(name = "AREA_ID")
    private AreaEntity AREA_ID;

    @ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
    @JoinColumn(name = "DOCTOR_ID")
    private DoctorEntity DOCTOR_ID;

    @ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
    @JoinColumn(name = "OTDEL_ID")
    private DepartmentEntity OTDEL_ID;

    @ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
    @JoinColumn(name = "CONSULTANT_ID")
    private ConsultantEntity CONSULTANT_ID;

    @OneToMany(mappedBy = "STUDY_ID", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonIgnore
    private List<EcgEntity> ecg = new ArrayList<>();

    @Column(name = "COMMENT")
    private String zAbbr;
    @Column(name = "COMMENT_DIN")
    private String zdAbbr;
    @Column(name = "CITOCOMMENT")
    private String citoComment;
    /**
     * KD, DECISION and MEDIK are held as raw byte arrays with no length or format rule in this
     * class.
     */
    @Column(name = "KD")
    private byte[] diagnosis;
    @Column(name = "PARUSXMLFILENAME")
    private String parusFileName;
    @Column(name = "TAKT")
    private Integer dynamicRec;
    @Column(name = "INPUTDATETIME")
    private Date inputDateTime;
    @Column(name = "KONS")
    private Short constitution;
    /**
     * Holds the blob that NetDbDecisionManager.toCommonObjects turns into a decision history and
     * toBlob produces; null or zero length reads as no decisions.
     */
    @Column(name = "DECISION")
    private byte[] decision;
    @Column(name = "APMFLAG")
    private Short apmType;
    @Column(name = "ANAM1")
    private Short anam1;
    @Column(name = "ANAM2")
    private Short anam2;
    @Column(name = "MEDIK")
    private byte[] medicine;
    @Column(name = "AD_S")
    private Short adSystolic;
    @Column(name = "AD_D")
    private Short adDiastolic;
    @Column(name = "CASEHISTORYNUM")
    private String caseHistoryNum;
    @Column(name = "CITO")
    private Short cito;
    @Column(name = "DNI")
    private Short daysAfterInfarct;
    /**
     * Z1 to Z10 and Z_D1 to Z_D10 are two groups of ten nullable Short columns, each mapped on its
     * own; this class keeps no rule linking them.
     */
    @Column(name = "Z1")
    private Short z1;
    @Column(name = "Z2")
    private Short z2;
    @Column(name = "Z3")
    private Short z3;
    @Column(name = "Z4")
    private Short z4;
    @Column(name = "Z5")
    private Short z5;
    @Column(name = "Z6")
    private Short z6;
    @Column(name = "Z7")
    private Short z7;
    @Column(name = "Z8")
    private Short z8;
    @Column(name = "Z9")
    private Short z9;
    @Column(name = "Z10")
    private Short z10;
    @Column(name = "Z_D1")
    private Short zd1;
    @Column(name = "Z_D2")
    private Short zd2;
    @Column(name = "Z_D3")
    private Short zd3;
    @Column(name = "Z_D4")
    private Short zd4;
    @Column(name = "Z_D5")
    private Short zd5;
    @Column(name = "Z_D6")
    private Short zd6;
    @Column(name = "Z_D7")
    private Short zd7;
    @Column(name = "Z_D8")
    private Short zd8;
    @Column(name = "Z_D9")
    private Short zd9;
    @Column(name = "Z_D10")
    private Short zd10;

    public Integer getId() {
        return id;
    }

    /**
     * The returned patient may be a lazy proxy; reading its fields once the Hibernate session is
     * closed raises a lazy initialization error.
     */
    public PatientEntity getPACIENT_ID() {
        return PACIENT_ID;
    }

    public ClinicEntity getCLINIC_ID() {
        return CLINIC_ID;
    }

    public AreaEntity getAREA_ID() {
        return AREA_ID;
    }

    public DoctorEntity getDOCTOR_ID() {
        return DOCTOR_ID;
    }

    public DepartmentEntity getOTDEL_ID() {
        return OTDEL_ID;
    }
    public ConsultantEntity getCONSULTANT_ID() { return CONSULTANT_ID; }
    /**
     * Returns the live list, not a copy. A newly built study starts with an empty ArrayList, so
     * this returns an empty list rather than null unless setEcg has stored null.
     */
    public List<EcgEntity> getEcg() { return ecg; }
    public String getZAbbr() {
        return zAbbr;
    }

    public String getZdAbbr() {
        return zdAbbr;
    }

    public String getCitoComment() {
        return citoComment;
    }

    /**
     * The stored array itself is returned, so changing its bytes changes the entity's state
     * without any setter call.
     */
    public byte[] getDiagnosis() {
        return diagnosis;
    }

    public String getParusFileName() {
        return parusFileName;
    }

    public Integer getDynamicRec() {
        return dynamicRec;
    }

    public Date getInputDateTime() {
        return inputDateTime;
    }

    public Short getConstitution() {
        return constitution;
    }

    /**
     * Same array-sharing rule as getDiagnosis; NetDbDecisionManager.toCommonObjects accepts this
     * value as is, including null.
     */
    public byte[] getDecision() {
        return decision;
    }

    public Short getApmType() {
        return apmType;
    }

    public Short getAnam1() {
        return anam1;
    }

    public Short getAnam2() {
        return anam2;
    }

    public byte[] getMedicine() {
        return medicine;
    }

    public Short getAdSystolic() {
        return adSystolic;
    }

    public Short getAdDiastolic() {
        return adDiastolic;
    }

    public String getCaseHistoryNum() {
        return caseHistoryNum;
    }

    public Short getCito() {
        return cito;
    }

    public Short getDaysAfterInfarct() {
        return daysAfterInfarct;
    }

    public Short getZ1() {
        return z1;
    }

    public Short getZ2() {
        return z2;
    }

    public Short getZ3() {
        return z3;
    }

    public Short getZ4() {
        return z4;
    }

    public Short getZ5() {
        return z5;
    }

    public Short getZ6() {
        return z6;
    }

    public Short getZ7() {
        return z7;
    }

    public Short getZ8() {
        return z8;
    }

    public Short getZ9() {
        return z9;
    }

    public Short getZ10() {
        return z10;
    }

    public Short getZd1() {
        return zd1;
    }

    public Short getZd2() {
        return zd2;
    }

    public Short getZd3() {
        return zd3;
    }

    public Short getZd4() {
        return zd4;
    }

    public Short getZd5() {
        return zd5;
    }

    public Short getZd6() {
        return zd6;
    }

    public Short getZd7() {
        return zd7;
    }

    public Short getZd8() {
        return zd8;
    }

    public Short getZd9() {
        return zd9;
    }

    public Short getZd10() {
        return zd10;
    }

    /**
     * Under IDENTITY generation the database normally fills this in; a value set by hand on a new
     * entity is what Hibernate sees when it decides between insert and update.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setPACIENT_ID(PatientEntity PACIENT_ID) {
        this.PACIENT_ID = PACIENT_ID;
    }

    public void setCLINIC_ID(ClinicEntity CLINIC_ID) {
        this.CLINIC_ID = CLINIC_ID;
    }

    public void setAREA_ID(AreaEntity AREA_ID) {
        this.AREA_ID = AREA_ID;
    }

    public void setDOCTOR_ID(DoctorEntity DOCTOR_ID) {
        this.DOCTOR_ID = DOCTOR_ID;
    }

    public void setOTDEL_ID(DepartmentEntity OTDEL_ID) {
        this.OTDEL_ID = OTDEL_ID;
    }

    public void setCONSULTANT_ID(ConsultantEntity CONSULTANT_ID) {
        this.CONSULTANT_ID = CONSULTANT_ID;
    }

    /**
     * Replaces the whole list reference. The rows still link through each EcgEntity's STUDY_ID, so
     * the list alone does not decide which ECGs belong to the study.
     */
    public void setEcg(List<EcgEntity> ecg) {
        this.ecg = ecg;
    }

    public void setZAbbr(String zAbbr) {
        this.zAbbr = zAbbr;
    }

    public void setZdAbbr(String zdAbbr) {
        this.zdAbbr = zdAbbr;
    }

    public void setCitoComment(String citoComment) {
        this.citoComment = citoComment;
    }

    /**
     * Stores the caller's array reference, so later edits to that array show up in the entity.
     */
    public void setDiagnosis(byte[] diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setParusFileName(String parusFileName) {
        this.parusFileName = parusFileName;
    }

    public void setDynamicRec(Integer dynamicRec) {
        this.dynamicRec = dynamicRec;
    }

    /**
     * The caller's Date object is kept as is, so mutating it afterwards changes this entity's
     * value.
     */
    public void setInputDateTime(Date inputDateTime) {
        this.inputDateTime = inputDateTime;
    }

    public void setConstitution(Short constitution) {
        this.constitution = constitution;
    }

    /**
     * Passing null clears the DECISION column; NetDbDecisionManager.delete does this to drop a
     * study's entire decision history in one step.
     */
    public void setDecision(byte[] decision) {
        this.decision = decision;
    }

    public void setApmType(Short apmType) {
        this.apmType = apmType;
    }

    public void setAnam1(Short anam1) {
        this.anam1 = anam1;
    }

    public void setAnam2(Short anam2) {
        this.anam2 = anam2;
    }

    public void setMedicine(byte[] medicine) {
        this.medicine = medicine;
    }

    public void setAdSystolic(Short adSystolic) {
        this.adSystolic = adSystolic;
    }

    public void setAdDiastolic(Short adDiastolic) {
        this.adDiastolic = adDiastolic;
    }

    public void setCaseHistoryNum(String caseHistoryNum) {
        this.caseHistoryNum = caseHistoryNum;
    }

    public void setCito(Short cito) {
        this.cito = cito;
    }

    public void setDaysAfterInfarct(Short daysAfterInfarct) {
        this.daysAfterInfarct = daysAfterInfarct;
    }

    public void setZ1(Short z1) {
        this.z1 = z1;
    }

    public void setZ2(Short z2) {
        this.z2 = z2;
    }

    public void setZ3(Short z3) {
        this.z3 = z3;
    }

    public void setZ4(Short z4) {
        this.z4 = z4;
    }

    public void setZ5(Short z5) {
        this.z5 = z5;
    }

    public void setZ6(Short z6) {
        this.z6 = z6;
    }

    public void setZ7(Short z7) {
        this.z7 = z7;
    }

    public void setZ8(Short z8) {
        this.z8 = z8;
    }

    public void setZ9(Short z9) {
        this.z9 = z9;
    }

    public void setZ10(Short z10) {
        this.z10 = z10;
    }

    public void setZd1(Short zd1) {
        this.zd1 = zd1;
    }

    public void setZd2(Short zd2) {
        this.zd2 = zd2;
    }

    public void setZd3(Short zd3) {
        this.zd3 = zd3;
    }

    public void setZd4(Short zd4) {
        this.zd4 = zd4;
    }

    public void setZd5(Short zd5) {
        this.zd5 = zd5;
    }

    public void setZd6(Short zd6) {
        this.zd6 = zd6;
    }

    public void setZd7(Short zd7) {
        this.zd7 = zd7;
    }

    public void setZd8(Short zd8) {
        this.zd8 = zd8;
    }

    public void setZd9(Short zd9) {
        this.zd9 = zd9;
    }

    public void setZd10(Short zd10) {
        this.zd10 = zd10;
    }
}
