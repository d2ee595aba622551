/*
 * JPA mapping of medical address rows arranged as a tree: each row points to its parent through
 * idParent and lists its children, staff and studies as inverse collections. Relations that lead
 * back up or sideways are marked JsonIgnore, so serialising a node walks only down through
 * childAddress and cannot loop between parent and child. Every collection starts as an empty list,
 * so callers can add to it before the entity is saved.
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
 * The m25 MedAddress table with Integer ids: a tree through idParent. Only the columns the
 * remote managers use are mapped.
 */
@Entity
@Table(name = "MedAddress")
public class MedAddressEntity implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    /**
     * Inverse side, mapped by MedPersonalEntity.idMedAddress, so only that field decides the
     * stored link. PERSIST cascades, so new staff added here are inserted along with the address.
     */
    @OneToMany(mappedBy = "idMedAddress", cascade = CascadeType.PERSIST)
    @JsonIgnore
    private List<MedPersonalEntity> medPersonal = new ArrayList<>();

    /**
     * Also an inverse side: a study appears here in the database only if its own idMedAddress is
     * set. PERSIST carries new studies along on insert.
     */
    @OneToMany(mappedBy = "idMedAddress", cascade = CascadeType.PERSIST)
    @JsonIgnore
    private List<StudyEntity> study = new ArrayList<>();

    /**
     * ALL cascades persist, merge and remove, so deleting an address deletes its whole subtree.
     * The link itself is stored in each child's idParent, so a child added to this list needs
     * setIdParent as well.
     */
    @OneToMany(mappedBy = "idParent", cascade = CascadeType.ALL)
    private List<MedAddressEntity> childAddress = new ArrayList<>();

    /**
     * Owning side of the tree link, and null marks a root. Refreshing a child also reloads its
     * parent through the REFRESH cascade.
     */
    @ManyToOne(cascade = CascadeType.REFRESH)
    @JoinColumn(name = "idParent")
    @JsonIgnore
    private MedAddressEntity idParent;

    @Column(name = "name")
    private String name;

    @Column(name = "address")
    private String address;

    @Column(name = "phoneNum")
    private String phoneNum;

    @Column(name = "description")
    private String description;

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Sets only this side of the link. The parent's childAddress list is not updated here.
     */
    public void setIdParent(MedAddressEntity idParent) {
        this.idParent = idParent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public List<MedPersonalEntity> getMedPersonal() {
        return medPersonal;
    }

    public List<StudyEntity> getStudy() {
        return study;
    }

    public List<MedAddressEntity> getChildAddress() {
        return childAddress;
    }

    public MedAddressEntity getIdParent() {
        return idParent;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getDescription() {
        return description;
    }
}
