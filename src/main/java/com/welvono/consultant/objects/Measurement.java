/*
 * Groups the fields of one measurement under the headings database, server and info: record keys
 * and codes, its batch index and registration date, sender and patient details, three study
 * objects each with an amplitude, lists of ECG ids and dates, and a study directory. Beyond the
 * constructor there is no logic, only getters and setters. Any consistency between fields, such as
 * matching list lengths or valid codes, is up to the code that fills them. Getters hand back the
 * stored references themselves, so a caller that changes a returned list or object changes this
 * measurement.
 */
package com.welvono.consultant.objects;

import com.welvono.common.model.objects.StudyObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * A plain holder for one measurement record. The fields are package-private, so classes in
 * com.welvono.consultant.objects can set them directly. Type, process and priority are plain ints
 * compared against the constants below, and nothing rejects other values.
 */
public class Measurement {

    // Measurement type
    public final static int MEASUREMENT_STANDARD_TYPE = 0;
    /**
     * Together with MEASUREMENT_STANDARD_TYPE (0), these are the values for measurementType; since
     * that field defaults to 0, a measurement whose type was never set reads as standard.
     */
    public final static int MEASUREMENT_HOLTER_TYPE = 1;
    public final static int MEASUREMENT_AD_TYPE = 2;
    // Process type
    public final static int PROCESS_DIAGNOSIS_TYPE = 0;
    /**
     * Together with PROCESS_DIAGNOSIS_TYPE (0), the values for processType; an unset field reads
     * as diagnosis.
     */
    public final static int PROCESS_CONSULTATION_TYPE = 1;
    // Priority
    public final static int PROCESS_NORMAL_PRIORITY = 0;
    /**
     * Together with PROCESS_NORMAL_PRIORITY (0), the values for priority, numbered 0 to 3; an
     * unset priority reads as normal.
     */
    public final static int PROCESS_MINOR_PRIORITY = 1;
    public final static int PROCESS_MAJOR_PRIORITY = 2;
    public final static int PROCESS_CRITICAL_PRIORITY = 3;

    // database:
    int id;// id in database (measurements table - primary key)
    int objectId; // object id in database (measurements table)
    int priority;
    int processType; // PROCESS_DIAGNOSIS_TYPE, PROCESS_CONSULTATION_TYPE
    int measurementType; // MEASUREMENT_STANDARD_TYPE, MEASUREMENT_HOLTER_TYPE, MEASUREMENT_AD_TYPE

    // server:
    int idInSession;// Индекс в пачке
    /**
     * Null until set; nothing here fills it from the clock.
     */
    Date registrationDate;

    // info:
    String senderId;
    String senderName;
    String senderZone;
    String senderPhone;
    String senderSkype;
    String senderDescription;
    int senderRole;

    String patientName;

    String workPlace;

    String cardNum;

    Date birthDate;

    int gender;

    /**
     * The three study slots are independent, and any of them may be null.
     */
    StudyObject study;
    StudyObject previousStudy;
    StudyObject basicStudy;

    /**
     * Plain ints defaulting to 0, each set separately from the study object it is named after.
     */
    int studyAmplitude;
    int previousStudyAmplitude;
    int basicStudyAmplitude;

    /**
     * Null until setEcgIdList runs; nothing here keeps its length in step with ecgDateList.
     */
    ArrayList<Integer> ecgIdList;
    ArrayList<Date> ecgDateList;

    /**
     * Null until set; this class never checks that the directory exists.
     */
    File studyDir;

    /**
     * Only id is assigned here; every other field keeps Java's default of 0 or null.
     */
    public Measurement(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getPriority() {
        return priority;
    }

    public int getProcessType() {
        return processType;
    }

    public int getMeasurementType() {
        return measurementType;
    }

    public int getIdInSession() {
        return idInSession;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderZone() {
        return senderZone;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getSenderSkype() {
        return senderSkype;
    }

    public String getSenderDescription() {
        return senderDescription;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public String getPatientName() {
        return patientName;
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

    public int getGender() {
        return gender;
    }

    public StudyObject getStudy() {
        return study;
    }

    public StudyObject getPreviousStudy() {
        return previousStudy;
    }

    public StudyObject getBasicStudy() {
        return basicStudy;
    }

    public int getStudyAmplitude() {
        return studyAmplitude;
    }

    public int getPreviousStudyAmplitude() {
        return previousStudyAmplitude;
    }

    public int getBasicStudyAmplitude() {
        return basicStudyAmplitude;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public ArrayList<Integer> getEcgIdList() {
        return ecgIdList;
    }

    public ArrayList<Date> getEcgDateList() {
        return ecgDateList;
    }

    public File getStudyDir() {
        return studyDir;
    }

    /**
     * id can be replaced after construction, so getId may differ from the constructor argument.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProcessType(int processType) {
        this.processType = processType;
    }

    public void setMeasurementType(int measurementType) {
        this.measurementType = measurementType;
    }

    public void setIdInSession(int idInSession) {
        this.idInSession = idInSession;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderZone(String senderZone) {
        this.senderZone = senderZone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public void setSenderSkype(String senderSkype) {
        this.senderSkype = senderSkype;
    }

    public void setSenderDescription(String senderDescription) {
        this.senderDescription = senderDescription;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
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

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Stores the reference given; later changes to that StudyObject show through getStudy.
     */
    public void setStudy(StudyObject study) {
        this.study = study;
    }

    public void setPreviousStudy(StudyObject previousStudy) {
        this.previousStudy = previousStudy;
    }

    public void setBasicStudy(StudyObject basicStudy) {
        this.basicStudy = basicStudy;
    }

    public void setStudyAmplitude(int studyAmplitude) {
        this.studyAmplitude = studyAmplitude;
    }

    public void setPreviousStudyAmplitude(int previousStudyAmplitude) {
        this.previousStudyAmplitude = previousStudyAmplitude;
    }

    public void setBasicStudyAmplitude(int basicStudyAmplitude) {
        this.basicStudyAmplitude = basicStudyAmplitude;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to it show here.
     */
    public void setEcgIdList(ArrayList<Integer> ecgIdList) {
        this.ecgIdList = ecgIdList;
    }

    public void setEcgDateList(ArrayList<Date> ecgDateList) {
        this.ecgDateList = ecgDateList;
    }

    /**
     * Stores the File as given, with no check on the path.
     */
    public void setStudyDir(File studyDir) {
        this.studyDir = studyDir;
    }

}
