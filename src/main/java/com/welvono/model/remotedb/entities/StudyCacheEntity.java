/*
 * Maps a row of the StudyCache table: a generated key, two integer cycle columns, a BigInteger
 * baseDinId and seven binary columns held as byte arrays. Hibernate reads and writes the fields
 * directly because @Id sits on a field, so the accessors serve only application code. No
 * association to another entity is declared here.
 */
package com.welvono.model.remotedb.entities;

import java.io.Serializable;
import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "StudyCache")
public class StudyCacheEntity implements Serializable {
    /**
     * IDENTITY generation leaves id null until the row is inserted; Hibernate inserts at persist
     * time so it can read back the key the database assigned.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;
    @Column(name = "cycle1")
    private Integer cycle1;
    @Column(name = "cycle2")
    private Integer cycle2;
    @Column(name = "baseDinId")
    private BigInteger baseDinId;
    /**
     * Binary columns keep whatever bytes the caller supplies; nothing here checks length or
     * content, and null is stored as SQL NULL.
     */
    @Column(name = "x6")
    private byte[] x6;
    @Column(name = "stat")
    private byte[] stat;
    @Column(name = "rr")
    private byte[] rr;
    @Column(name = "tpr")
    private byte[] tpr;
    @Column(name = "rezDinOp")
    private byte[] rezDinOp;
    @Column(name = "din2")
    private byte[] din2;
    @Column(name = "rezDin")
    private byte[] rezDin;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCycle1(Integer cycle1) {
        this.cycle1 = cycle1;
    }

    public void setCycle2(Integer cycle2) {
        this.cycle2 = cycle2;
    }

    public void setBaseDinId(BigInteger baseDinId) {
        this.baseDinId = baseDinId;
    }

    /**
     * Setters and getters hand over the same array reference, so changing an array after setting
     * it, or one obtained from a getter, changes this entity's data.
     */
    public void setX6(byte[] x6) {
        this.x6 = x6;
    }

    public void setStat(byte[] stat) {
        this.stat = stat;
    }

    public void setRr(byte[] rr) {
        this.rr = rr;
    }

    public void setTpr(byte[] tpr) {
        this.tpr = tpr;
    }

    public void setRezDinOp(byte[] rezDinOp) {
        this.rezDinOp = rezDinOp;
    }

    public void setDin2(byte[] din2) {
        this.din2 = din2;
    }

    public void setRezDin(byte[] rezDin) {
        this.rezDin = rezDin;
    }

    public Integer getId() {
        return id;
    }

    public Integer getCycle1() {
        return cycle1;
    }

    public Integer getCycle2() {
        return cycle2;
    }

    public BigInteger getBaseDinId() {
        return baseDinId;
    }

    public byte[] getX6() {
        return x6;
    }

    public byte[] getStat() {
        return stat;
    }

    public byte[] getRr() {
        return rr;
    }

    public byte[] getTpr() {
        return tpr;
    }

    public byte[] getRezDinOp() {
        return rezDinOp;
    }

    public byte[] getDin2() {
        return din2;
    }

    public byte[] getRezDin() {
        return rezDin;
    }

}
