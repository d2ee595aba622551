/*
 * Maps the Study table, the row that ties a PatientEntity, a MedPersonalEntity, a MedAddressEntity
 * and one parameter set to its ECG records, decisions and per-server identifiers. Each association
 * declares its own cascade. Persisting, merging or removing a study reaches ECGs, decisions,
 * server identifiers and parameters. New personal and address rows are carried along only on
 * persist, and the patient only on refresh. Once enabled on a session, the Hibernate filter
 * deletedStudy narrows study queries by the deleted column. Hibernate uses field access because
 * @Id sits on a field.
 */
package com.welvono.model.remotedb.entities;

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
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.FilterDefs;
import org.hibernate.annotations.Filters;
import org.hibernate.annotations.ParamDef;

@Entity
@Table(name = "Study", indexes = {
        @Index(columnList = "inputDateTime", name = "inputDate")
})
@FilterDefs({
        // Declares the filter with one integer parameter, flag; it stays inactive until a session
        // enables it and sets flag.
        @FilterDef(name="deletedStudy",
                parameters=@ParamDef( name="flag", type=
                        "integer") )
})
    @Filters( {
            // Once enabled, only studies whose deleted equals flag or whose deleted is null pass.
            // Flag 0 yields rows with deleted 0 or null, and flag 1 yields rows with 1 or null, so
            // a row with null deleted shows up under every flag value.
            @Filter(name="deletedStudy", condition="(:flag = deleted or deleted is null)")
})
public class StudyEntity implements Serializable {


    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdRemote(Integer idRemote) {
        this.idRemote = idRemote;
    }

    public void setIdPatient(PatientEntity idPatient) {
        this.idPatient = idPatient;
    }

    public void setIdFromDoctor(MedPersonalEntity idFromDoctor) {
        this.idFromDoctor = idFromDoctor;
    }

    public void setIdMedAddress(MedAddressEntity idMedAddress) {
        this.idMedAddress = idMedAddress;
    }

    public void setEcg(List<ECGEntity> ecg) {
        this.ecg = ecg;
    }

    public void setDecisions(List<DecisionEntity> decisions) {
        this.decisions = decisions;
    }

    public void setIdStudyParameters(StudyParametersEntity idStudyParameters) {
        this.idStudyParameters = idStudyParameters;
    }

    public void setServerStudyIds(List<ServerStudyIdEntity> serverStudyIds) {
        this.serverStudyIds = serverStudyIds;
    }

    public void setDiagnosticCache(String diagnosticCache) {
        this.diagnosticCache = diagnosticCache;
    }

    public void setCaseHistoryNum(Integer caseHistoryNum) {
        this.caseHistoryNum = caseHistoryNum;
    }

    public void setDaysAfterInfarct(Integer daysAfterInfarct) {
        this.daysAfterInfarct = daysAfterInfarct;
    }

    public void setCito(Integer cito) {
        this.cito = cito;
    }

    public void setScreening(Integer screening) {
        this.screening = screening;
    }

    public void setDynamicRec(Integer dynamicRec) {
        this.dynamicRec = dynamicRec;
    }

