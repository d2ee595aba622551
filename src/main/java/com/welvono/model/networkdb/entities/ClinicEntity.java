/*
 * Hibernate mapping of the CLINIC table: a plain bean with one field per column and a getter and
 * setter for each, with no relations mapped. The database generates ID on insert, so a new clinic
 * holds a null id until it is persisted.
 */
package com.welvono.model.networkdb.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Top of the CLINIC / AREA / OTDEL address chain; studies point here by CLINIC_ID. Unlike the
 * other address tables, COMMENT is text.
 */
@Entity
@Table(name = "CLINIC")
public class ClinicEntity implements Serializable {
    /**
     * Integer rather than int, so an unsaved entity can carry null. With IDENTITY generation, the
     * value of a new row comes from the database, not from setId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Integer id;
    @Column(name = "NAME")
    private String name;
    @Column(name = "ADDRESS")
    private String address;
    @Column(name = "TEL")
    private String tel;
    @Column(name = "COMMENT")
    private String comment;

    /**
     * JPA needs this no-argument constructor to build instances when it reads rows.
     */
    public ClinicEntity() {
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getComment() {
        return comment;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
