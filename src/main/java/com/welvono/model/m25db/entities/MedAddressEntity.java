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
 * Medical addresses form a tree. idParent is the owning side and writes the idParent column;
 * childAddress is only its inverse view, so adding an address to childAddress without calling
 * setIdParent on it stores no link. Only the parent link is hidden from JSON. Serialising an
 * address therefore walks down the whole child subtree but never back up, which keeps the output
 * from looping. The staff and study lists are also hidden from JSON, and are filled only from the
 * idMedAddress column on their own side.
 */
@Entity
@Table(name = "MedAddress")
public class MedAddressEntity implements Serializable {
    /**
     * идентификатор медучреждения
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private BigInteger id;

    /**
     * медперсонал
     */
    @OneToMany(mappedBy = "idMedAddress",cascade = CascadeType.PERSIST)
    @JsonIgnore
    private List<MedPersonalEntity> medPersonal = new ArrayList<MedPersonalEntity>();


    /**
     * исследование
     */
    @OneToMany(mappedBy = "idMedAddress", cascade = CascadeType.PERSIST)
    @JsonIgnore
    private List<StudyEntity> study = new ArrayList<StudyEntity>();

    /**
     * мед учреждение под ним
     */
    @OneToMany(mappedBy = "idParent", cascade = CascadeType.ALL)
    private List<MedAddressEntity> childAddress = new ArrayList<MedAddressEntity>();

    /**
     * мед учреждение над ним
     */
    @ManyToOne(cascade = CascadeType.REFRESH)
    @JoinColumn(name = "idParent")
    @JsonIgnore
    private MedAddressEntity idParent;


    /**
     * идентификатор удаленного мед учреждения
     */
    @Column(name = "idRemote")
    private BigInteger idRemote;

    /**
     * имя
     */
    @Column(name = "name")
    private String name;

    /**
     * адрес
     */
    @Column(name = "address")
    private String address;

    /**
     * номер телефона
     */
    @Column(name = "phoneNum")
    private String phoneNum;

    /**
     * описание
     */
    @Column(name = "description")
    private String description;

    /**
     * Установить идентификатор мед учреждения
     *
     * @param id
     */
    public void setId(BigInteger id) {
        this.id = id;
    }

    /**
     * Установить медперсонал
     *
     * @param medPersonal
     */
    public void setMedPersonal(List<MedPersonalEntity> medPersonal) {
        // Cascade PERSIST means persisting a new address also inserts any new staff in this list,
        // but removing the address does not touch them. A null list makes getMedPersonal return
        // null instead of the empty default.
        this.medPersonal = medPersonal;
    }

    /**
     * Установить исследование
     *
     * @param study
     */
    public void setStudy(List<StudyEntity> study) {
        // Same rules as medPersonal: studies are persisted with the address and never removed with
        // it. Each study is linked only by its own idMedAddress.
        this.study = study;
    }

    /**
     * Установить мед учреждение под ним
     *
     * @param childAddress
     */
    public void setChildAddress(List<MedAddressEntity> childAddress) {
        // Cascade ALL reaches every descendant, so removing an address removes its whole subtree.
        // There is no orphan removal, so an address dropped from this list keeps its row and its
        // idParent value.
        this.childAddress = childAddress;
    }

    /**
     * Установить мед учреждение над ним
     *
     * @param idParent
     */
    public void setIdParent(MedAddressEntity idParent) {
        // The parent link cascades REFRESH only, so a new, unsaved parent is not inserted with
        // this address and must already be stored. Null makes this address a root of the tree.
        this.idParent = idParent;
    }

    /**
     * Установить идентификатор удаленного мед учреждения
     *
     * @param idRemote
     */
    public void setIdRemote(BigInteger idRemote) {
        this.idRemote = idRemote;
    }

    /**
     * Установить имя
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Установить адрес
     *
     * @param address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Установить номер телефона
     *
     * @param phoneNum
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Установить описание
     *
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Вернуть идентификатор мед учреждения
     *
     * @return
     */
    public BigInteger getId() {
        return id;
    }

    /**
     * Вернуть медперсонал
     *
     * @return
     */
    public List<MedPersonalEntity> getMedPersonal() {
        return medPersonal;
    }

    /**
     * Вернуть исследование
     *
     * @return
     */
    public List<StudyEntity> getStudy() {
        return study;
    }

    /**
     * Вернуть мед учреждение под ним
     *
     * @return
     */
    public List<MedAddressEntity> getChildAddress() {
        return childAddress;
    }

    /**
     * Вернуть мед учреждение над ним
     *
     * @return
     */
    public MedAddressEntity getIdParent() {
        return idParent;
    }

    /**
     * Вернуть идентификатор удаленного мед учреждения
     *
     * @return
     */
    public BigInteger getIdRemote() {
        return idRemote;
    }

    /**
     * Вернуть имя
     *
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Вернуть адрес
     *
     * @return
     */
    public String getAddress() {
        return address;
    }

    /**
     * Вернуть номер телефона
     *
     * @return
     */
    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * Вернуть описание
     *
     * @return
     */
    public String getDescription() {
        return description;
    }
}
