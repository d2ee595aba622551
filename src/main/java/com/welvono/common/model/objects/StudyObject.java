/*
 * Holds one study's data as a mutable object: links to patient, doctors and address, a main ECG
 * plus a list of extra ECGs, two diagnoses, body and blood-pressure readings, integer flags, raw
 * form bytes, abnormality codes and per-server id entries. It extends ObservableObject, but only
 * the consultation and consultant setters notify the registered listeners; every other setter just
 * assigns the field. The diagnosis accessors replace a null with a default DiagnosisObject, so
 * callers get a non-null value unless building that default throws. clone builds a new study from
 * the current field values, with its own copies of the arrays and the main ECG's leads.
 */
package com.welvono.common.model.objects;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.listener.ObjectEvent;
import com.welvono.common.model.objects.listener.ObjectListener;
import com.welvono.common.model.objects.listener.ObservableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyObject extends ObservableObject {

    /**
     * Integer codes 0 to 8 for the consultant, city archive and GIT SMP send states; no field or
     * method in this class reads or checks them.
     */
    public static final int INIT_SENDING_TO_CONSULTANT = 0;

    public static final int SENT_TO_CONSULTANT = 1;

    public static final int RECEIVED_FROM_CONSULTANT = 2;

    public static final int RESENT_TO_CONSULTANT = 3;

    public static final int RECEIVED_TWICE_FROM_CONSULTANT = 4;

    public static final int INIT_SENDING_TO_CITY_ARCHIVE = 5;

    public static final int INIT_RESENDING_TO_CONSULTATION = 6;

    public static final int INIT_SENDING_TO_GIT_SMP = 7;

    public static final int INIT_RESENDING_TO_GIT_SMP = 8;

    /**
     * Codes 0 to 2 for the constitution field; setConstitution accepts any Integer and does not
     * check it against these.
     */
    public static final int CONSTITUTION_NORMOSTENIC = 0;
    public static final int CONSTITUTION_HYPERSTHENIC = 1;
    public static final int CONSTITUTION_ASTHENIC = 2;


    /**
     * Not static, so each study has its own logger, and getClass() names it after the runtime
     * subclass.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());


    private Integer idServerArchive;

    private MedPersonalObject docForPrintingAfterReg;

    private MedPersonalObject fromDoctor;

    private MedAddressObject medAddress;

    private Long id;

    private Long idPatient;

    /**
     * The three lists start empty rather than null, so callers can add to them through the
     * getters; their setters can later replace them with any list, including null.
     */
    private List<ECGObject> additionalECG = new ArrayList<ECGObject>();

    private ECGObject mainECG;

    private List<DecisionObject> decisions = new ArrayList<DecisionObject>();

    private DiagnosisObject diagnosis1;

    private DiagnosisObject diagnosis2;

    private Double weight;

    private Double height;

    private Integer constitution;

    private Integer adSystolic;

    private Integer adDiastolic;

    private Integer apmType;

    private Integer anam1;

    private Integer anam2;

    private Integer caseHistoryNum;

    private Integer daysAfterInfarct;

    private Integer cito;

    private Integer medicine;

    private Integer screening;

    private Integer dynamicRec;

    private Integer consultation;

    /**
     * Each entry links this study to an id on one server; see StudyServerIdObject.
     */
    private List<StudyServerIdObject> serverIds = new ArrayList<StudyServerIdObject>();

    private byte[] form;

    @NonNull
    private Date inputDateTime;

    private String integrationFileName;

    private String zAbbr;

    private String zdAbbr;

    private String citoComment;

    private int[] abnormalities;

    private int[] dynamicAbnormalities;

    private String consultant;

    private String source;

    private Integer deleted;

    private String diagnosticCache;


    /**
     * inputDateTime is checked here, so every instance built through this constructor starts with
     * a date. The diagnoses are stored as given, even null; getDiagnosis1 and getDiagnosis2 fill
     * in a default on first read.
     */
    public StudyObject(Date inputDateTime, DiagnosisObject diagnosis1, DiagnosisObject diagnosis2) throws MioObjectException {
        if (inputDateTime == null) {
            throw new MioObjectException("! Attribute inputDateTime is null !");
        }
        this.inputDateTime = inputDateTime;
        this.diagnosis1 = diagnosis1;
        this.diagnosis2 = diagnosis2;
    }

    /**
     * Returns null if the constructor throws, or a partly filled copy if a later call throws
     * MioObjectException, because the error is only logged. id, serverIds and deleted are not
     * carried over, and additionalECG is set to an empty list.
     */
    @Override
    public StudyObject clone() {
        StudyObject newStudy = null;
        try {
            // A fresh Date only passes the constructor's null check; the original inputDateTime is
            // copied onto the new study further down.
            newStudy = new StudyObject(new Date(), getDiagnosis1(), getDiagnosis2());

            newStudy.setIdServerArchive(idServerArchive);
            newStudy.setDocForPrintingAfterReg(docForPrintingAfterReg);
            newStudy.setFromDoctor(fromDoctor);
            newStudy.setMedAddress(medAddress);
            newStudy.setIdPatient(idPatient);
            // Gives the copy its own empty list, so adding ECGs to it does not change the source
            // study's list.
            newStudy.setAdditionalECG(new ArrayList<ECGObject>());
            if (mainECG != null) {
                // The main ECG is rebuilt from its getters, and only the leads array is copied
                // with Arrays.copyOf; ecg data, device number and breath are passed to the setters
                // exactly as their getters return them.
                newStudy.setMainECG(new ECGObject(mainECG.getEcgType(), mainECG.getInputDateTime(),
                        mainECG.getLeadsCount(), mainECG.getGroupLeadsCount(), mainECG.getLengthSeconds(),
                        mainECG.getFrequency(), Arrays.copyOf(mainECG.getLeads(), mainECG.getLeads().length),
                        mainECG.getNeb()));
                newStudy.getMainECG().setEcgData(mainECG.getEcgData());
                newStudy.getMainECG().setDeviceNumber(mainECG.getDeviceNumber());
                newStudy.getMainECG().setBreath(mainECG.getBreath());
            }
            // The copy gets its own list object, but it holds the same DecisionObject instances as
            // the source.
            newStudy.getDecisions().addAll(decisions);
            newStudy.setDiagnosis1(diagnosis1);
            newStudy.setDiagnosis2(diagnosis2);
            newStudy.setWeight(weight);
            newStudy.setHeight(height);
            newStudy.setConstitution(constitution);
            newStudy.setAdSystolic(adSystolic);
            newStudy.setAdDiastolic(adDiastolic);
            newStudy.setApmType(apmType);
            newStudy.setAnam1(anam1);
            newStudy.setAnam2(anam2);
            newStudy.setCaseHistoryNum(caseHistoryNum);
            newStudy.setDaysAfterInfarct(daysAfterInfarct);
            newStudy.setCito(cito);
            newStudy.setMedicine(medicine);
            newStudy.setScreening(screening);
            newStudy.setDynamicRec(dynamicRec);
            newStudy.setConsultation(consultation);

            // form and both abnormality arrays are copied only when they are non-null, so a null
            // in the source stays null in the copy.
            if (form != null) {
                newStudy.setForm(Arrays.copyOf(form, form.length));
            }
            newStudy.setInputDateTime(inputDateTime);
            newStudy.setIntegrationFileName(integrationFileName);
            newStudy.setZAbbr(zAbbr);
            newStudy.setZdAbbr(zdAbbr);
            newStudy.setCitoComment(citoComment);

            if (abnormalities != null) {
                newStudy.setAbnormalities(Arrays.copyOf(abnormalities, abnormalities.length));
            }
            if (dynamicAbnormalities != null) {
                newStudy.setDynamicAbnormalities(Arrays.copyOf(dynamicAbnormalities, dynamicAbnormalities.length));
            }
            newStudy.setConsultant(consultant);
            newStudy.setSource(source);
            newStudy.setDiagnosticCache(diagnosticCache);
        } catch (MioObjectException e) {
            logger.error(e.getMessage(), e);
        }
        return newStudy;
    }

    /**
     * Takes no arguments and leaves every field at its default, inputDateTime included, and it can
     * be called only from inside this class.
     */
    @SuppressWarnings("unused")
    private StudyObject() {

    }

    /**
     * The listeners are copied to a new list before the loop, so a listener that adds or removes
     * listeners inside fieldChanged does not change the loop in progress. Each listener gets its
     * own ObjectEvent with the name "consultation".
     */
    public void setConsultation(Integer consultation) {
        this.consultation = consultation;
        List<ObjectListener> list = new ArrayList<ObjectListener>(listeners);
        for (ObjectListener listener : list) {
            listener.fieldChanged(new ObjectEvent("consultation", consultation));
        }
    }

    /**
     * Notifies listeners the same way as setConsultation. The info log sits inside the loop, so it
     * is written once per listener and not at all when there are none.
     */
    public void setConsultant(String consultant) {
        this.consultant = consultant;
        List<ObjectListener> list = new ArrayList<ObjectListener>(listeners);
        for (ObjectListener listener : list) {
            logger.info("Consultant " + consultant + " for id " + id);
            listener.fieldChanged(new ObjectEvent("consultant", consultant));
        }
    }

    public Integer getIdServerArchive() {
        return idServerArchive;
    }

    public void setIdServerArchive(Integer idServerArchive) {
        this.idServerArchive = idServerArchive;
    }

    public MedPersonalObject getDocForPrintingAfterReg() {
        return docForPrintingAfterReg;
    }

    public void setDocForPrintingAfterReg(MedPersonalObject docForPrintingAfterReg) {
        this.docForPrintingAfterReg = docForPrintingAfterReg;
    }

    public MedPersonalObject getFromDoctor() {
        return fromDoctor;
    }

    public void setFromDoctor(MedPersonalObject fromDoctor) {
        this.fromDoctor = fromDoctor;
    }

    public MedAddressObject getMedAddress() {
        return medAddress;
    }

    public void setMedAddress(MedAddressObject medAddress) {
        this.medAddress = medAddress;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdPatient() {
        return idPatient;
    }

    public void setIdPatient(Long idPatient) {
        this.idPatient = idPatient;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this study.
     */
    public List<ECGObject> getAdditionalECG() {
        return additionalECG;
    }

    public void setAdditionalECG(List<ECGObject> additionalECG) {
        this.additionalECG = additionalECG;
    }

    public ECGObject getMainECG() {
        return mainECG;
    }

    public void setMainECG(ECGObject mainECG) {
        this.mainECG = mainECG;
    }

    public List<DecisionObject> getDecisions() {
        return decisions;
    }

    public void setDecisions(List<DecisionObject> decisions) {
        this.decisions = decisions;
    }

    /**
     * Lazy default: a null diagnosis1 is replaced by a new DiagnosisObject with id 1 and the same
     * text as name and description, and that object is stored, so later calls return it. If its
     * constructor throws, the error is logged and null is returned.
     */
    public DiagnosisObject getDiagnosis1() {
        if (diagnosis1 == null) {
            try {
                diagnosis1 = new DiagnosisObject("Обследование", "Обследование");
                diagnosis1.setId(1L);
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return diagnosis1;
    }

    /**
     * A null argument is swapped for the same default object used by getDiagnosis1 before it is
     * stored, so passing null never clears the diagnosis.
     */
    public void setDiagnosis1(DiagnosisObject diagnosis1) {
        if (diagnosis1 == null) {
            try {
                diagnosis1 = new DiagnosisObject("Обследование", "Обследование");
                diagnosis1.setId(1L);
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }
        this.diagnosis1 = diagnosis1;
    }

    /**
     * Same lazy default as getDiagnosis1, applied to diagnosis2.
     */
    public DiagnosisObject getDiagnosis2() {
        if (diagnosis2 == null) {
            try {
                diagnosis2 = new DiagnosisObject("Обследование", "Обследование");
                diagnosis2.setId(1L);
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return diagnosis2;
    }

    /**
     * Same null replacement as setDiagnosis1, applied to diagnosis2.
     */
    public void setDiagnosis2(DiagnosisObject diagnosis2) {
        if (diagnosis2 == null) {
            try {
                diagnosis2 = new DiagnosisObject("Обследование", "Обследование");
                diagnosis2.setId(1L);
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }
        this.diagnosis2 = diagnosis2;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Integer getConstitution() {
        return constitution;
    }

    public void setConstitution(Integer constitution) {
        this.constitution = constitution;
    }

    public Integer getAdSystolic() {
        return adSystolic;
    }

    public void setAdSystolic(Integer adSystolic) {
        this.adSystolic = adSystolic;
    }

    public Integer getAdDiastolic() {
        return adDiastolic;
    }

    public void setAdDiastolic(Integer adDiastolic) {
        this.adDiastolic = adDiastolic;
    }

    public Integer getApmType() {
        return apmType;
    }

    public void setApmType(Integer apmType) {
        this.apmType = apmType;
    }

    public Integer getAnam1() {
        return anam1;
    }

    public void setAnam1(Integer anam1) {
        this.anam1 = anam1;
    }

    public Integer getAnam2() {
        return anam2;
    }

    public void setAnam2(Integer anam2) {
        this.anam2 = anam2;
    }

    public Integer getCaseHistoryNum() {
        return caseHistoryNum;
    }

    public void setCaseHistoryNum(Integer caseHistoryNum) {
        this.caseHistoryNum = caseHistoryNum;
    }

    public Integer getDaysAfterInfarct() {
        return daysAfterInfarct;
    }

    public void setDaysAfterInfarct(Integer daysAfterInfarct) {
        this.daysAfterInfarct = daysAfterInfarct;
    }

    public Integer getCito() {
        return cito;
    }

    public void setCito(Integer cito) {
        this.cito = cito;
    }

    public Integer getMedicine() {
        return medicine;
    }

    public void setMedicine(Integer medicine) {
        this.medicine = medicine;
    }

    public Integer getScreening() {
        return screening;
    }

    public void setScreening(Integer screening) {
        this.screening = screening;
    }

    public Integer getDynamicRec() {
        return dynamicRec;
    }

    public void setDynamicRec(Integer dynamicRec) {
        this.dynamicRec = dynamicRec;
    }

    public Integer getConsultation() {
        return consultation;
    }

    public List<StudyServerIdObject> getServerIds() {
        return serverIds;
    }

    public void setServerIds(List<StudyServerIdObject> serverIds) {
        this.serverIds = serverIds;
    }

    /**
     * Returns the stored array itself, so changing its bytes changes this study's form; only clone
     * makes copies.
     */
    public byte[] getForm() {
        return form;
    }

    public void setForm(byte[] form) {
        this.form = form;
    }

    public Date getInputDateTime() {
        return inputDateTime;
    }

    public void setInputDateTime(Date inputDateTime) {
        this.inputDateTime = inputDateTime;
    }

    public String getIntegrationFileName() {
        return integrationFileName;
    }

    public void setIntegrationFileName(String integrationFileName) {
        this.integrationFileName = integrationFileName;
    }

    public String getZAbbr() {
        return zAbbr;
    }

    public void setZAbbr(String zAbbr) {
        this.zAbbr = zAbbr;
    }

    public String getZdAbbr() {
        return zdAbbr;
    }

    public void setZdAbbr(String zdAbbr) {
        this.zdAbbr = zdAbbr;
    }

    public String getCitoComment() {
        return citoComment;
    }

    public void setCitoComment(String citoComment) {
        this.citoComment = citoComment;
    }

    /**
     * Returns the stored array, not a copy; the same holds for getDynamicAbnormalities.
     */
    public int[] getAbnormalities() {
        return abnormalities;
    }

    public void setAbnormalities(int[] abnormalities) {
        this.abnormalities = abnormalities;
    }

    public int[] getDynamicAbnormalities() {
        return dynamicAbnormalities;
    }

    public void setDynamicAbnormalities(int[] dynamicAbnormalities) {
        this.dynamicAbnormalities = dynamicAbnormalities;
    }

    public String getConsultant() {
        return consultant;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public String getDiagnosticCache() {
        return diagnosticCache;
    }

    public void setDiagnosticCache(String diagnosticCache) {
        this.diagnosticCache = diagnosticCache;
    }
}
