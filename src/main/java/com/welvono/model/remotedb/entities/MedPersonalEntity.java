/*
 * JPA mapping of medical staff rows: each person belongs to one address through idMedAddress, and
 * lists as an inverse collection the studies that name them in idFromDoctor. The link to the
 * address is the owning side and is persisted together with the person. The study list is marked
 * JsonIgnore, so serialising a person does not pull in their studies.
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

/**
 * The m25 MedPersonal table with Integer ids. The remote Study has no idDocForPrinting, so only
 * the idFromDoctor studies are mapped; likewise only the columns the remote managers use.
 */
@Entity
@Table(name = "MedPersonal")
public class MedPersonalEntity implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    /**
     * Owning side of the address link: the idMedAddress column is written from this field, not
     * from MedAddressEntity.medPersonal. PERSIST cascades, so an unsaved address set here is
     * inserted together with the person.
     */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "idMedAddress")
    private MedAddressEntity idMedAddress;

    /**
     * Inverse side: a study added to this list is stored as linked only if its idFromDoctor is set
     * too.
     */
    @OneToMany(mappedBy = "idFromDoctor", cascade = CascadeType.PERSIST)
    @JsonIgnore
    private List<StudyEntity> doctorsStudy = new ArrayList<>();

    @Column(name = "firstName")
    private String firstName;

    @Column(name = "patronymic")
    private String patronymic;

    @Column(name = "lastName")
    private String lastName;

    /**
     * Does not add this person to the address's medPersonal list, so in an open session that list
     * stays as it was until it is reloaded.
     */
    public void setIdMedAddress(MedAddressEntity idMedAddress) {
        this.idMedAddress = idMedAddress;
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

    public Integer getId() {
        return id;
    }

    public MedAddressEntity getIdMedAddress() {
        return idMedAddress;
    }

    public List<StudyEntity> getDoctorsStudy() {
        return doctorsStudy;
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
}