    public void setConsultation(Integer consultation) {
        this.consultation = consultation;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setInputDateTime(Date inputDateTime) {
        this.inputDateTime = inputDateTime;
    }

    public void setForm(byte[] form) {
        this.form = form;
    }

    public void setIntegrationFileName(String integrationFileName) {
        this.integrationFileName = integrationFileName;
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

    public void setZ1(Integer z1) {
        this.z1 = z1;
    }

    public void setZ2(Integer z2) {
        this.z2 = z2;
    }

    public void setZ3(Integer z3) {
        this.z3 = z3;
    }

    public void setZ4(Integer z4) {
        this.z4 = z4;
    }

    public void setZ5(Integer z5) {
        this.z5 = z5;
    }

    public void setZ6(Integer z6) {
        this.z6 = z6;
    }

    public void setZ7(Integer z7) {
        this.z7 = z7;
    }

    public void setZ8(Integer z8) {
        this.z8 = z8;
    }

    public void setZ9(Integer z9) {
        this.z9 = z9;
    }

    public void setZ10(Integer z10) {
        this.z10 = z10;
    }

    public void setZd1(Integer zd1) {
        this.zd1 = zd1;
    }

    public void setZd2(Integer zd2) {
        this.zd2 = zd2;
    }

    public void setZd3(Integer zd3) {
        this.zd3 = zd3;
    }

    public void setZd4(Integer zd4) {
        this.zd4 = zd4;
    }

    public void setZd5(Integer zd5) {
        this.zd5 = zd5;
    }

    public void setZd6(Integer zd6) {
        this.zd6 = zd6;
    }

    public void setZd7(Integer zd7) {
        this.zd7 = zd7;
    }

    public void setZd8(Integer zd8) {
        this.zd8 = zd8;
    }

    public void setZd9(Integer zd9) {
        this.zd9 = zd9;
    }

    public void setZd10(Integer zd10) {
        this.zd10 = zd10;
    }


    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }


    public Integer getId() {
        return id;
    }

    public Integer getIdRemote() {
        return idRemote;
    }

    public PatientEntity getIdPatient() {
        return idPatient;
    }

    public MedPersonalEntity getIdFromDoctor() {
        return idFromDoctor;
    }

    public MedAddressEntity getIdMedAddress() {
        return idMedAddress;
    }

    // Returns the managed list itself; on a loaded study it is a lazy Hibernate collection that
    // loads on first access and needs an open session at that moment.
    public List<ECGEntity> getEcg() {
        return ecg;
    }

    public List<DecisionEntity> getDecisions() {
        return decisions;
    }

    public StudyParametersEntity getIdStudyParameters() {
        return idStudyParameters;
    }

    public List<ServerStudyIdEntity> getServerStudyIds() {
        return serverStudyIds;
    }

    public String getDiagnosticCache() {
        return diagnosticCache;
    }

    public Integer getCaseHistoryNum() {
        return caseHistoryNum;
    }

    public Integer getDaysAfterInfarct() {
        return daysAfterInfarct;
    }

    public Integer getCito() {
        return cito;
    }

    public Integer getScreening() {
        return screening;
    }

    public Integer getDynamicRec() {
        return dynamicRec;
    }

    public Integer getConsultation() {
        return consultation;
    }

    public String getConsultant() {
        return consultant;
    }

    public String getSource() {
        return source;
    }

    public Date getInputDateTime() {
        return inputDateTime;
    }

    public byte[] getForm() {
        return form;
    }

    public String getIntegrationFileName() {
        return integrationFileName;
    }

    public String getZAbbr() {
        return zAbbr;
    }

    public String getZdAbbr() {
        return zdAbbr;
    }


    public String getCitoComment() {
        return citoComment;
    }

    public Integer getZ1() {
        return z1;
    }

    public Integer getZ2() {
        return z2;
    }

    public Integer getZ3() {
        return z3;
    }

    public Integer getZ4() {
        return z4;
    }

    public Integer getZ5() {
        return z5;
    }

    public Integer getZ6() {
        return z6;
    }

    public Integer getZ7() {
        return z7;
    }

    public Integer getZ8() {
        return z8;
    }

    public Integer getZ9() {
        return z9;
    }

    public Integer getZ10() {
        return z10;
    }

    public Integer getZd1() {
        return zd1;
    }

    public Integer getZd2() {
        return zd2;
    }

    public Integer getZd3() {
        return zd3;
    }

    public Integer getZd4() {
        return zd4;
    }

    public Integer getZd5() {
        return zd5;
    }

    public Integer getZd6() {
        return zd6;
    }

    public Integer getZd7() {
        return zd7;
    }

    public Integer getZd8() {
        return zd8;
    }

    public Integer getZd9() {
        return zd9;
    }

    public Integer getZd10() {
        return zd10;
    }

    public Integer getDeleted() {
        return deleted;
    }

    // IDENTITY generation: id stays null until insert, and Hibernate issues the insert at persist
    // time to read the key back.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    // Has no @Column but is still mapped, to a column named idRemote, since JPA persists every
    // non-static, non-transient field by default.
    private Integer idRemote; //id from remoteDatabase

    // Only REFRESH cascades, so the patient must already be persistent when the study is saved;
    // persist does not insert a new patient, and flushing with a transient one fails.
    @ManyToOne(cascade=CascadeType.REFRESH, fetch = FetchType.LAZY)
    @JoinColumn(name = "idPatient")
    private PatientEntity idPatient;

    // PERSIST cascade: a new MedPersonalEntity set here is inserted together with a new study,
    // while merge, remove and refresh of the study stop at this reference.
    @ManyToOne(cascade=CascadeType.PERSIST,  fetch = FetchType.LAZY)
    @JoinColumn(name = "idFromDoctor")
    private MedPersonalEntity idFromDoctor;

    // Same cascade as idFromDoctor: a new address is inserted with the study, and removing the
    // study leaves the address row in place.
    @ManyToOne(cascade=CascadeType.PERSIST, fetch = FetchType.LAZY )
    @JoinColumn(name = "idMedAddress")
    private MedAddressEntity idMedAddress;

    // The ECG rows own the link through their idStudy property, so each ECGEntity added here needs
    // its idStudy set to this study, or its foreign key is not written. Cascade ALL removes these
    // rows with the study, but dropping an element from the list alone deletes nothing, since
    // orphanRemoval is off. @JsonIgnore keeps them out of Jackson output.
    @JsonIgnore
    @OneToMany(mappedBy = "idStudy", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<ECGEntity> ecg = new ArrayList<>();

    // Mapped like ecg: DecisionEntity.idStudy owns the foreign key, cascade ALL ties the
    // decisions' lifecycle to the study, and Jackson skips the list.
    @JsonIgnore
    @OneToMany(mappedBy = "idStudy", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<DecisionEntity> decisions = new ArrayList<>();

    // The Study row holds the idStudyParameters foreign key, so this side decides the link and
    // StudyParametersEntity.study only mirrors it. Cascade ALL inserts and deletes the parameters
    // together with the study.
    @OneToOne(cascade= CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "idStudyParameters")
    private StudyParametersEntity idStudyParameters;

    // ServerStudyIdEntity.idStudy owns the foreign key and is part of that row's composite key, so
    // each entry must be built with this study, as its three-argument constructor does. Unlike ecg
    // and decisions this list has no @JsonIgnore, so Jackson serialization of a study includes it.
    // The fetch type is left at the OneToMany default, which is lazy.
    @OneToMany(mappedBy = "idStudy", cascade=CascadeType.ALL)
    private List<ServerStudyIdEntity> serverStudyIds = new ArrayList<>();


    @Column(name = "diagnosticCache")
    private String diagnosticCache;

    @Column(name = "caseHistoryNum")
    private Integer caseHistoryNum;

    @Column(name = "daysAfterInfarct")
    private Integer daysAfterInfarct;

    @Column(name = "cito")
    private Integer cito;

    @Column(name = "screening")
    private Integer screening;

    @Column(name =  "dynamicRec")
    private Integer dynamicRec;

    @Column(name = "consultation")
    private Integer consultation;

    @Column(name = "consultant")
    private String consultant;

    @Column(name = "source")
    private String source;

    // Covered by the inputDate index declared on the table.
    @Column(name = "inputDateTime")
    private Date inputDateTime;

    // Stored as binary; the getter returns the same array the setter received, so edits to it
    // change this study's data.
    @Column(name = "form")
    private byte[] form;

    @Column(name = "integrationFileName")
    private String integrationFileName;

    @Column(name = "zAbbr")
    private String zAbbr;

    @Column(name = "zdAbbr")
    private String zdAbbr;

    @Column(name = "citoComment")
    private String citoComment;

    @Column(name = "z1")
    private Integer z1;

    @Column(name = "z2")
    private Integer z2;

    @Column(name = "z3")
    private Integer z3;

    @Column(name = "z4")
    private Integer z4;

    @Column(name = "z5")
    private Integer z5;

    @Column(name = "z6")
    private Integer z6;

    @Column(name = "z7")
    private Integer z7;

    @Column(name = "z8")
    private Integer z8;

    @Column(name = "z9")
    private Integer z9;

    @Column(name = "z10")
    private Integer z10;

    @Column(name = "zd1")
    private Integer zd1;

    @Column(name = "zd2")
    private Integer zd2;

    @Column(name = "zd3")
    private Integer zd3;

    @Column(name = "zd4")
    private Integer zd4;

    @Column(name = "zd5")
    private Integer zd5;

    @Column(name = "zd6")
    private Integer zd6;

    @Column(name = "zd7")
    private Integer zd7;

    @Column(name = "zd8")
    private Integer zd8;

    @Column(name = "zd9")
    private Integer zd9;

    @Column(name = "zd10")
    private Integer zd10;

    // The column the deletedStudy filter tests; null matches every flag value.
    @Column(name =  "deleted")
    private Integer deleted;


}
