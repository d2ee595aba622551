package com.welvono.model.m25db.entities;

import java.io.Serializable;
import java.math.BigInteger;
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

/**
 * One member of medical staff, tied to one address through idMedAddress. Studies refer to staff in
 * two separate roles, idFromDoctor and idDocForPrinting, so one study can appear in both lists of
 * the same person. Both study lists are inverse views with cascade PERSIST only, and both are
 * hidden from JSON.
 */
@Entity
@Table(name = "MedPersonal")
public class MedPersonalEntity implements Serializable{
    /**
     * идентификатор медработника
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    /**
     * медучреждение
     */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "idMedAddress")
    private MedAddressEntity idMedAddress;


    /**
     * исследования, связанные с этим врачом
     */
    @OneToMany(mappedBy = "idFromDoctor", cascade = CascadeType.PERSIST)
    @JsonIgnore
    private List<StudyEntity> doctorsStudy = new ArrayList<StudyEntity>();

    /**
     * исследования с назначением для печати
     */
    @OneToMany(mappedBy = "idDocForPrinting", cascade = CascadeType.PERSIST)
    @JsonIgnore
    private List<StudyEntity> doctorsForPrintingStudy = new ArrayList<StudyEntity>();

    /**
     * идентификатор удаленного медработника
     */
    @Column(name = "idRemote")
    private BigInteger idRemote;

    /**
     * идентификатор должности
     */
    @Column(name = "idPosition")
    private BigInteger idPosition;

    /**
     * имя
     */
    @Column(name = "firstName")
    private String firstName;

    /**
     * отчество
     */
    @Column(name = "patronymic")
    private String patronymic;

    /**
     * фамилия
     */
    @Column(name = "lastName")
    private String lastName;

    /**
     * Установить идентификатор медработника
     *
     * @param id
     */
    public void setId(BigInteger id) {
        this.id = id;
    }

    /**
     * Установить медучреждение
     *
     * @param idMedAddress
     */
    public void setIdMedAddress(MedAddressEntity idMedAddress) {
        // This is the owning side of the staff-address link. The address's medPersonal list is not
        // updated here and stays stale in memory until reloaded. Cascade PERSIST inserts a new,
        // unsaved address along with this person. The address is not hidden from JSON, so
        // serialising a staff member includes the address and its child subtree.
        this.idMedAddress = idMedAddress;
    }

    /**
     * Установить исследования, связанные с этим врачом
     *
     * @param doctorsStudy
     */
    public void setDoctorsStudy(List<StudyEntity> doctorsStudy) {
        // Replacing this list changes no study's idFromDoctor; that column alone decides which
        // studies load here.
        this.doctorsStudy = doctorsStudy;
    }

    /**
     * Установить исследования с назначением для печати
     *
     * @param doctorsForPrintingStudy
     */
    public void setDoctorsForPrintingStudy(List<StudyEntity> doctorsForPrintingStudy) {
        // Membership is decided only by each study's idDocForPrinting column. Replacing this list
        // changes no study.
        this.doctorsForPrintingStudy = doctorsForPrintingStudy;
    }

    /**
     * Установить идентификатор удаленного медработника
     *
     * @param idRemote
     */
    public void setIdRemote(BigInteger idRemote) {
        this.idRemote = idRemote;
    }

    /**
     * Установить идентификатор должности
     *
     * @param idPosition
     */
    public void setIdPosition(BigInteger idPosition) {
        this.idPosition = idPosition;
    }

    /**
     * Установить имя
     *
     * @param firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Установить отчество
     *
     * @param patronymic
     */
    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    /**
     * Установить фамилия
     *
     * @param lastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Вернуть идентификатор медработника
     *
     * @return
     */
    public BigInteger getId() {
        return id;
    }

    /**
     * Вернуть медучреждение
     *
     * @return
     */
    public MedAddressEntity getIdMedAddress() {
        return idMedAddress;
    }

    /**
     * Вернуть исследования, связанные с этим врачом
     *
     * @return
     */
    public List<StudyEntity> getDoctorsStudy() {
        return doctorsStudy;
    }

    /**
     * Вернуть исследования с назначением для печати
     *
     * @return
     */
    public List<StudyEntity> getDoctorsForPrintingStudy() {
        return doctorsForPrintingStudy;
    }

    /**
     * Вернуть идентификатор удаленного медработника
     *
     * @return
     */
    public BigInteger getIdRemote() {
        return idRemote;
    }

    /**
     * Вернуть идентификатор должности
     *
     * @return
     */
    public BigInteger getIdPosition() {
        return idPosition;
    }

    /**
     * Вернуть имя
     *
     * @return
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Вернуть отчество
     *
     * @return
     */
    public String getPatronymic() {
        return patronymic;
    }

    /**
     * Вернуть фамилия
     *
     * @return
     */
    public String getLastName() {
        return lastName;
    }
}
