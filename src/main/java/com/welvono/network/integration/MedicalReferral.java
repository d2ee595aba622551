/*
 * Plain mutable holder for a referral record: patient names, gender code, snils, birth date,
 * referral number, creation and appointment dates, and evnDirectionId. Every getter and setter
 * reads or writes its field directly, with no validation or null checks, so any field may be null
 * or unset.
 */
package com.welvono.network.integration;

import java.util.Date;

public class MedicalReferral {
    /**
     * This is a numeric code. Left unset it reads as 0, and nothing here maps it to a meaning.
     */
    private int gender;
    private String snils;
    /**
     * The setters store the caller's Date reference and the getters return that same reference.
     * Mutating it outside this object changes the stored date.
     */
    private Date birthDate;
    private String firstName;
    private String patronymic;
    private String lastName;
    /**
     * This is independent of appointmentDate. Nothing enforces any order between the two dates.
     */
    private Date referralCreationDate;
    private Date appointmentDate;
    private String referralNum;
    private String evnDirectionId;

    // Getters
    public String getIntegrationFile() {
        return "";
    }

    public int getGender() {
        return gender;
    }

    public String getSnils() {
        return snils;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPatronymic() {
        return patronymic;
    }

    public String getLastName() {
        return lastName;
    }

    public Date getReferralCreationDate() {
        return referralCreationDate;
    }

    public Date getAppointmentDate() {
        return appointmentDate;
    }

    public String getReferralNum() {
        return referralNum;
    }

    public String getEvnDirectionId() {
        return evnDirectionId;
    }

    // Setters
    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setSnils(String snils) {
        this.snils = snils;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setReferralCreationDate(Date referralCreationDate) {
        this.referralCreationDate = referralCreationDate;
    }

    public void setAppointmentDate(Date appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public void setReferralNum(String referralNum) {
        this.referralNum = referralNum;
    }

    public void setEvnDirectionId(String evnDirectionId) {
        this.evnDirectionId = evnDirectionId;
    }
}
